/*
 * Callback that both transports use to deliver frames and events.
 */
package app.comm;

public abstract interface FrameListener {

    void onNotify(int type, int length, int arg, Object data);

}
