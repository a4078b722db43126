/*
 * Handles pushed network-diagnostic results. onNotify cuts the payload from the frame and, for
 * each of the four diagnostic commands, parses it as UTF-8 JSON. It then forwards a status and a
 * text field to the ProtocolCallback given to the constructor. decode always returns null and
 * setCallback does nothing, so results reach the caller only through onNotify. Each JSON case
 * accepts its fields either inside a nested param object or at the top level.
 */
package app.speedtest.protocol.seed;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.JsonHelper;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;

public class NetTestProtocol implements ProtocolListener {
    public static String TAG="ProtocolNetTestVer1";
    ProtocolCallback listener;
    public NetTestProtocol(ProtocolCallback listener){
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
        // content starts as an empty array, so the decoding below never sees null. A short frame
        // therefore gives an empty string, which the JSON parser rejects, leading to the json err
        // path.
        byte[] content=new byte[0];
        // The payload is param1 minus 12 bytes taken from offset 8, so param1=40 copies r[8..35].
        if(param1>12){
            int localwglen2 = param1 - 4 - 4 - 4;
            content = new byte[localwglen2];
            System.arraycopy(r, 8, content, 0, localwglen2);
        }
        // cmd is compared as an int with sign-extended byte values, so the cases match -31, -43,
        // -44, -45 and -47, not 225, 213 and so on. Any other cmd returns without dispatching.
        switch (cmd){
            case (byte)0xe1:
                listener.dispatch(-31,0,0,null);
                return;
            case (byte)0xd5:
                //traceroute
                String result="";
                try {
                    result=new String(content, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    result="";
                    e.printStackTrace();
                }
                try {
                    JSONObject jsonObj = new JSONObject();
                    JSONObject jsonObj2 = new JSONObject(result);
                    // Both branches read the same keys; they differ only in whether those keys sit
                    // under param or at the top level.
                    if(JsonHelper.hasKey(jsonObj2,"param")){
                        jsonObj2=jsonObj2.getJSONObject("param");
                        String data2 ="";
                        // status defaults to 1 when tracertStatus is missing, and data2 defaults
                        // to an empty string.
                        int status=1;
                        if(JsonHelper.hasKey(jsonObj2,"tracertStatus"))status=jsonObj2.getInt("tracertStatus");
                        if(JsonHelper.hasKey(jsonObj2,"tracertData"))data2=jsonObj2.getString("tracertData");
                        listener.dispatch(cmd,status,0,data2);
                    }else{
                        String data2 ="";
                        int status=1;
                        if(JsonHelper.hasKey(jsonObj2,"tracertStatus"))status=jsonObj2.getInt("tracertStatus");
                        if(JsonHelper.hasKey(jsonObj2,"tracertData"))data2=jsonObj2.getString("tracertData");
                        listener.dispatch(cmd,status,0,data2);
                    }
                } catch (JSONException e) {
                    // Parse errors, including a non-integer status, report param1 5 and the text
                    // behind a json err: prefix. A status of 5 sent by the device therefore
                    // arrives with the same param1.
                    listener.dispatch(cmd,5,0,"json err:"+result);
                    e.printStackTrace();
                }
                return;
            case (byte)0xd4:
                //route
                String result2="";
                try {
                    result2=new String(content, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    result2="";
                    e.printStackTrace();
                }
                try {
                    JSONObject jsonObj = new JSONObject();
                    JSONObject jsonObj2 = new JSONObject(result2);
                    if(JsonHelper.hasKey(jsonObj2,"param")){
                        jsonObj2=jsonObj2.getJSONObject("param");
                        String data2 ="";
                        // Route results carry no status, so param1 is 0 unless parsing fails.
                        if(JsonHelper.hasKey(jsonObj2,"routeData"))data2=jsonObj2.getString("routeData");
                        listener.dispatch(cmd,0,0,data2);
                    }else{
                        String data2 ="";
                        if(JsonHelper.hasKey(jsonObj2,"routeData"))data2=jsonObj2.getString("routeData");
                        listener.dispatch(cmd,0,0,data2);
                    }
                } catch (JSONException e) {
                    listener.dispatch(cmd,5,0,"json err:"+result2);
                    e.printStackTrace();
                }
                return;
            case (byte)0xd3:
                //ifconfig
                String result3="";
                try {
                    result3=new String(content, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    result3="";
                    e.printStackTrace();
                }
                try {
                    JSONObject jsonObj = new JSONObject();
                    JSONObject jsonObj2 = new JSONObject(result3);
                    if(JsonHelper.hasKey(jsonObj2,"param")){
                        jsonObj2=jsonObj2.getJSONObject("param");
                        String data2 ="";
                        // Like route, ifconfig results report only text, with param1 0 unless
                        // parsing fails.
                        if(JsonHelper.hasKey(jsonObj2,"ifconfigData"))data2=jsonObj2.getString("ifconfigData");
                        listener.dispatch(cmd,0,0,data2);
                    }else{
                        String data2 ="";
                        if(JsonHelper.hasKey(jsonObj2,"ifconfigData"))data2=jsonObj2.getString("ifconfigData");
                        listener.dispatch(cmd,0,0,data2);
                    }
                } catch (JSONException e) {
                    listener.dispatch(cmd,5,0,"json err:"+result3);
                    e.printStackTrace();
                }
                return;
            case (byte)0xd1:
                //ping
                String result4="";
                try {
                    result4=new String(content, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    result4="";
                    e.printStackTrace();
                }
                try {
                    JSONObject jsonObj = new JSONObject();
                    JSONObject jsonObj2 = new JSONObject(result4);
                    if(JsonHelper.hasKey(jsonObj2,"param")){
                        jsonObj2=jsonObj2.getJSONObject("param");
                        String data2 ="";
                        // Ping mirrors traceroute: pingStatus defaults to 1 and pingData to an
                        // empty string.
                        int status=1;
                        if(JsonHelper.hasKey(jsonObj2,"pingStatus"))status=jsonObj2.getInt("pingStatus");
                        if(JsonHelper.hasKey(jsonObj2,"pingData"))data2=jsonObj2.getString("pingData");
                        listener.dispatch(cmd,status,0,data2);
                    }else{
                        String data2 ="";
                        int status=1;
                        if(JsonHelper.hasKey(jsonObj2,"pingStatus"))status=jsonObj2.getInt("pingStatus");
                        if(JsonHelper.hasKey(jsonObj2,"pingData"))data2=jsonObj2.getString("pingData");
                        listener.dispatch(cmd,status,0,data2);
                    }
                } catch (JSONException e) {
                    listener.dispatch(cmd,5,0,"json err:"+result4);
                    e.printStackTrace();
                }
                return;
        }

    }
}
