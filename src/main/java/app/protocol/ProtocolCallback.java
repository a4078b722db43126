/*
 * Abstract sink that receives each decoded frame as a command, two ints and data.
 */
package app.protocol;

public abstract class ProtocolCallback {
    public abstract void dispatch(int command, int arg1, int arg2, Object data);
}
