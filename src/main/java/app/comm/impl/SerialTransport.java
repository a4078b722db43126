/*
 * Reads raw bytes from a serial device, splits them into frames and passes each valid frame to a
 * listener. open starts a reader thread that polls the port and pushes each chunk it reads onto
 * the shared static queue. A single parser thread drains that queue, joins chunks, cuts out frames
 * from the head byte to the tail pair and calls the listener with the byte at index 7 as the type.
 * The static running flag is shared by both threads: open sets it before starting them and close
 * clears it, which ends both loops. Most state is static, so every instance shares the listener,
 * queue and parser.
 */
package app.comm.impl;

import app.comm.FrameListener;
import app.comm.Transport;
import app.device.system.SystemOper;
import app.transport.ByteUtils;
import com.ralvivan.support.util.SenterLog;

import com.ralvivan.support.util.CommandDispatcher;
import com.ralvivan.support.util.SerialPort;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

public class SerialTransport implements Transport {
  public static final String TAG = "SerialPortServer";
  
  /**
   * Single instance kept by getInstance; close sets it back to null so the next getInstance builds
   * a fresh one.
   */
  public static SerialTransport instance;
  
  /**
   * Shared by every instance. It holds up to 50 raw chunks; chunks offered while it is full are
   * dropped, so the parser must keep draining it.
   */
  public static ArrayBlockingQueue<byte[]> frameQueue = new ArrayBlockingQueue<>(50);
  
  /**
   * Static, so each constructor call replaces the listener used by the shared parser thread.
   */
  private static FrameListener listener;
  
  private static SerialFrameParser parserThread = null;
  
  /**
   * While false the parser does not parse; it clears the queue every 100 ms, so chunks read in
   * that time are lost.
   */
  public static boolean parsing = false;

  /**
   * Volatile because the reader and parser threads read it while open and close write it from the
   * caller's thread.
   */
  private static volatile boolean running;
  
  private FileDescriptor fd;
  
  private FileOutputStream output;
  
  private Thread readerThread;
  
  public SerialTransport(FrameListener listener) {
    SerialTransport.listener = listener;
  }
  
  /**
   * Creates the instance only on the first call; later calls return it and ignore the listener
   * they pass.
   */
  public static synchronized SerialTransport getInstance(FrameListener listener) {
    if (instance == null)
      instance = new SerialTransport(listener); 
      return instance;

  }
  
  /**
   * Clears running before closing the descriptor and interrupting the reader, so both worker loops
   * stop at their next check.
   */
  public void close() {
    running = false;
    SerialPort.close(this.fd);
    this.fd = null;
    if (this.readerThread != null)
      this.readerThread.interrupt();
    stopParserThread();
    if (instance != null)
      instance = null; 
  }
  

  /**
   * Payload must be a SystemOper; its telephoneSerialPortPath() is passed to SerialPort.open at 115200 baud.
   * Any earlier reader is interrupted and the port is reopened.
   */
  public void open(Object payload) {
    // A payload of any other type throws ClassCastException here, before any state changes.
    SystemOper systemOper = (SystemOper)payload;
    // Interrupting the old reader ends its loop at its next interrupt check; it is not joined.
    if (this.readerThread != null)
      this.readerThread.interrupt();
    try {
      if (this.fd != null) {
          SerialPort.close(this.fd);
        this.fd = null;
      } 
      this.fd = SerialPort.open(systemOper.telephoneSerialPortPath(), 115200, 258);
      FileOutputStream fileOutputStream = new FileOutputStream(this.fd);
      this.output = fileOutputStream;
      // Drops chunks left from an earlier session so the parser does not join them with new data.
      frameQueue.clear();
      this.readerThread = new Thread() {
          public void run() {
            String runInfo = "begain Thread run  id:" + SerialTransport.this.readerThread.getId();
            FileInputStream fileInputStream = new FileInputStream(SerialTransport.this.fd);
            while (running) {
              try {
                if (Thread.currentThread().isInterrupted()) {
                  String str = "reading interrupted,over  id:" + SerialTransport.this.readerThread.getId();
                  break;
                } 
                // available() is polled instead of a blocking read; with nothing buffered the
                // thread sleeps 50 ms and checks again.
                int i = fileInputStream.available();
                if (i < 0) {
                  String str = "available <0,over id:" + SerialTransport.this.readerThread.getId();
                  break;
                } 
                if (i == 0) {
                  try {
                    Thread.sleep(50L);
                  } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Restores the interrupt flag cleared by the caught exception, so the check at
                    // the top of the loop ends the thread.
                    Thread.currentThread().interrupt();
                  } 
                  continue;
                } 
                byte[] chunk = new byte[i];
                // The chunk is sized to the bytes available at that moment and offered to the
                // queue as one entry.
                fileInputStream.read(chunk, 0, i);
                SerialTransport.frameQueue.offer(chunk);
              } catch (IOException e) {
                String str = "IOException ,over id:" + SerialTransport.this.readerThread.getId();
                return;
              } 
              try {
                Thread.sleep(50L);
              } catch (InterruptedException e) {
                e.printStackTrace();
                Thread.currentThread().interrupt();
              } 
            } 
          }
        };
      // Must be set before the threads start; with running false both loops would exit at once.
      running = true;
      this.readerThread.start();
      // Starts a parser only if none exists, so reopening keeps the existing parser thread.
      startParserThread();
      String str = "initModule thread  id:" + this.readerThread.getId();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } 
  }
  
  public void stopParsing() {
    parsing = false;
  }
  
  /**
   * True only while a reader thread exists, is alive and has not been interrupted.
   */
  public boolean isReading() {
    boolean isInterrupted;
    synchronized (this) {
      Thread thread = this.readerThread;
      if (thread == null)
        return false; 
      if (!thread.isAlive())
        return false;
      isInterrupted = thread.isInterrupted();
    }
    return !isInterrupted;
  }
  
  public void startParsing() {
    parsing = true;
  }
  
  public void startParserThread() {
	SerialFrameParser serialFrameParser;
    if (parserThread == null) {
      SerialFrameParser newParser = new SerialFrameParser();
      parserThread = serialFrameParser = newParser;
      parsing = true;
      serialFrameParser.start();
    } 
  }
  
  public void stopParserThread() {
    if (parserThread != null) {
      parserThread.interrupt();
      parserThread = null;
      parsing = false;
    } 
  }
  
  /**
   * Logs the bytes as hex before flushing; the result is true on every path, and an IOException is
   * only printed.
   */
  public boolean write(byte[] data) {
    try {
      this.output.write(data);
      SenterLog.error("SerialPortServer", "发送-->" + CommandDispatcher.ByteUtils.bytesToHex(data));
      this.output.flush();
    } catch (IOException e) {
      e.printStackTrace();
    } 
    return true;
  }
  
  public static class SerialFrameParser extends Thread {
    public void interrupt() {
      super.interrupt();
    }
    
    /**
     * Keeps a remainder between chunks: each polled chunk is appended to it and searched for the
     * head byte and the tail pair. Example: data DD 01 EE FF DD 02 gives start 0 and end 2, the
     * frame DD 01 EE FF (end moved past the two tail bytes), then data DD 02, which has no tail
     * and becomes the remainder for the next chunk.
     */
    public void run() {
      byte[] remainder = new byte[0];
      // a frame starts with 0xDD and ends with 0xEE 0xFF
      byte[] head = new byte[1];
      head[0] = -35;
      byte[] tail = new byte[2];
      tail[0] = -18;
      tail[1] = -1;
      while (running && !isInterrupted()) {
        InterruptedException interrupted;
        if (SerialTransport.parsing) {
          byte[] data = SerialTransport.frameQueue.poll();
          if (data != null) {
            if (remainder.length != 0)
              data = ByteUtils.concat(remainder, new byte[][] { data });
            while (running && !isInterrupted()) {
              int start = CommandDispatcher.ByteUtils.indexOf(data, head);
              // Without a head byte the whole buffer, including any carried remainder, is
              // discarded.
              if (start == -1) {
                remainder = new byte[0];
                break;
              } 
              // The tail is searched from the start of data, not after the head, so it can lie
              // before the head.
              int end = CommandDispatcher.ByteUtils.indexOf(data, tail);
              if (end == -1) {
                remainder = CommandDispatcher.ByteUtils.copyRange(data, start, data.length);
                break;
              } 
              StringBuilder stringBuilder;
              String hex;
              if (end > start) {
                end += 2;
                byte[] frame = CommandDispatcher.ByteUtils.copyRange(data, start, end);
                if (ByteUtils.isValidFrame(frame)) {
                  // The byte at index 7 of the frame becomes the type argument; frames failing
                  // isValidFrame are only logged.
                  SerialTransport.listener.onNotify(frame[7], frame.length, 0, frame);
                  SenterLog.debug("SerialPortServer", "得到一个有效数据-->" + CommandDispatcher.ByteUtils.bytesToHex(frame));
                } else {
                  SenterLog.warn("SerialPortServer", "得到一个无效数据帧-->" + CommandDispatcher.ByteUtils.bytesToHex(frame));
                } 
                data = CommandDispatcher.ByteUtils.copyRange(data, end, data.length);
                stringBuilder = new StringBuilder();
                stringBuilder.append("解析完第一帧后的数据-->");
                hex = CommandDispatcher.ByteUtils.bytesToHex(data);
              } else {
                // In this branch end is not greater than start; equal indexes throw, and only end
                // below start falls through.
                if (end >= start) {
                  if (end == start)
                    throw new RuntimeException("帧头尾的标识不能相同");
                  continue;
                } 
                // Example: EE FF DD 03 EE FF gives end 0 and start 2, so the bytes before the head
                // are cut and the loop retries with DD 03 EE FF.
                data = CommandDispatcher.ByteUtils.copyRange(data, start, data.length);
                stringBuilder = new StringBuilder();
                stringBuilder.append("扔掉上一帧结尾后的数据-->");
                hex = CommandDispatcher.ByteUtils.bytesToHex(data);
              } 
              SenterLog.error("SerialPortServer", stringBuilder.append(hex).toString());
            } 
            continue;
          } 
          // No chunk waiting: sleep 100 ms; an interrupt during either sleep ends the parser
          // through the break below.
          try {
            Thread.sleep(100L);
            continue;
          } catch (InterruptedException e) {
            interrupted = e;
          } 
        } else {
          try {
            Thread.sleep(100L);
            SerialTransport.frameQueue.clear();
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
