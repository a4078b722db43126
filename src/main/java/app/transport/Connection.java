/*
 * Contract for a byte link to a device: open its streams, connect, register ConnectionListener
 * callbacks, write frames and read replies by blocking reads or through requestWithCallback, and
 * drop buffered bytes with clearQueue.
 */
package app.transport;

import java.io.IOException;

public interface Connection {

    /**
     * onData receives each complete frame; onError receives a failure such as a wait timeout.
     */
    interface DataCallback {
        void onData(byte[] data);
        void onError(Exception e);
    }

    /**
     * 连接
     */
    void connect() throws IOException;

    boolean isConnected();
    void openStream() throws IOException;
    void disconnect();
    void addListener(ConnectionListener listener);
    void removeListener(ConnectionListener listener);

    byte[] readBytesBlocking(long length) throws IOException, InterruptedException;
    void write(byte[] data) throws IOException;

    /**
     * 清空当前连接缓存的所有字节数据。
     * 不影响连接状态。
     */
    void clearQueue();
    void stopAsyncParse();


    /**
     * 异步收包，每收到一个完整帧就立即回调
     *
     * @param waitResponseMs     收包超时时间
     * @param callback           每收到完整帧时回调
     */
    void requestWithCallback(long waitResponseMs, DataCallback callback) throws IOException;

    void sendBytes(byte[] frame) throws IOException;
}
