/*
 * Interprets pushed optical power frames. onNotify switches on the command byte and either
 * forwards the status at r[9] or, for command 0x08, fills a PonTestOpenApi.PonValueBean with
 * wavelength, power value and unit. It then dispatches the result to the ProtocolCallback given to
 * the constructor. decode always returns null and setCallback does nothing.
 */
package app.speedtest.protocol.seed;

import com.ralvivan.support.openapi.PonTestOpenApi;

import java.util.HashMap;
import java.util.Map;

import app.net.NetworkUtil;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;

public class PonProtocol implements ProtocolListener {
    public static String TAG="ProtocolPonVer1";
    ProtocolCallback listener;
    public PonProtocol(ProtocolCallback listener){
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
        byte[] r=new byte[param1];
        r= (byte[]) data;
        PonTestOpenApi.PonValueBean ponValueBean=new PonTestOpenApi.PonValueBean();
        String result="";
        // Casting cmd to byte lets 0xe1 match as 225 or -31, and that case always dispatches -31
        // with no data.
        switch((byte)cmd){
            case (byte)0xe1:
                listener.dispatch(-31,0,0,null);
                break;
            case (byte)0x09:
                // r[9] goes out as param1 and the raw frame as data.
                listener.dispatch(cmd,r[9],param2,data);
                break;
            case (byte)0x0b:
                listener.dispatch(0x0b,r[9],0,null);
                break;
            case (byte)0x07:
                listener.dispatch(cmd,r[9],param2,data);
                break;
            case (byte)0x08:
                String type="";
                // r[9] indexes a fixed list of wavelength labels for values 0 to 7; any other
                // value gives 0.
                switch (r[9]){
                    case (byte)0x00:
                        type="850";
                        break;
                    case (byte)0x01:
                        type="1300";
                        break;
                    case (byte)0x02:
                        type="1310";
                        break;
                    case (byte)0x03:
                        type="1490";
                        break;
                    case (byte)0x04:
                        type="1550";
                        break;
                    case (byte)0x05:
                        type="1577";
                        break;
                    case (byte)0x06:
                        type="1625";
                        break;
                    case (byte)0x07:
                        type="1270";
                        break;
                    default:
                        type="0";
                        break;
                }
                ponValueBean.wavelength=type;
                String ponPrefix="";
                String upValuePrefix="";
                String fwValue1="";
                String ponValue1="";
                String ponUint1="";
                double gn;
                // r[10] picks the sign: 0 gives none, 1 gives minus and 2 gives plus, while other
                // values leave both prefixes empty. upValuePrefix is empty in every branch, so
                // fwValue never carries a sign.
                if(r[10]==0x00){
                    ponPrefix="";
                    upValuePrefix="";
                }
                else if(r[10]==0x01) {
                    ponPrefix = "-";
                    upValuePrefix = "";
                }else if(r[10]==0x02) {
                    ponPrefix = "+";
                    upValuePrefix = "";
                }
                byte[] pon1=new byte[4];
                pon1[0]=0x00;
                pon1[1]=0x00;
                pon1[2]=r[11];
                pon1[3]=r[12];
                // r[11] and r[12] fill the low half of a 4-byte value. The *100/100 is integer
                // arithmetic and leaves that value unchanged, so an int of 1234 gives gn 1234.0
                // and the text 12.34, or -12.34 with the minus prefix.
                gn=Math.round(NetworkUtil.bytesToIntBE(pon1)*100/100);
                ponValue1=ponPrefix+new Double(gn/100);
                // A plus sign replaces the power value with LOW. The same test below also sets
                // fwValue to LOW and clears fwUnit.
                if("+".equals(ponPrefix)){
                    ponValueBean.dbmValue="LOW";
                }else{
                    ponValueBean.dbmValue=ponValue1;
                }
                byte[] upV;
                // A 22-byte frame carries a 4-byte second value at r[13..16], while other frames
                // use 2 bytes at r[13..14]; both are scaled by 100 in the same way.
                if(r.length==22){
                    upV=new byte[4];
                    upV[0]=r[13];
                    upV[1]=r[14];
                    upV[2]=r[15];
                    upV[3]=r[16];
                    ;
                }
                else{
                    upV=new byte[4];
                    upV[0]=0x00;
                    upV[1]=0x00;
                    upV[2]=r[13];
                    upV[3]=r[14];
                }
                gn=Math.round(NetworkUtil.bytesToIntBE(upV)*100/100);
                fwValue1=upValuePrefix+new Double(gn/100);
                Map<String, String> valueMap = new HashMap<>();
                if("+".equals(ponPrefix)){
                    ponValueBean.fwValue="LOW";
                }else{
                    ponValueBean.fwValue=fwValue1;
                }
                // r[17] picks the unit: 1 gives nW, 2 gives uW and anything else gives mW. It is
                // read for every 0x08 frame, so the frame needs at least 18 bytes.
                if(r[17]==0x01){
                    ponUint1="nW";
                }
                else  if(r[17]==0x02){
                    ponUint1="uW";
                }
                else{
                    ponUint1="mW";
                }
                if("+".equals(ponPrefix)){
                    ponValueBean.fwUnit="";
                }else{
                    ponValueBean.fwUnit=ponUint1;
                }
                result="\u6ce2\u957f"+type+"\u529f\u7387"+ponValue1+";"+fwValue1+ponUint1;
                listener.dispatch(cmd,param1,param2,ponValueBean);
                break;
        }
    }
}
