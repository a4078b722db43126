/*
 * Interprets frames for a check feature. decode turns the status byte of a 0xb4 frame into a
 * Boolean. onNotify forwards pushed frames by command to the ProtocolCallback given to the
 * constructor, passing r[9] as an int, a Boolean or a Byte depending on the command. setCallback
 * does nothing.
 */
package app.speedtest.protocol.seed;

import com.ralvivan.support.util.SenterLog;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;

public class QingCheckProtocol implements ProtocolListener {
    public static String TAG="ProtocolQingCheck";
    final int successCode  = 0x10;
    final int failureCode  = 0x11;
    final int successAltCode = 0x20;
    final int failureAltCode = 0x21;
    /**
     * okCode and errorCode share the values of successCode and failureCode; only okCode is used,
     * in the 0xb2 case.
     */
    final int okCode = 0x10;
    final int errorCode = 0x11;
    ProtocolCallback listener;
    public QingCheckProtocol(ProtocolCallback listener){
        this.listener=listener;
    }

    @Override
    public Object decode(byte[] r) {
        Boolean result = false;
        switch(r[7]){
            case (byte)0xb4:
                if(r[9]==(byte)successCode||r[9]== successAltCode){
                    return true;
                }else if(r[9]==(byte)failureCode||r[9]== failureAltCode)return result;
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
        byte[] r=new byte[param1];
        r= (byte[]) data;
        // Casting cmd to byte lets 0xe1 match as 225 or -31, and that case forwards all arguments
        // unchanged.
        switch((byte)cmd){
            case (byte)0xe1:
                listener.dispatch(cmd,param1,param2,data);
                break;
            case (byte)0xb8:
                // The cast to int sign-extends, so a status byte of 0xff arrives as -1.
                listener.dispatch(cmd,param1,param2,(int)r[9]);
                break;
            case (byte)0xb2:
                Boolean resu;
                // Only 0x10 gives true; 0x20 and any other status give false.
                if(r[9]==(byte)okCode){
                    resu=true;
                }else resu=false;
                listener.dispatch(cmd,param1,param2,resu);
                break;
            case (byte)0xb4:
                // Here the raw byte is sent boxed as a Byte, unlike the int of the 0xb8 case.
                listener.dispatch(cmd,param1,param2,r[9]);
                break;
        }
    }
}
