/*
 * Keeps one static Bluetooth connection that the device managers share. It connects by address or
 * by wrapping a given socket, writes command frames, and passes incoming frames to a single
 * FrameListener. Frames arrive on one of two paths. The background ReadThread blocks on
 * readBytesBlocking and forwards each frame keyed by its byte at index 7. sendAndWaitReply instead
 * stops that reader and reads frames itself until one carries the command byte it sent. The
 * readThread field and the volatile reading flag are the shared reader state: stopReadThread
 * clears both, and only then can startReadThread create a new reader.
 */
package app.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import app.transport.ByteUtils;
import com.ralvivan.support.util.SenterLog;
import app.comm.FrameListener;
import app.transport.Connection;
import app.transport.ConnectionListener;
import app.transport.frame.BluetoothSession;

import com.ralvivan.support.openapi.BlueToothOperApi;
import com.ralvivan.support.util.CommandDispatcher;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.InvalidParameterException;
import java.util.concurrent.TimeoutException;

/**
 * 负责bluetooth的连接，负责设备与APK连接之间的数据帧分发
 */
public class BluetoothChannel {

    /**
     * Sole sink for incoming frames. Each setNotifyListener call replaces it, so the manager whose
     * init ran last receives every frame. It must be set before any read path delivers data.
     */
    private static FrameListener notifyListener;

    /**
     * Current background reader, or null when none is running; startReadThread refuses to start
     * another while this is set.
     */
    private static ReadThread readThread;
    /**
     * Volatile so a ReadThread sees stopReadThread's clear made from another thread; the reader's
     * loop tests it on every pass.
     */
    private static volatile boolean reading;
    private static BlueToothOperApi.BTStateCallback bTStateCallback;//蓝牙连接状态回调
    private static BlueToothOperApi.SocketStateSpy socketStateSpy;//Socket回调

    /**
     * Updated only after createChannel connects successfully; it stays empty until then, and
     * attachSocket leaves it unchanged.
     */
    private static String connectedAddress = "";
    public static final int DEFAULT_TIMEOUT = 5 * 1000;

    private static String TAG = "BTChannel";
    /**
     * Null until connect or attachSocket runs, and null again after close; the send, write and
     * read methods dereference it directly.
     */
    private static Connection channel;
    /**
     * Holds the frame the reader most recently forwarded, or the synthetic timeout frame.
     */
    private static byte[] lastFrame;

    /**
     * 连接线程回调,即Channel回调函数
     */
    private static ConnectionListener channelListener = new ConnectionListener() {

        @Override
        public void onIdle() {
            SenterLog.debug(TAG, "bluetooth Idle");
        }

        // The reader is stopped before the state callbacks run, so a callback that starts new I/O
        // begins with no reader running.
        @Override
        public void onError(Exception e) {
            SenterLog.debug(TAG, "bluetooth err");
            onChannelError();
            if (bTStateCallback != null) {
                bTStateCallback.onBlueToothDisconnected();
            }
            if (socketStateSpy != null) {
                socketStateSpy.onSoketException();
            }
        }

        @Override
        public void onMessage(Object message) {
            SenterLog.info(TAG, "bluetooth Received");
        }

        // createChannel also calls this directly when the session is already connected, so callers
        // still receive onBlueToothConnected.
        @Override
        public void onOpened() {
            SenterLog.info(TAG, "bluetooth Opened");
            if (bTStateCallback != null) {
                bTStateCallback.onBlueToothConnected();
            }
        }

        @Override
        public void onSent(Object message) {
        }

        @Override
        public void onCreated() {
            SenterLog.info(TAG, "bluetooth create");

        }

        // Produces the same notifications as onError; resetReadState ends in stopReadThread just
        // as onChannelError does.
        @Override
        public void onClosed() {
            SenterLog.info(TAG, "bluetooth Closed");
            resetReadState();
            if (bTStateCallback != null) {
                bTStateCallback.onBlueToothDisconnected();
            }
            if (socketStateSpy != null) {
                socketStateSpy.onSoketException();
            }
        }
    };

    /**
     * 带超时时间一直读取数据,并将数据丢到notifyListener中
     *
     * @param timeOut
     */
    public static void readWithTimeout(long timeOut) {
        // Makes a single callback request rather than a loop. On error it forwards a fixed frame
        // with 0xE1 at index 7, flag 0xE1 and arg1 0. On data it passes data[7] as the flag and
        // the length as arg1, so any frame must have at least 8 bytes.
        try {
            channel.requestWithCallback(timeOut, new Connection.DataCallback() {

                @Override
                public void onError(Exception e) {
                    //超时
                    byte[] bs = {(byte) 0xDD, 2, 1, 3, 0, 0, 0x0c, (byte) 0xE1, 0, 0, (byte) 0xEE, (byte) 0xFF};
                    notifyListener.onNotify((byte) 0xE1, 0, 0, bs);

                }

                @Override
                public void onData(byte[] data) {
                    //有数据
                    notifyListener.onNotify(data[7], data.length, 0, data);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存一个引用为notifyListener
     * notifyListener用来发送数据到上层
     *
     * @param notifyListener
     */
    public static void setNotifyListener(FrameListener notifyListener) {
        BluetoothChannel.notifyListener = notifyListener;
    }

    /**
     * APP连接设备的方法
     *
     * @param bAddress
     * @param btcallback
     */
    public static void connect(final String bAddress, final BlueToothOperApi.BTStateCallback btcallback) {
        // Every call starts a new thread. The callback is stored and onBlueToothConnecting fires
        // on that thread before createChannel runs. btcallback must not be null. createChannel's
        // boolean result is dropped, so the outcome reaches the caller only through the listener
        // callbacks.
        new Thread() {
            public void run() {
                bTStateCallback = btcallback;
                bTStateCallback.onBlueToothConnecting();
                createChannel(bAddress);
            }
        }.start();


    }

    /**
     * APP与设备连接后，设备发送的数据通过startReadThread通知APP处理显示
     *
     * @param bytes
     * @param timeOut
     * @throws IOException
     */
    public static void sendCommand(byte[] bytes, long timeOut) throws IOException, TimeoutException {
        // First starts a reader, which is a no-op if one already exists. It then stops the
        // channel's own async parsing and writes. Any reply comes back through ReadThread to
        // notifyListener, not to this method.
        startReadThread(timeOut);
        pauseReading();
        write(bytes);
    }

    /**
     * //判断蓝牙开发有没有打开
     *
     * @param context
     * @return
     * @throws Exception
     */
    public static boolean requestEnableBluetooth(Activity context) throws Exception {
        // Returns true when it had to ask the user to turn Bluetooth on, and false when Bluetooth
        // is already on. The user's answer returns to the activity's onActivityResult with request
        // code 2. It throws on devices that have no adapter.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            throw new Exception("the BluetoothAdapter is null, then Bluetooth is not supported");
        }
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            context.startActivityForResult(enableBtIntent, 2);
            return true;
        }
        return false;
    }

    /**
     * Replaces channel with a session around the given socket and registers channelListener. It
     * returns true even when connect throws; that failure is reported only through
     * socketStateSpy.onSoketException.
     */
    public static boolean attachSocket(BluetoothSocket socket, BlueToothOperApi.SocketStateSpy socketStateSpy) {
        BluetoothChannel.socketStateSpy = socketStateSpy;
        channel = BluetoothSession.fromSocket(socket);
        channel.addListener(channelListener);
        try {
            channel.connect();
        } catch (IOException e) {
            e.printStackTrace();
            socketStateSpy.onSoketException();
        }
        return true;
    }


    /**
     * 开始读取数据，同时丢到回调中处理
     *
     * @param timeOut
     */
    public synchronized static void startReadThread(long timeOut) {
        // A reader is refused while either the thread field or the shared reading flag is
        // set. stopReadThread clears both.
        if (readThread != null || reading) {
            return;
        }
        // A timeOut of -1 removes ReadThread's limit, so the reader runs until stopReadThread or a
        // read error ends it.
        readThread = new ReadThread(timeOut);
        reading = true;
        readThread.start();
    }

    /**
     * 此方法不会阻塞
     *
     * @param bytes
     * @throws IOException
     */
    public static void sendAsync(byte[] bytes) throws IOException, TimeoutException {
        // Passes -1, so the reader started here has no time limit.
        sendCommand(bytes, -1);
    }

    /**
     * 异步往下位机发送数据
     *
     * @param bytes
     * @param timeOut
     */
    public static void writeAsync(byte[] bytes, long timeOut) throws IOException {
        // Unlike sendCommand, it sends through sendBytes and does not stop the channel's async
        // parsing.
        startReadThread(timeOut);
        channel.sendBytes(bytes);
    }


    /*******************************************
     * 以下为连接,并将channelListener注册到BluetoothSession中
     *********************************************/
    private static synchronized boolean createChannel(String address) {
        // Synchronized, so concurrent connect threads create sessions one at a time. An already
        // connected session is reused. Otherwise the listener is registered before openStream and
        // connect so that their lifecycle events are delivered. On IOException the method returns
        // false, and channel keeps the new, unconnected session.
        if (channel != null && channel.isConnected()) {
            SenterLog.debug(TAG, "本就连着，无须再连");
            channelListener.onOpened();
            return true;
        } else {
            channel = BluetoothSession.fromAddress(address);
            channel.addListener(channelListener);

            try {
                SenterLog.debug(TAG, "BTchannel create------> ");
                channel.openStream();
                SenterLog.debug(TAG, "BTchannel connect------>start");
                channel.connect();
                SenterLog.debug(TAG, "BTchannel connect------>end");
            } catch (IOException e) {
                SenterLog.debug(TAG, "createChannel:IOException------> ");
                e.printStackTrace();
                return false;
            }

            connectedAddress = address;
            return true;
        }
    }

    /**
     * 直接发送数据，无任何反馈
     */
    public static void write(byte[] bytes) throws IOException {
        channel.write(bytes);
    }

    /**
     * 1.将读线程关闭
     * 2.向下位机写数据
     * 如果一直读取不到数据，则在超时后抛出异常
     *
     * @param bytes
     * @return
     */
    public static synchronized byte[] sendAndWaitReply(byte[] bytes, long timeOut) throws IOException, InterruptedException {
        // Byte 7 is the command byte of a plain frame, so at least 8 bytes are required. Being
        // synchronized static, this method also excludes startReadThread while it waits.
        if (bytes == null || bytes.length <= 7) {
            throw new InvalidParameterException("InvalidParameterException");
        }

        // Ends the background reader so that the reply frames are consumed by the loop below
        // rather than forwarded to notifyListener.
        stopReadThread();
        pauseReading();
        byte[] retValue = null;
        channel.write(bytes);
        SenterLog.info(TAG, "发出去的指令-->" + CommandDispatcher.ByteUtils.bytesToHex(bytes));
        // The command byte is read from index 7 when the frame starts with 0xDD and from index 9
        // otherwise. For example, getModuleStatus prepends the two bytes 16 and 0, so its command
        // byte moves from 7 to 9. Replies are always compared at index 7.
        byte commond = bytes[7];
        if (bytes[0] != (byte) 0xDD) {
            commond = bytes[9];
        }

        // Frames with any other command byte are dropped. Each read can itself block for up to
        // timeOut. With 2000 ms, a mismatched frame arriving at 1900 ms leads to one more read, so
        // the total wait can reach about 3900 ms.
        long t = System.currentTimeMillis();
        //仅当收到的回复数据包指令字是刚发出去的指令字,该方法才会返回
        while ((retValue == null || retValue[7] != commond)
                && System.currentTimeMillis() - t < timeOut) {
            retValue = channel.readBytesBlocking(timeOut);
        }
        // SocketTimeoutException is an IOException, so callers that catch IOException also handle
        // this timeout.
        if (retValue == null || retValue[7] != commond) {//在指定时间内,通道没有收到新数据,则抛出超时异常
            throw new SocketTimeoutException();
        }

        SenterLog.info(TAG, "收到的指令-->" + CommandDispatcher.ByteUtils.bytesToHex(retValue));
        return retValue;

    }

    /**
     * 当连接中断/错误时，结束数据帧解析线程
     */
    static void onChannelError() {
        stopReadThread();
    }

    /**
     * APK与蓝牙通过结束后，关闭通信
     */
    public static void close() {
        // Disconnects and unregisters the listener, then drops the session. Later writes and sends
        // need a new connect or attachSocket.
        if (channel != null) {
            channel.disconnect();

            channel.removeListener(channelListener);
            channel = null;
        }
    }

    /**
     * 可以在外存储上保存地址,下次自动连接。
     */
    public static String getConnectedAddress() {

        // Stays empty until createChannel has connected successfully at least once.
        return connectedAddress;
    }

    private static void stopReadThread() {
        // Clears the shared flag first, so the loop condition fails even if the interrupt lands
        // outside a blocking read. Nulling the field lets startReadThread create a fresh reader.
        reading = false;
        if (readThread != null) {
            readThread.setRunning(false);
            readThread.interrupt();
            readThread = null;
        }
    }

    public static void pauseReading() {
        // The read thread keeps running; only the channel's callback parsing stops.
        channel.stopAsyncParse();
        SenterLog.info(TAG, "------------------->stopReadOnly");
    }

    /**
     * Public entry that the device managers use to end the background reader.
     */
    public static void resetReadState() {
        stopReadThread();
    }

    /**
     * 关闭蓝牙适配器
     *
     * @return
     */
    public static boolean disableBluetooth() {
        // Returns false when there is no adapter, or when disable() itself returns false.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.disable();
        } else {
            return false;
        }

    }

    private static class ReadThread extends Thread {

        /**
         * Serves both as the overall limit checked by the loop and as the per-read limit; -1
         * disables the loop's check.
         */
        final long timeOutMs;
        /**
         * Second stop flag, cleared by stopReadThread alongside reading.
         */
        boolean running = true;

        ReadThread(long timeOut) {
            timeOutMs = timeOut;
        }

        void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void interrupt() {
            super.interrupt();
        }

        @Override
        public void run() {

            // t is reset before every read, so the limit applies to each read, not to the thread's
            // lifetime. With 1000 ms, the loop continues as long as every read returns within 1000
            // ms.
            long t = System.currentTimeMillis();//时间戳
            while ((-1 == timeOutMs || System.currentTimeMillis() - t <= timeOutMs) && reading && !isInterrupted() && running) {
                t = System.currentTimeMillis();
                try {
                    lastFrame = channel.readBytesBlocking(timeOutMs);//超时或有数据返回
                } catch (
                        IOException e) {
                    e.printStackTrace();
                    break;
                } catch (
                        InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                // The flag passed is byte 7 of the frame and arg1 is its length, the same
                // convention readWithTimeout uses.
                if (lastFrame != null) {
                    //将读操作的线程处理变更为,收到数据就立即解析
                    notifyListener.onNotify(lastFrame[7], lastFrame.length, 0, lastFrame);
                }
            }

            // Fires only when the limit is on and the last read overran it. For example, with 1000
            // ms a read that returns after 1200 ms ends the loop and lands here. It also lands
            // here when a read exception happens after the limit. The reader is stopped, then the
            // same synthetic 0xE1 frame as readWithTimeout is forwarded.
            if ((System.currentTimeMillis() - t) > timeOutMs && timeOutMs != -1) {
                //超时
                onChannelError();
                byte[] bs = {(byte) 0xDD, 2, 1, 3, 0, 0, 0x0c, (byte) 0xE1, 0, 0, (byte) 0xEE, (byte) 0xFF};
                lastFrame = bs;
                notifyListener.onNotify((byte) 0xE1, 0, 0, lastFrame);
            }
        }
    }

}
