/*
 * Contract for frame handlers: accept a callback, receive raw notifications, decode bytes.
 */
package app.protocol;

public abstract interface ProtocolListener {

    public abstract void setCallback(ProtocolCallback callback);

    public abstract void onNotify(int command, int length, int arg, Object data);

    public abstract Object decode(byte[] data);
}
