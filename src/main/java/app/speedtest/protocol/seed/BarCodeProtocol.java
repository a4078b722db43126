/*
 * Parses barcode frames in two ways. decode reads a whole frame at once and branches on the
 * command byte at r[7], returning a Boolean for recognised status codes or a UTF-8 String for text
 * payloads. onNotify handles frames pushed with a command and length, and reports them through the
 * ProtocolCallback given to the constructor. setCallback does nothing, so the constructor is the
 * only place that callback is set.
 */
package app.speedtest.protocol.seed;

import java.io.UnsupportedEncodingException;

import com.ralvivan.support.util.SenterLog;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;

public class BarCodeProtocol implements ProtocolListener {
    public static String TAG="ProtocolBarCode";
    ProtocolCallback listener;
    public BarCodeProtocol(ProtocolCallback listener){
        this.listener=listener;
    }
    @Override
    public Object decode(byte[] r) {
        String result = "";
        byte[] content=null;
        // The result is either a Boolean or a String, so callers must check its type.
        switch(r[7]){
            case (byte)0xeb:
                if(r[9]==(byte)0x10||r[9]==(byte)0x20){
                    return true;
                }else if(r[9]==(byte)0x11||r[9]==(byte)0x21)return false;
                // any other status is read as text, like 0xec
            case (byte)0xec:
                // r[6] is read unsigned as the frame length, and the text is that length minus 12
                // bytes starting at r[8]. For example, r[6]=20 gives the 8 bytes r[8..15], and
                // this is accepted only when r holds at least 16 bytes; otherwise the result stays
                // an empty string.
                int localwglen=r[6]&0xff;
                if(localwglen>=12 && localwglen-12<=r.length-8){
                    int localwglen2 = localwglen - 4 - 4 - 4;
                    content = new byte[localwglen2];
                    System.arraycopy(r, 8, content, 0, localwglen2);
                }
                if(content!=null){
                    try {
                        result=new String(content, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        result="";
                        e.printStackTrace();
                    }
                }
                return result;
            default:
                SenterLog.error(TAG, "protocol err");
                return "";
        }
    }

    @Override
    public void setCallback(ProtocolCallback callback) {
    }

    @Override
    public void onNotify(int cmd, int param1, int param2, Object data) {
        byte[] r= (byte[]) data;

        String result="";
        byte[] content=null;
        // Text starts one byte later here, at r[9], and is param1 minus 13 bytes long, so
        // param1=30 copies r[9..25]. When param1 is 14 or less, content stays null and a 0xec
        // frame reports an empty string.
        if(param1>14){
            int localwglen2 = param1 - 4 - 4 - 4 - 1;
            content = new byte[localwglen2];
            System.arraycopy(r, 9, content, 0, localwglen2);
        }

        // Casting cmd to byte lets 0xe1 match whether it arrives as 225 or as -31; that case
        // always dispatches -31 with no data.
        switch((byte)cmd){
            case (byte)0xe1:
                listener.dispatch(-31,0,0,null);
                break;
            case (byte)0xeb:
                // The status byte r[9] is passed on as param1.
                listener.dispatch(cmd,r[9],0,null);
                break;
            case (byte)0xec:
                if(content!=null){
                    try {
                        result=new String(content, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        result="";
                        e.printStackTrace();
                    }
                }
                listener.dispatch(cmd,0,0,result);
                break;
            default:
                SenterLog.error(TAG, "protocol err");
                break;
        }
    }
}
