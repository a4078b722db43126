/*
 * Interprets frames for a check feature. decode turns the status byte of a 0xb5 frame into a
 * Boolean. onNotify routes pushed frames by command to the ProtocolCallback given to the
 * constructor, and unpacks 0xb7 frames into a list of HeCheckApi.HeCheckInfoBean records. toHex
 * renders bytes as upper-case hex for the serial-number field of those records, and setCallback
 * does nothing.
 */
package app.speedtest.protocol.seed;

import com.ralvivan.support.openapi.HeCheckApi;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import com.ralvivan.support.util.SenterLog;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;

public class HeCheckProtocol implements ProtocolListener {
    public static String TAG="ProtocolHeCheck";
    /**
     * These are status values checked at r[9]. decode accepts the Alt pair alongside the plain
     * pair, but the 0xb6 case of onNotify does not.
     */
    final int successCode  = 0x10;
    final int failureCode  = 0x11;
    final int successAltCode = 0x20;
    final int failureAltCode = 0x21;

    ProtocolCallback listener;
    public HeCheckProtocol(ProtocolCallback listener){
        this.listener=listener;
    }
    @Override
    public Object decode(byte[] r) {
    	Boolean result = false;

            // Any command other than 0xb5 is logged and yields false, so false does not separate a
            // reported failure from an unknown frame.
            switch(r[7]){
                case (byte)0xb5:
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

    /**
     * byte[] to hex string
     */
    public String toHex(byte... bytes) {
        // Each byte becomes two characters, high nibble first. Masking with 0x0f after the shift
        // drops the sign extension of negative bytes, so 0xA5 gives A5 and never a negative index.
        // A null array gives the text NULL.
        if (bytes == null)
            return "NULL";

        final char HEX_DIGITS[] = {
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
        };

        StringBuilder ret = new StringBuilder((bytes.length) * 4);
        for (byte b : bytes) {
            ret.append(HEX_DIGITS[(b >> 4) & 0x0f]);
            ret.append(HEX_DIGITS[b & 0x0f]);
        }
        return ret.toString().trim();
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
            case (byte)0xb6:
                boolean resu1;
                // Only 0x10 counts as success here; 0x20 and any other status give false.
                if(r[9]==(byte)successCode){
                    resu1=true;
                }else resu1=false;
                listener.dispatch(cmd,param1,param2,resu1);
                break;
            case (byte)0xb5:
                // The raw status byte is passed as data, boxed as a Byte.
                listener.dispatch(cmd,param1,param2,r[9]);
                break;
            case (byte)0xb7:
                String ponType="";
                // r[8] is the record count, and records start at r[10]. The count is capped by how
                // many whole 56-byte records fit, so r[8]=5 with r.length=122 gives (122-10)/56=2
                // records. This cuts down a count larger than the frame holds.
                int totalNumber=r[8]&0xff;
                totalNumber=Math.min(totalNumber, Math.max(0, (r.length-10)/56));
                int totalLength=totalNumber*56;
                byte[] allInfo=new byte[totalLength];
                System.arraycopy(r, 10, allInfo, 0,totalLength);
                // r[9] selects the PON type text: 0 is EPON, 1 is GPON, and anything else leaves
                // it empty.
                if(r[9]==0)ponType="EPON";
                else if(r[9]==1) ponType="GPON";
                List<HeCheckApi.HeCheckInfoBean> infos=new ArrayList<HeCheckApi.HeCheckInfoBean>();
                int currentPost=0;
                // each record is 56 bytes: sn(8) pwd1(10) loid(24) pwd2(12) opm1(2)
                for(int i=0;i<totalNumber;i++){
                    HeCheckApi.HeCheckInfoBean infoBean=new HeCheckApi.HeCheckInfoBean();
                    infoBean.pon=ponType;
                    try {
                        // A field whose first byte is 0xff is treated as empty, and any other
                        // field is read as ISO-8859-1 text. Either way currentPost advances by the
                        // field width, so the next field stays aligned.
                        if(allInfo[currentPost]==(byte)0xff){
                            infoBean.sn="";
                        }else{
                            // The serial number is 4 bytes of text followed by 4 bytes shown as
                            // hex, so ABCD then 12 34 56 78 gives ABCD12345678.
                            String snPrefix=new String(allInfo, currentPost, 4, "iso8859-1");
                            byte[] snGnu=new byte[4];
                            System.arraycopy(allInfo, currentPost+4, snGnu, 0, 4);
                            String snGnuStr=toHex(snGnu);
                            infoBean.sn=snPrefix+snGnuStr;
                        }
                        currentPost+=8;
                        if(allInfo[currentPost]==(byte)0xff){
                            infoBean.pwd1="";
                        }else{
                            infoBean.pwd1=new String(allInfo, currentPost, 10, "iso8859-1");
                        }
                        currentPost+=10;
                        if(allInfo[currentPost]==(byte)0xff){
                            infoBean.loid="";
                        }else{
                            infoBean.loid=new String(allInfo, currentPost, 24, "iso8859-1");
                        }
                        currentPost+=24;
                        if(allInfo[currentPost]==(byte)0xff){
                            infoBean.pwd2="";
                        }else{
                            infoBean.pwd2=new String(allInfo, currentPost, 12, "iso8859-1");
                        }
                        currentPost+=12;
                        if(allInfo[currentPost]==(byte)0xff){
                            infoBean.opm1="";
                        }else{
                            byte[] gn=new byte[2];
                            System.arraycopy(allInfo, currentPost, gn, 0, 2);
                            String prefix="";
                            // The top bit of the first byte is the sign, and the remaining 15 bits
                            // are a magnitude in hundredths. For example, 0x81 0x2C gives a minus
                            // sign and 300, shown as -3.0.
                            if((gn[0]&0x80)==0x80)prefix="-";
                            else prefix="+";
                            infoBean.opm1=prefix+String.valueOf((double)(((gn[0]&0x7f)<<8)|(gn[1]&0xff))/100);
                        }
                        currentPost+=2;
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    infos.add(infoBean);
                }
                // The whole list, which may be empty, is dispatched as data, with param1 and
                // param2 passed through.
                listener.dispatch(cmd,param1,param2,infos);
                break;
        }
    }
}
