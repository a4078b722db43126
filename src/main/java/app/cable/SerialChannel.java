/*
 * Owns the serial link to the cable tester. open switches the tester on through SystemOper, opens
 * the port at 115200 and starts a reader thread; write sends raw bytes; stop ends the loop, closes
 * the port and clears the singleton. The reader polls about every 50 ms and queues each chunk it
 * reads in pendingFrames. On its next pass it splits the oldest chunk into frames ending at byte
 * 13 and posts each one to the handler under the key "bufferdata". The running flag is shared
 * between the reader loop, which checks it, and stop, which clears it.
 */
package app.cable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import app.device.system.SystemOper;

import com.ralvivan.support.util.SerialPort;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SerialChannel
{
    /**
     * Reset to null by stop, so the next getInstance builds a new channel with the handler it is
     * given.
     */
    public static SerialChannel instance;

    public static final String TAG = "Communication";
    public boolean running;
    public Handler handler;

    private SystemOper portManager;
    private FileDescriptor fileDescriptor;
    private FileOutputStream outputStream;
    /**
     * Raw read chunks: each read appends one at the tail, and each loop pass removes and parses at
     * most one from index 0.
     */
    public ArrayList<byte[]> pendingFrames;
    private Thread readThread;

    public SerialChannel(Handler handler, boolean run)
    {
        this.handler = handler;
        pendingFrames = new ArrayList<byte[]>();
        running = run;
    }

    /**
     * Synchronized so that concurrent first calls create only one channel; on later calls both
     * arguments are ignored.
     */
    public static synchronized SerialChannel getInstance(Handler handler, boolean run)
    {
        if (instance == null)
        {
            instance = new SerialChannel(handler, run);
        }
        return instance;
    }

    /**
     * running is cleared first so the loop ends on its next check, then the port is closed and the
     * reader is interrupted.
     */
    public synchronized void stop()
    {
        running = false;
        SerialPort.close(fileDescriptor);
        fileDescriptor = null;
        if (readThread != null)
        {
            readThread.interrupt();
        }
        if (portManager != null)
        {
            portManager.cableTesterOff();
        }
        if (instance != null)
        {
            instance = null;
        }
    }

    /**
     * outputStream is null until open has run, and an IOException is only printed, so the caller
     * cannot tell that a write failed.
     */
    public void write(byte[] data)
    {
        try
        {
            outputStream.write(data);
            outputStream.flush();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * True only when a reader thread exists, is alive and has not been interrupted.
     */
    public boolean isReading()
    {
        synchronized (this)
        {
            return readThread == null ? false : readThread.isAlive() ? readThread.isInterrupted() ? false : true
                    : false;
        }
    } // isReading

    public synchronized void open() throws IOException
    {
        // The old reader is interrupted but not joined, so it may still be finishing while the new
        // one starts.
        if (readThread != null)
        {
            readThread.interrupt();
        }
        portManager = SystemOper.getInstance();
        portManager.cableTesterOn();
        // Waits 300 ms after switching the tester on before opening the port.
        SystemClock.sleep(300);
        // Closes a descriptor left by an earlier open that had no stop in between.
        if (fileDescriptor != null)
        {
            SerialPort.close(fileDescriptor);
            fileDescriptor = null;
        }
        // The path comes from SystemOper; 115200 is the baud rate.
        fileDescriptor = SerialPort.open(portManager.cableTesterSerialPortPath(), 115200, 258);
        outputStream = new FileOutputStream(fileDescriptor);
        readThread = new Thread()
        {
            @Override
            public void run()
            {
                // Reads the same descriptor that outputStream writes to.
                FileInputStream inputStream = new FileInputStream(fileDescriptor);
                while (running)
                {
                    // A chunk read in one pass is parsed at the start of the next pass, so frames
                    // reach the handler about one cycle after they are read.
                    if (pendingFrames.size() > 0)
                    {
                        // take One Frame From Candidates
                        byte[] sendtoAnalyseBuffer = pendingFrames.get(0);

                        pendingFrames.remove(0);

                        // extract frames, each ending with byte 13
                        {
                            // For example, the chunk {0x55, 0x01, 0xDC, 0x0D} fills a frame {0x55,
                            // 0x01, 0xDC, 0x0D, 0}, which is posted when the 13 is seen. Bytes
                            // after the last 13 in a chunk are never posted.
                            byte frame[] = new byte[5];
                            for (int index = 0, arrayIndex = 0; index < sendtoAnalyseBuffer.length; index++)
                            {
                                // A run with no 13 that fills the array is dropped and a new frame
                                // is started.
                                if (arrayIndex == frame.length)
                                {
                                    // With six bytes and no 13, the first five are discarded and
                                    // the sixth becomes slot zero of the new frame.
                                    frame = new byte[5];
                                    arrayIndex = 0;
                                }
                                frame[arrayIndex++] = sendtoAnalyseBuffer[index];
                                if (sendtoAnalyseBuffer[index] == 13)
                                {
                                    // Step One:Frame end.
                                    // Step Two:Send msg() & Reset Frame.
                                    Message message = handler.obtainMessage();
                                    message.what = 1;
                                    // arg1 is always 5, the array length, not the number of bytes
                                    // actually filled.
                                    message.arg1 = frame.length;

                                    Bundle bundle = new Bundle();
                                    bundle.putByteArray("bufferdata", frame);
                                    message.setData(bundle);
                                    handler.sendMessage(message);
                                    frame = new byte[5];
                                    arrayIndex = 0;
                                }
                            }
                        }
                    }
                    // step One: read serial data
                    try
                    {
                        // An interrupt from stop or a later open ends the loop here.
                        if (Thread.currentThread().isInterrupted())
                        {
                            break;
                        }
                        // check available data size
                        int availSize = inputStream.available();
                        // available Size may be negative
                        if (availSize < 0)
                        {
                            // A negative count ends the reader thread.
                            break;
                        }
                        // check available data size indeed
                        if (availSize == 0)
                        {
                            // When no data is waiting, the thread sleeps 50 ms and skips the
                            // second sleep at the end of the pass.
                            try
                            {
                                Thread.sleep(50);
                            } catch (InterruptedException e1)
                            {
                                e1.printStackTrace();
                            }
                            continue;
                        }

                        // Asked again because more bytes may have arrived, and the buffer is sized
                        // to the newer count.
                        availSize = inputStream.available();
                        byte buffer[] = new byte[availSize];
                        inputStream.read(buffer, 0, availSize);
                        // Step Two: Add as one frame candidates
                        pendingFrames.add(buffer);

                    } catch (IOException e)
                    {
                        // Any read failure ends the reader thread.
                        break;
                    }
                    // Step Three: sleep 50 ms
                    try
                    {
                        Thread.sleep(50);
                    } catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                } // while(running)
            }
        };
        readThread.start();

    }
}
