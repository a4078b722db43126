/*
 * Runs a framed request/response channel over a Bluetooth RFCOMM socket, as one shared session per
 * process. A session built from an address gets its socket in openStream and opens it in connect;
 * a session built from an already connected socket skips socket.connect. Each write goes through
 * base write and then sendBytes. Each read goes through a FrameParser that connect creates over
 * receiveQueue, so the read methods, clearQueue and stopAsyncParse need connect first. reconnect
 * sends a login request and reset a logout request, and isOpen reports the login state they leave.
 */
package app.transport.frame;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import app.transport.BaseConnection;
import app.transport.ExtendedConnection;
import app.transport.Connection.DataCallback;
import device.power.box.protocol.BoxCommand;

import com.ralvivan.support.util.CommandDispatcher;
import com.ralvivan.support.util.MacAddressUtil;
import com.ralvivan.support.util.SenterLog;

import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * 基于蓝牙的数据通道
 */
public final class BluetoothSession extends BaseConnection implements ExtendedConnection {
    private final static String TAG = "b.d.v.s.f.d";

    /**
     * SPP 服务 UUID
     */
    private final static UUID SPP_UUID = UUID
            .fromString("00001101-0000-1000-8000-00805F9B34FB");

    // 保存蓝牙物理地址
    private String macAddress;

    /**
     * Set by fromSocket or openStream and nulled by recycleStream; isConnected reads it.
     */
    private BluetoothSocket socket = null;

    /**
     * True only through the no-arg constructor: connect then skips socket.connect, and disconnect
     * of an unconnected session only recycles streams.
     */
    private boolean createdFromSocket = false;

    private FrameParser reader;
    /**
     * Shared by both factories: whichever call creates it first wins, and later calls return it
     * unchanged until recycleStream clears it.
     */
    private static BluetoothSession instance = null;

    /**
     * Set by reconnect from the login reply, cleared by reset when the logout reply checks out,
     * and returned by isOpen.
     */
    private boolean loggedIn = false;


    private BluetoothSession() {
        this.createdFromSocket = true;
    }

    private BluetoothSession(String address) {
        // Normalised first and then validated; a bad address throws IllegalStateException, so no
        // instance is stored.
        this.macAddress = MacAddressUtil.formatMac(address);
        if (!MacAddressUtil.isMacAddress(this.macAddress)) {
            throw new IllegalStateException("Bluetooth device'mac address("
                    + address + ") is invalid!!!");
        }
    }

    /**
     * Returns null when socket creation throws, and openStream turns that null into an
     * IOException; the secure or insecure variant is chosen by CommandId.useSecureRfcomm().
     */
    private BluetoothSocket createSocket(BluetoothDevice device) {
        BluetoothSocket socket = null;
        try {
            if (CommandId.useSecureRfcomm()) {
                socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            } else {
                socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            }
            SenterLog.warn(TAG, "Get a BluetoothSocket for a connection, create Rfcomm");
        } catch (Exception e) {
            SenterLog.info(TAG, "create() failed", e);
        }
        return socket;
    }


    public static BluetoothSession fromSocket(BluetoothSocket socket) {
        // The socket is attached only when a new instance is made; if one already exists, the
        // socket passed here is ignored.
        if (instance == null) {
            instance = new BluetoothSession();
            instance.socket = socket;
        }
        return instance;
    }

    public static BluetoothSession fromAddress(String address) {
        if (instance == null) {
            instance = new BluetoothSession(address);
        }
        return instance;
    }

    @Override
    public String readUntilMarker(long timeout, String... terminatePatterns)
            throws IOException {
        if (isDisconnected) {
            throw new IOException("read from socket exception!");
        }

        // Without caller patterns, these prompt-like strings end the read.
        if (terminatePatterns == null || terminatePatterns.length == 0) {
            terminatePatterns = new String[]{"/ #", " > ", "# "};
        }

        String singleResponse = reader.readUntilMarker(timeout, JsonFrameCodec.HEAD_MARKER, JsonFrameCodec.TAIL_MARKER, terminatePatterns);
        SenterLog.warn(TAG, "收到命令-->" + singleResponse);
        return singleResponse;
    }

    @Override
    public final void requestWithCallback(long timeout, DataCallback dataCallback) throws IOException {
        if (isDisconnected) {
            throw new IOException("read from socket exception!");
        }

        reader.parseFramesWithCallback(timeout, JsonFrameCodec.HEAD_MARKER, JsonFrameCodec.TAIL_MARKER, dataCallback);
    }

    @Override
    protected void notifyError(Exception e) {
        super.notifyError(e);
        // Local copy, because reader is null before the first connect.
        FrameParser reader = this.reader;
        if (reader != null) {
            reader.stopSyncParse();
        }
    }

    @Override
    public void writeString(String string) throws IOException {
        SenterLog.warn(TAG, "发送命令-->" + string);
        // The text is wrapped into a byte frame by BoxCommand.cmd.buildRequest and then sent
        // through write.
        byte[] buffers = BoxCommand.cmd.buildRequest(string);
        sendRaw(buffers);
    }

    @Override
    public void setTimeout(TimeUnit unit, long timeout) {
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public final void sendBytes(byte[] buffer) throws IOException {

        // A send after disconnect is dropped with a log entry instead of throwing.
        if (isDisconnected) {
            SenterLog.wtf(TAG, "蓝牙链接已经断开了，所以不能再发送数据了");
            return;
        }

        OutputStream outStream = this.outputStream;

        if (outStream == null) {
            throw new IOException("outputStream == null");
        }

        try {
            SenterLog.error(TAG, "准备发送数据-->" + CommandDispatcher.ByteUtils.bytesToHex(buffer));
            outStream.write(buffer);
            SenterLog.info(TAG, "成功发送数据-->" + CommandDispatcher.ByteUtils.bytesToHex(buffer));
        } catch (IOException e) {
            // notifyError runs before the rethrow, so the parser is stopped as well.
            notifyError(e);
            throw e;
        }
        // Reported only after the write succeeded.
        notifyMessageSent(buffer);
    }

    @Override
    public boolean isOpen() {
        return loggedIn;
    }

    @Override
    public byte[] readBytes(long timeout) throws IOException {
        long start = System.currentTimeMillis();
        // Reads one frame at a time, up to 1500 ms each, until BoxCommand.isKnownCommand accepts
        // one; other non-null frames are logged and dropped, and interrupts are swallowed. The
        // time left is checked only before each read, so with timeout 4000 a read begun at 3999 ms
        // can end near 5499 ms before the IOException.
        while (System.currentTimeMillis() - start <= timeout) {
            byte[] bytes;
            try {
                bytes = readBytesBlocking(1500);
                if (BoxCommand.isKnownCommand(bytes)) {
                    return bytes;
                } else {
                    if (bytes != null) {
                        SenterLog.wtf(TAG, "收到一个不关心的回复-->" + CommandDispatcher.ByteUtils.bytesToHex(bytes));
                    }
                }
            } catch (InterruptedException e) {
                SenterLog.debug(TAG, e);
            }
        }
        throw new IOException("getResponse is timeout");
    }

    @Override
    public synchronized void reset() {
        try {
            // Logout waits up to 10 s; on any IOException, timeout included, loggedIn keeps its
            // old value.
            sendRaw(BoxCommand.telnetDisconnect.buildRequest());
            byte[] results = readBytes(10000);
            loggedIn = !BoxCommand.telnetDisconnect.checkResponse(results);
        } catch (IOException e) {
            SenterLog.info(TAG, "logout onu 异常", e);
        }
    }


    @Override
    public void sendRaw(byte[] buffer) throws IOException {
        // Goes through write, so base write runs before sendBytes.
        this.write(buffer);
    }

    @Override
    public final byte[] readBytesBlocking(long timeout) throws IOException, InterruptedException {
        if (isDisconnected)
            throw new IOException("read from socket exception!");

        byte[] bytes = reader.parseOneFrame(timeout, JsonFrameCodec.HEAD_MARKER, JsonFrameCodec.TAIL_MARKER);

        // Whatever parseOneFrame returned is reported before being handed back.
        notifyMessageReceived(bytes);

        return bytes;
    }

    /**
     * 重连网络
     *
     * @throws SocketException
     */

    @Override
    public synchronized void reconnect() throws SocketException {
        SenterLog.warn(TAG, "开始login");
        try {
            // Login waits up to 4 s for a known reply. A failed check and any IOException both
            // become SocketException; on an IOException, loggedIn is left as it was.
            sendRaw(BoxCommand.telnetConnect.buildRequest());
            byte[] response = readBytes(4000);
            loggedIn = BoxCommand.telnetConnect.checkResponse(response);
            if (!loggedIn) {
                throw new SocketException("login 失败");
            }
        } catch (IOException e) {
            throw new SocketException("login 失败");
        }
    }

    @Override
    public void disconnect() {
        // Captured before recycleStream, which nulls socket and would make isConnected false.
        boolean wasConnected = isConnected();
        recycleStream();
        // A socket-built session that was not connected only recycles, with no base disconnect and
        // no closed notification.
        if (createdFromSocket && !wasConnected) {
            //什么都不要做
        } else {
            super.disconnect();
            notifySessionClosed();
        }
    }

    @Override
    public void connect() throws IOException {
        // Socket-built sessions always proceed; address-built ones only when not already
        // connected, and their socket must already come from openStream.
        if (createdFromSocket || !isConnected()) {

            long start = System.currentTimeMillis();

            try {
                if (!createdFromSocket) {
                    socket.connect();
                }
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
                SenterLog.warn(TAG, "链接(" + macAddress + ")成功耗时-->" + (System.currentTimeMillis() - start));
            } catch (IOException exception) {
                SenterLog.debug(TAG, "链接(" + macAddress + ")异常耗时-->" + (System.currentTimeMillis() - start));
                // On failure the error is reported, the socket is closed and the shared instance
                // cleared, and the exception is rethrown.
                notifyError(exception);
                recycleStream();
                throw exception;
            }

            // A fresh parser over receiveQueue on each connect, made only after both streams are
            // set.
            this.reader = new FrameParser(this.receiveQueue);
            super.connect();
        }
    }

    @Override
    public final boolean isConnected() {
        // Local copy, since recycleStream may null the field from another thread.
        BluetoothSocket socket = this.socket;
        return socket != null && socket.isConnected();
    }

    @Override
    public final void openStream() throws IOException {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter
                .getDefaultAdapter();
        BluetoothDevice device = bluetoothAdapter
                .getRemoteDevice(macAddress);
        // Null device means no usable remote device for this address, reported as IOException.
        if (device == null) {
            SenterLog.wtf(TAG, "Device not found.  Unable to connect.");
            throw new IOException(
                    "Bluetooth Device not found,Unable to connect!!!");
        }

        socket = createSocket(device);
        if (socket == null) {
            throw new IOException("Bluetooth sock create failed !!!");
        }

        // Reported only once a socket exists.
        notifySessionCreated();
    }

    @Override
    public final void clearQueue() {
        // Both the base queue and the parser's buffered frames are dropped.
        super.clearQueue();
        reader.clearFrames();
    }

    @Override
    public void stopAsyncParse() {
        reader.stopAsyncParse();
    }

    @Override
    protected synchronized final void recycleStream() {
        // Base streams are released first; the socket is nulled in finally even when close fails.
        super.recycleStream();
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            SenterLog.info(TAG, "recycleStream:socket", e);
        } finally {
            socket = null;
            if (instance == this) instance = null; // an older session's late read error keeps the newer one
        }
    }

    @Override
    public void write(byte[] buffer) throws IOException {
        super.write(buffer);
        // Base write runs first, then the bytes go to the socket stream.
        sendBytes(buffer);
    }
}
