/*
 * Handles pushed file-list notifications. onNotify cuts the payload out of the frame and, for
 * command 0xf2, parses it as UTF-8 JSON. It then hands the file count, the file type and the JSON
 * object to the ProtocolCallback given to the constructor. decode always returns null and
 * setCallback does nothing, so the class works only through onNotify.
 */
package app.speedtest.protocol.seed;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.net.JsonHelper;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;

public class FileListProtocol implements ProtocolListener {
    public static String TAG="ProtocolNetTestVer1";
    ProtocolCallback listener;
    public FileListProtocol(    ProtocolCallback listener){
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
        byte[] content=null;
        // The payload is param1 minus 12 bytes taken from offset 8, so param1=40 copies r[8..35].
        // When param1 is 12 or less, content stays null, the text stays empty and the JSON parse
        // below fails.
        if(param1>12){
            int localwglen2 = param1 - 4 - 4 - 4;
            content = new byte[localwglen2];
            System.arraycopy(r, 8, content, 0, localwglen2);
        }
        // cmd is compared as an int against sign-extended byte values. So 0xe1, 0xf3 and 0xf2
        // match only when cmd arrives as -31, -13 or -14, and any other cmd does nothing.
        switch (cmd){
                case (byte)0xe1:
                    listener.dispatch(-31,0,0,null);
                    return;
            case (byte)0xf3:
                // r[8], the first payload byte, goes out as param1.
                listener.dispatch(cmd,r[8],0,null);
                return;
            case (byte)0xf2:
                String result="";
                try {
                    if(content!=null)result=new String(content, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    result="";
                    e.printStackTrace();
                }
                try {
                    JSONObject jsonObj = new JSONObject();
                    JSONObject jsonObj2 = new JSONObject(result);
                    JSONArray jsonArray = new JSONArray();
                    // A nested param object uses the lower-case keys filetype and filenumber,
                    // while a top-level object uses fileType and fileNumber. Missing keys give 0,
                    // and the object dispatched is the nested one when it exists.
                    if(JsonHelper.hasKey(jsonObj2,"param")){
                        jsonObj2=jsonObj2.getJSONObject("param");
                        int type,num;
                        String size;
                        if(JsonHelper.hasKey(jsonObj2,"filetype"))type=jsonObj2.getInt("filetype");
                        else type=0;
                        if(JsonHelper.hasKey(jsonObj2,"filenumber"))num=jsonObj2.getInt("filenumber");
                        else num=0;
                        if(JsonHelper.hasKey(jsonObj2,"availablesize"))size=jsonObj2.getString("availablesize");
                        if(JsonHelper.hasKey(jsonObj2,"data"))jsonArray=jsonObj2.getJSONArray("data");
                        listener.dispatch(cmd,num,type,jsonObj2);

                    }else{
                        int type,num;
                        String size;
                        if(JsonHelper.hasKey(jsonObj2,"fileType"))type=jsonObj2.getInt("fileType");
                        else type=0;
                        if(JsonHelper.hasKey(jsonObj2,"fileNumber"))num=jsonObj2.getInt("fileNumber");
                        else num=0;
                        if(JsonHelper.hasKey(jsonObj2,"availableSize"))size=jsonObj2.getString("availableSize");
                        if(JsonHelper.hasKey(jsonObj2,"data"))jsonArray=jsonObj2.getJSONArray("data");
                        listener.dispatch(cmd,num,type,jsonObj2);

                    }
                } catch (JSONException e) {
                    // Any parse failure, including an empty payload or a non-integer count, is
                    // reported with param1 set to 5 and the text behind a json err: prefix.
                    listener.dispatch(cmd,5,0,"json err:"+result);
                    e.printStackTrace();
                }
        }

    }

}
