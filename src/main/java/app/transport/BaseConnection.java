/*
 * Base for stream-backed connections: a subclass supplies inputStream and outputStream through
 * openStream, and connect starts a reader thread that copies each chunk read from inputStream into
 * receiveQueue for other code to consume. A read error or end of stream closes both streams,
 * clears the reader reference and reports the error to listeners. disconnect instead only clears
 * running, so the reader leaves its loop without reporting anything. Listeners live in a set
 * changed only through synchronized add and remove. Several Connection operations here throw
 * UnsupportedOperationException or only log, leaving real behaviour to subclasses.
 */
package app.transport;

import com.ralvivan.support.util.SenterLog;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class BaseConnection implements Connection{

    private static final String logTag = "mine";
    protected OutputStream outputStream;
    protected InputStream inputStream;
    /**
     * Unbounded, so put in the reader never waits for space; each entry is one read's worth of
     * bytes, which need not line up with frame boundaries.
     */
    protected final LinkedBlockingQueue<byte[]> receiveQueue = new LinkedBlockingQueue<>();
    private ReadThread readThread;
    protected volatile boolean isDisconnected = false;

    /**
     * A set, so adding the same listener twice keeps one entry and a single remove drops it.
     */
    private final HashSet<ConnectionListener> listeners = new HashSet<>();

    /**
     * Shared by this object and the reader: disconnect clears it and each new ReadThread sets it
     * back to true.
     */
    private volatile boolean running = true;

    /**
     * This operation and the other throwing ones below are unsupported in this class, so a
     * subclass must override them to use them.
     */
    @Override
    public void requestWithCallback(long waitResponseMs, DataCallback callback) throws IOException {
        throw new UnsupportedOperationException("不支持");
    }

    @Override
    public synchronized final void removeListener(ConnectionListener listener) {
        listeners.remove(listener);
        SenterLog.info(logTag, this.getClass().getName() + "移除监听回调，当前有" + listeners.size() + "个回调");
    }

    /**
     * Copying under the lock lets notifyError loop while listeners are added or removed, including
     * by a listener from inside onError.
     */
    private synchronized HashSet<ConnectionListener> listenerSnapshot() {
        return new HashSet<>(listeners);
    }

    protected void notifyError(final Exception e) {
        SenterLog.debug(logTag, "exceptionCaught: ");
        for (ConnectionListener connectionListener : listenerSnapshot()) {
            // Each listener's exception is swallowed so the remaining listeners are still
            // notified.
            try {
                connectionListener.onError(e);
            } catch (Exception e1) {
                // Ignore
            }
        }
    }

    protected void notifyMessageReceived(final Object message) {

        SenterLog.error(logTag,"messageReceived: ");
        for (ConnectionListener connectionListener : listeners) {
            try {
                connectionListener.onMessage(message);
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    @Override
    public void sendBytes(byte[] frame) throws IOException {

        // Only logs; frame is not written to outputStream here.
        SenterLog.error(logTag,"write");
    }


    public byte[] readBytes(long length) throws IOException {
        throw new UnsupportedOperationException("only for onu bluetooth transmit!");
    }

    @Override
    public synchronized final void addListener(ConnectionListener listener) {
        listeners.add(listener);
        SenterLog.info(logTag, this.getClass().getName() + "添加监听回调，当前有" + listeners.size() + "个回调");
    }

    protected void notifyMessageSent(final Object message) {
        SenterLog.error(logTag,"messageSent: ");
        for (ConnectionListener connectionListener : listeners) {
            try {
                connectionListener.onSent(message);
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    public void sendRaw(byte[] stream)
            throws IOException {
        throw new UnsupportedOperationException("only for onu bluetooth transmit!");
    }

    @Override
    public byte[] readBytesBlocking(long length) throws IOException, InterruptedException {

        throw new UnsupportedOperationException("不支持");
    }

    private final class ReadThread extends Thread {
        /**
         * A buffer of 32 * 4 * 1024 = 131072 bytes, reused for every read; readChunk copies out
         * only the bytes actually read.
         */
        private final int bufferSize = 32 * 4 * 1024;
        private byte[] buffer = new byte[bufferSize];

        /**
         * Resetting both flags lets a reader created after a disconnect or a failure run its loop
         * again.
         */
        ReadThread() {
            running = true;
            isDisconnected = false;
        }

        private byte[] readChunk(byte[] buffer) throws IOException {
            // The field is read once, so the null check and the read use the same stream even if
            // recycleStream clears the field meanwhile. If openStream has not set it yet, the
            // reader stops at once through the IOException path.
            InputStream in = inputStream;
            if (in == null) {
                throw new IOException("inputStream == null");
            }
            int numBytesRead;
            // InputStream.read returns -1 at end of stream. That becomes null, and run() throws
            // an EOFException for it, so end of stream takes the same path as a read error.
            if ((numBytesRead = in.read(buffer)) > 0) {
                return Arrays.copyOf(buffer, numBytesRead);
            } else {
                return null;
            }
        }

        @Override
        public void run() {
            while (running && !isInterrupted()) {
                try {
                    byte[] data = readChunk(buffer);
                    if (data != null) {
                        if (data.length > 0) {
                            receiveQueue.put(data);
                        }
                    } else {
                        throw new EOFException("end of stream");
                    }
                } catch (IOException e) {
                    if (readThread != null && readThread != this) break; // the link was opened again: its state is the new reader's
                    isDisconnected = true;
                    // running false means disconnect asked for the stop, so the failure is only
                    // logged and the streams are left alone.
                    if (!running) {
                        SenterLog.warn(logTag, BaseConnection.this.getClass().getName()+"主动停止读取数据导致的异常");
                    } else {
                        SenterLog.debug(logTag, BaseConnection.this.getClass().getName() + "读数据时遇到了IO异常停止", e);
                        // Unexpected failure: close both streams, forget this reader so the next
                        // connect starts a new one, then tell the listeners.
                        recycleStream();
                        readThread = null;
                        notifyError(e);
                    }
                    running = false; // 停止线程
                    break; // 退出线程循环
                } catch (InterruptedException e) {
                    if (readThread != null && readThread != this) break; // the link was opened again: its state is the new reader's
                    isDisconnected = true;
                    if (!running) {
                        SenterLog.warn(logTag, BaseConnection.this.getClass().getName()+"主动停止读取数据导致的异常");
                    } else {
                        SenterLog.wtf(logTag, BaseConnection.this.getClass().getName() + "读数据时遇到了终止异常停止");
                        recycleStream();
                        readThread = null;
                        notifyError(e);
                    }
                    running = false; // 停止线程
                    break; // 退出线程循环
                }
            }
        }
    }

    @Override
    public void disconnect() {
        SenterLog.warn(logTag, "disconnect");
        running = false;
        if (readThread != null) {
            readThread.isInterrupted();
            readThread= null;
        }
    }

    @Override
    public void connect() throws IOException {
        SenterLog.warn(logTag,"connect");
        if (readThread == null) {
            readThread = new ReadThread();
            readThread.start();
        }
        notifySessionOpened();
    }

    @Override
    public abstract boolean isConnected();

    @Override
    public abstract void openStream() throws IOException;

    @Override
    public void clearQueue() {
        SenterLog.error(logTag,"clearCache");
        receiveQueue.clear();
    }

    @Override
    public void stopAsyncParse() {
        throw new UnsupportedOperationException("不支持");
    }

    /**
     * Each stream is closed in its own try, so a failing input close still closes the output. Both
     * fields become null even if close throws, and isDisconnected ends false.
     */
    protected synchronized void recycleStream() {
        SenterLog.warn(logTag, "recycleStream");
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            SenterLog.info(logTag, "recycleStream:inputStream", e);
        } finally {
            inputStream = null;
        }

        try {
            if (outputStream != null) {
                outputStream.close();
            }
        } catch (IOException e) {
            SenterLog.info(logTag, "recycleStream:outputStream", e);
        } finally {
            outputStream = null;
        }
        isDisconnected = false;
    }

    protected void notifySessionClosed() {
        SenterLog.info(logTag,"sessionClosed: ");
        for (ConnectionListener connectionListener : listeners) {
            try {
                connectionListener.onClosed();
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    protected void notifySessionCreated() {
        SenterLog.info(logTag,"sessionCreated: ");
        for (ConnectionListener connectionListener : listeners) {
            try {
                connectionListener.onCreated();
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    protected void notifySessionIdle() {
        SenterLog.info(logTag,"sessionIdle: ");
        for (ConnectionListener connectionListener : listeners) {
            try {
                connectionListener.onIdle();
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    protected void notifySessionOpened() {
        SenterLog.info(logTag,"sessionOpened: ");
        for (ConnectionListener connectionListener : listeners) {
            try {
                connectionListener.onOpened();
            } catch (Exception e) {
                // Ignore
            }
        }
    }

    @Override
    public void write(byte[] frame) throws IOException {
        SenterLog.error(logTag,"write");
        clearQueue();
    }
}
