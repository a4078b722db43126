/*
 * Keeps the callback given at construction, but decode always returns null and both setCallback
 * and onNotify do nothing, so no frame reaches that callback.
 */
package app.speedtest.protocol.seed;

import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;

public class MatchCableProtocol implements ProtocolListener {
    public static String TAG="ProtocolMatchCable";
    ProtocolCallback listener;
    public MatchCableProtocol(ProtocolCallback listener){
        this.listener=listener;
    }
    @Override
    public Object decode(byte[] r) {
        return null;
    }

    @Override
    public void setCallback(ProtocolCallback callback) {
    }

    @Override
    public void onNotify(int cmd, int param1, int param2, Object data) {

    }
}
