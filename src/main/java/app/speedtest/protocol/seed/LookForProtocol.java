/*
 * decode checks whether a 0xef frame reports success or failure at r[9] and returns a Boolean. For
 * any other frame it logs the frame and returns an empty String, so callers must check the
 * result's type. setCallback and onNotify do nothing, and no callback is held.
 */
package app.speedtest.protocol.seed;

import com.ralvivan.support.util.SenterLog;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;

public class LookForProtocol implements ProtocolListener {
    public static String TAG="ProtocolLookfor";
    final int successCode  = 0x10;
    final int failureCode  = 0x11;
    final int successAltCode = 0x20;
    final int failureAltCode = 0x21;
    @Override
    public Object decode(byte[] r) {
        String result="";
        switch(r[7]){
            case (byte)0xef:
                if(r[9]==(byte)successCode||r[9]== successAltCode){
                    return true;
                }else if(r[9]==(byte)failureCode||r[9]== failureAltCode)return false;
                // any other status is a protocol error
            default:
                SenterLog.error(TAG, "protocol err");
                break;
        }
        return result;
    }

    @Override
    public void setCallback(ProtocolCallback callback) {

    }

    @Override
    public void onNotify(int cmd, int param1, int param2, Object data) {

    }
}
