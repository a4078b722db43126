/*
 * Keeps a TCP connection to a configured host and port and turns received bytes into frames for a
 * listener. The constructor calls connect, which starts a connect thread; that thread posts a
 * connected or failed message to a Handler, which on success starts a read thread and a parser
 * thread and on failure retries up to maxRetries times. The read thread puts each block read from
 * the socket on the shared static queue, and the parser cuts frames out of it the same way the
 * serial parser does. The static connected flag keeps both loops going, and disconnect tears down
 * threads, flags and streams.
 */
package app.comm.impl;

import android.os.Handler;
import android.os.Message;

import app.comm.FrameListener;
import app.comm.Transport;
import app.transport.ByteUtils;
import com.ralvivan.support.util.SenterLog;

import com.ralvivan.support.util.CommandDispatcher;
import com.ralvivan.support.util.Endpoints;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ArrayBlockingQueue;

public class TcpTransport implements Transport {
  private static final String TAG = "TcpSocketClient";

  public static final int FLAG_OPEN_READ = 257;

  public static final int FLAG_OPEN_WRITE = 258;

  public static final int FLAG_OPEN_SYNC = 259;

  public static final int FLAG_OPEN_APPEND = 260;

  public static final int FLAG_OPEN_NONBLOCK = 272;

  /**
   * Message codes the connect thread sends to the Handler created in connect.
   */
  public static final int MSG_CONNECTED = 1;

  public static final int MSG_FAILED = 2;

  private static FrameListener listener;

  /**
   * Shared by all instances; the read thread uses put, which blocks while the queue holds 50
   * chunks.
   */
  public static ArrayBlockingQueue<byte[]> frameQueue;

  /**
   * Read by the parser loop; the Handler and the read thread set it, and disconnect or the end of
   * reading clears it.
   */
  public static boolean connected;

  public static boolean parsingEnabled;

  private static TcpFrameParser parser;

  private Socket socket;

  private InputStream input;

  private OutputStream output;

  private TcpConnectThread connectThread;

  private TcpReadThread readThread;

  /**
   * Field initializers run before the constructor body, so host and port are set before connect
   * starts the connect thread.
   */
  public String host = Endpoints.host("203.0.113.1");

  public int port = Endpoints.port("203.0.113.1", 15566);

  /**
   * Per-instance flag reported by isConnected, separate from the static connected flag the worker
   * loops use.
   */
  private boolean connectedFlag = false;

  boolean active = true;

  /**
   * Counts Handler messages since the last success or final failure; compared with maxRetries on
   * each failure.
   */
  int retryCount = 0;

  int maxRetries = 3;

  boolean reading = false;

  /**
   * Reused for every read; each read's bytes are copied out before the next read overwrites it.
   */
  private byte[] buffer;

  static {
    frameQueue = new ArrayBlockingQueue<>(50);
    connected = false;
    parser = null;
  }

  private class TcpReadThread extends Thread {
    private TcpReadThread() {}

    public void run() {
      try {
        TcpTransport.frameQueue.clear();
        while (true) {
          // read blocks and an interrupt does not unblock it, so stop requests are seen only after
          // read returns, either with data that is then dropped or with an exception once
          // disconnect closes the streams.
          int i = input.read(buffer);
          if (isInterrupted() || !reading)
            break;
          // -1 means the peer closed the stream; the client disconnects and notifies the listener
          // with type 180 and no data.
          if (-1 == i) {
            disconnect();
            TcpTransport.listener.onNotify(180, 0, 0, null);
            break;
          }
          connected = true;
          byte[] chunk = CommandDispatcher.ByteUtils.copyRange(buffer, 0, i);
          frameQueue.put(chunk);
          if (isInterrupted())
            break;
        }
        connected = false;
      } catch (Exception exception) {
        // Any failure, including the one a closed socket raises in a blocked read, also notifies
        // the listener with type 180.
        TcpTransport.listener.onNotify(180, 0, 0, null);
        exception.printStackTrace();
        connected = false;
        reading = false;
      }
    }
  }

  public static void setListener(FrameListener frameListener) {
    listener = frameListener;
  }

  public void open(Object payload) {}

  /**
   * Connects at once; the 64-byte buffer caps each queued chunk at 64 bytes.
   */
  public TcpTransport(FrameListener listener, int size) {
    TcpTransport.listener = listener;
    buffer = new byte[64];
    connect();
  }

  public void close() {
    disconnect();
  }

  public void setConnected(boolean connected) {
    this.connectedFlag = connected;
  }

  /**
   * Stops the connect thread, read thread and parser and clears the flags before closing streams
   * and socket; each step checks for null, so a repeated call closes nothing further.
   */
  public void disconnect() {
    this.connectedFlag = false;
    if (this.connectThread != null) {
      if (this.connectThread.isAlive()) {
          this.connectThread.interrupt();
        this.connectThread = null;
      }
      this.connectThread = null;
    }
    stopReadThread();
    connected = false;
    this.reading = false;
    stopParser();
    try {
      closeStreams();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Closes input, output and socket in that order, nulling each; an IOException from one skips the
   * rest.
   */
  public void closeStreams() throws IOException {
    if (this.input != null) {
      this.input.close();
      this.input = null;
    }
    if (this.output != null) {
      this.output.close();
      this.output = null;
    }
    if (this.socket != null) {
      this.socket.close();
      this.socket = null;
    }
  }

  /**
   * new Handler() binds to the calling thread's Looper, so connect must run on a thread with a
   * Looper, and handleMessage runs there rather than on the connect thread.
   */
  public void connect() {
    disconnect();
    Handler handler = new Handler() {
      public void handleMessage(Message msg) {
        // Counted for every message and reset on success. Example with maxRetries 3: the first two
        // failures bring the count to 1 and 2 and each reconnects; the third reaches 3, notifies
        // the listener with type 180 and resets to 0, so at most three attempts are made.
        TcpTransport.this.retryCount++;
        SenterLog.info("TcpSocketClient", "上次没连上服务器，再连一次");
        if (msg.what == MSG_CONNECTED) {
          TcpTransport.this.retryCount = 0;
          TcpTransport.this.readThread = new TcpTransport.TcpReadThread();
          TcpTransport.this.reading = true;
          TcpTransport.this.readThread.start();
          // connected must be true before startParser, because the parser loop runs only while it
          // is true.
          TcpTransport.connected = true;
          TcpTransport.this.startParser();
          SenterLog.info("TcpSocketClient", "连上服务器");
        } else {
          int i = TcpTransport.this.retryCount;
          int j = TcpTransport.this.maxRetries;
          // Tears down the failed attempt before either retrying or giving up.
          TcpTransport.this.disconnect();
          if (i < j) {
            TcpTransport.this.connect();
          } else {
              TcpTransport.listener.onNotify(180, 0, 0, null);
            TcpTransport.this.retryCount = 0;
          } 
        }
      }
    };
    // Any earlier connect thread reference is dropped, so every call starts a new connect thread.
    if (this.connectThread != null)
      this.connectThread = null;
    if (this.connectThread == null) {
      this.connectThread = new TcpConnectThread(handler);
      this.connectThread.start();
    }
  }

  public void disableParsing() {
    parsingEnabled = false;
  }

  public boolean isConnected() {
    return this.connectedFlag;
  }

  public void enableParsing() {
    parsingEnabled = true;
  }

  /**
   * Starts a parser only when none exists; stopParser clears the reference so a later call can
   * start another.
   */
  public void startParser() {
	  TcpFrameParser tcpFrameParser;
    if (parser == null) {
      TcpFrameParser newParser = new TcpFrameParser();
      parser = tcpFrameParser = newParser;
      parsingEnabled = true;
      tcpFrameParser.start();
    } 
  }

  /**
   * Does nothing if the read thread has already ended.
   */
  public void stopReadThread() {
    if (this.readThread != null && this.readThread.isAlive()) {
      this.readThread.interrupt();
      this.readThread = null;
      this.reading = false;
    } 
  }

  public void stopParser() {
    if (parser != null) {
      parser.interrupt();
      parser = null;
      parsingEnabled = false;
    } 
  }

  /**
   * Returns true when the streams exist and bytes is non-empty at call time; the write runs on a
   * new thread, so true does not mean the bytes were sent, and this code sets no order between
   * writes from separate calls.
   */
  public boolean write(final byte[] bytes) {
    if (this.output != null && this.socket != null && bytes.length > 0) {
      Thread thread = new Thread() {
          public void run() {
            try {
              // Checked again because disconnect may have closed and nulled the streams before
              // this thread runs.
              if (TcpTransport.this.output != null && TcpTransport.this.socket != null && bytes.length > 0) {
                TcpTransport.this.output.write(bytes);
              } 
            } catch (IOException e) {
              e.printStackTrace();
            } 
          }
        };
      thread.start();
      return true;
    } 
    return false;
  }

  public class TcpConnectThread extends Thread {
    Handler handler;
    
    public TcpConnectThread(Handler handler) {
      this.handler = handler;
    }
    
    public void run() {
      try {
          TcpTransport.this.socket = new Socket();
        try {
          // Waits up to 10000 ms; the streams are stored before the connected message is sent so
          // the read thread the Handler starts finds them.
          TcpTransport.this.socket.connect(new InetSocketAddress(TcpTransport.this.host, TcpTransport.this.port), 10000);
          TcpTransport.this.input = TcpTransport.this.socket.getInputStream();
          TcpTransport.this.output = TcpTransport.this.socket.getOutputStream();
          Message message = this.handler.obtainMessage();
          message.what = MSG_CONNECTED;
          this.handler.sendMessage(message);
          // Set after the message is sent, so the Handler can run before isConnected reports true.
          TcpTransport.this.connectedFlag = true;
        } catch (SocketException socketException) {
          String str = "失败了" + socketException.getMessage().toString();
          Message message = this.handler.obtainMessage();
          message.what = MSG_FAILED;
          this.handler.sendMessage(message);
          // The connect thread closes what it opened; the Handler's failure branch decides whether
          // to retry.
          TcpTransport.this.disconnect();
        } 
      } catch (Exception exception) {
        exception.printStackTrace();
        Message message = this.handler.obtainMessage();
        message.what = MSG_FAILED;
        this.handler.sendMessage(message);
        TcpTransport.this.disconnect();
      } 
    }
  }

  public static class TcpFrameParser extends Thread {
    public void interrupt() {
      super.interrupt();
    }

    /**
     * Same frame cutting as the serial parser, but the loop runs only while connected and frames
     * failing isValidFrame are dropped without a log.
     */
    public void run() {
      byte[] remainder = new byte[0];
      // a frame starts with 0xDD and ends with 0xEE 0xFF
      byte[] head = new byte[1];
      head[0] = -35;
      byte[] tail = new byte[2];
      tail[0] = -18;
      tail[1] = -1;
      while (TcpTransport.connected && !isInterrupted()) {
        InterruptedException interrupted;
        if (parsingEnabled) {
          byte[] data = TcpTransport.frameQueue.poll();
          if (data != null) {
            if (remainder.length != 0)
              data = ByteUtils.concat(remainder, new byte[][] { data });
            while (TcpTransport.connected && !isInterrupted()) {
              int start = CommandDispatcher.ByteUtils.indexOf(data, head);
              if (start != -1) {
                int end = CommandDispatcher.ByteUtils.indexOf(data, tail);
                if (end == -1) {
                  remainder = CommandDispatcher.ByteUtils.copyRange(data, start, data.length);
                  break;
                } 
                if (end > start) {
                  end += 2;
                  byte[] frame = CommandDispatcher.ByteUtils.copyRange(data, start, end);
                  if (ByteUtils.isValidFrame(frame)) {
                    // The byte at index 7 is logged and passed to the listener as the type.
                    SenterLog.debug("TcpSocketClient", "curFrame[7] ==== " + (int) frame[7]);
                    TcpTransport.listener.onNotify(frame[7], frame.length, 0, frame);
                  } 
                  data = CommandDispatcher.ByteUtils.copyRange(data, end, data.length);
                  continue;
                } 
                // Tail before head: the bytes before the head are dropped and the search repeats.
                if (end < start) {
                  data = CommandDispatcher.ByteUtils.copyRange(data, start, data.length);
                  continue;
                } 
                if (end == start)
                  throw new RuntimeException("帧头尾的标识不能相同");
                continue;
              } 
              // No head in the buffer: everything, including any carried remainder, is discarded.
              remainder = new byte[0];
              break;
            } 
            continue;
          } 
          try {
            Thread.sleep(100L);
            continue;
          } catch (InterruptedException e) {
            interrupted = e;
          } 
        } else {
          try {
            Thread.sleep(100L);
            // While parsing is disabled, queued chunks are discarded every 100 ms.
            TcpTransport.frameQueue.clear();
            continue;
          } catch (InterruptedException e) {
            interrupted = e;
          } 
        } 
        interrupted.printStackTrace();
        break;
      } 
    }
  }
}
