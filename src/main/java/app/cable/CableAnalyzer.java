/*
 * Decodes replies from a cable tester that arrive over a shared SerialChannel, and reports them to
 * an ICableComm callback. The constructor starts a HandlerThread, builds a handler on its looper
 * and fetches the singleton channel with that handler, so frames are decoded on that background
 * thread rather than on the serial reader thread. open() must succeed before send or sendProbe,
 * because writes go through the output stream that open creates. Each incoming frame's first byte
 * selects a branch, and its third byte is mapped to the arg1 value passed to the callback.
 */
package app.cable;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ralvivan.support.openapi.StCableCheck;
import com.ralvivan.support.util.SenterLog;

import java.io.IOException;

public class CableAnalyzer {
    /**
     * Bound to the background looper; the channel posts every extracted frame here as a Message.
     */
    public AnalyzerHandler handler;
    public SerialChannel communicator;
    public StCableCheck.ICableComm commCallback;
    public String tag = "Analys";
    /**
     * Twelve-byte frame that sendProbe writes to the port unchanged.
     */
    private byte[] idleFrame = {(byte) 0xAA, (byte) 0xDD, (byte) 0xDC, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA,
            (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xBB};

    public CableAnalyzer(StCableCheck.ICableComm callback) {
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        HandlerThread thread = new HandlerThread("handler_thread");
        thread.start();
        handler = new AnalyzerHandler(thread.getLooper());
        // getInstance returns an existing channel unchanged, so the handler only takes effect if
        // no channel exists yet; true lets the reader loop run.
        communicator = SerialChannel.getInstance(handler, true);
        commCallback = callback;
    }

    /**
     * The channel's stop also clears its static instance, so a later CableAnalyzer gets a fresh
     * channel; an IllegalAccessError is only printed.
     */
    public void stop() {
        try {
            communicator.stop();
        } catch (IllegalAccessError e) {
            e.printStackTrace();
        }
    }

    public void send(byte[] data) {
        communicator.write(data);
    }

    /**
     * Returns false on IOException, IllegalAccessError or IllegalStateException, and true
     * otherwise; any other exception reaches the caller.
     */
    public boolean open() {
        try {
            communicator.open();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (IllegalAccessError e) {
            e.printStackTrace();
            return false;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void sendProbe() {
        send(idleFrame);
    }

    class AnalyzerHandler extends Handler {
        AnalyzerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            // Frames from SerialChannel are always five bytes and end at the byte 13 that closed
            // them, and any slots after it stay zero.
            byte[] frame = msg.getData().getByteArray("bufferdata");
            // 判断命令分支
            int replyType = frame[0] & 0xFF;
            SenterLog.error(tag, "返回数据种类" + replyType);
            // Any other first byte produces only the log line and no callback.
            switch (replyType) {
                case 0x55:
                    //功能识别
                    int func = -1;
                    // Each byte is compared against a byte cast. For example, a frame of {0x55, x,
                    // 0xDE, ...} sends code 171 with arg1 222, and an unmatched third byte leaves
                    // arg1 at -1.
                    if (frame[2] == (byte) 0xDC) {
                        func = 220;
                    } else if (frame[2] == (byte) 0xDE) {
                        func = 222;
                    } else if (frame[2] == (byte) 0xEE) {
                        func = 238;
                    }
                    // For function results, arg2 is always -1 and obj is null.
                    commCallback.ICableCallback(CableCallback.CODE_FUNCTION_RESULT, func, -1, null);
                    SenterLog.error(tag, "功能识别返回171" + " arg1" + func + " arg2-1");
                    break;
                case 0xDC:
                    //控制灯光
                    int act = (frame[2] & 0xFF);
                    int sign = -1;
                    // frame[1] is not masked, so values 0x80 to 0xFF arrive negative, for example
                    // 0xF0 becomes -16.
                    int arg2 = frame[1];

                    switch (act) {
                        case 0x01:
                            sign = 1;
                            break;
                        case 0x02:
                            sign = 2;
                            break;
                        case 0x03:
                            sign = 3;
                            break;
                        case 0x04:
                            sign = 4;
                            break;
                        case 0x05:
                            sign = 5;
                            break;
                        case 0x06:
                            sign = 6;
                            break;
                        case 0x07:
                            sign = 7;
                            break;
                        case 0x08:
                            sign = 8;
                            break;
                        default:
                            sign = -1;

                    }

                    commCallback.ICableCallback(CableCallback.CODE_LIGHT_CONTROL, sign, arg2, null);

                    break;

            }
        }
    }
}
