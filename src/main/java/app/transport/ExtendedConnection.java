package app.transport;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * This is Connection plus string and raw byte access. BaseConnection implements only Connection,
 * not this interface.
 */
public interface ExtendedConnection extends Connection {

    /**
     * 写入字符串
     */
    void writeString(String msg) throws IOException;

    /**
     * 读取直到遇到任一结束标志，或超时返回，或流异常
     *
     * @param timeoutMs      最大阻塞时间，单位：毫秒
     * @param endStrings     支持多个结束标志，任意命中即返回
     * @return               读取到的内容
     * @throws IOException   读流错误
     * @throws InterruptedException 被中断
     */
    String readUntilMarker(long timeoutMs, String... endStrings)
            throws IOException, InterruptedException;


    /**
     * 设置超时时间
     *
     * @param timeout  超时时间单位值
     * @param unit     超时单位，例如 TimeUnit.SECONDS / TimeUnit.MILLISECONDS
     */
    void setTimeout(TimeUnit unit, long timeout);

    void setEnabled(boolean stats);

    boolean isOpen();

    /**
     * BaseConnection throws UnsupportedOperationException here, as it also does for sendRaw. Only
     * a subclass that overrides them supports either.
     */
    byte[] readBytes(long length) throws IOException;

    void reset();

    /**
     * ONU 蓝牙传输专用
     */
    void sendRaw(byte[] data) throws IOException;

    void reconnect() throws IOException;
}
