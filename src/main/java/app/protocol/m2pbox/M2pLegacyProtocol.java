/*
 * Handles frames for the device that SeedTestProtocol pairs with secondDeviceType under protocol
 * class 5. onNotify takes the payload between the 8-byte header and the 4 trailing bytes, switches
 * on the command byte and dispatches once per frame. Result command 12 is parsed from UTF-8 JSON
 * into a SpeedTestResultBean without normalizing, and region command -87 from GB2312 JSON into a
 * SpeedModuleInfo. A frame whose JSON lacks a param object is dropped.
 */
package app.protocol.m2pbox;

import app.net.diag.SpeedModuleParser;
import com.ralvivan.support.util.SenterLog;
import app.protocol.ProtocolCallback;
import app.protocol.seedtest.SeedTestProtocol;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.support.util.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class M2pLegacyProtocol extends SeedTestProtocol {

    public static final String TAG = "ProtocoM2pBox";

    public M2pLegacyProtocol(ProtocolCallback callback) {
        super(callback);
    }

    /**
     * Scans from the end; an empty string returns true, which is why the region check tests for
     * empty first.
     */
    public boolean isNumeric(String str) {
        for (int i = str.length(); --i >= 0; ) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public boolean hasKey(JSONObject m, String str) {
        boolean b = true;
        if (!m.has(str)) {
            b = false;
        }
        return b;
    }

    /**
     * Bounds-checked read that yields 0 for a null array or an index past the end.
     */
    private static byte byteAt(byte[] data, int index) {
        return (data != null && index >= 0 && index < data.length) ? data[index] : 0;
    }

    /**
     * paramLen is the whole frame length, header and 4 trailing bytes included.
     */
    @Override
    public void onNotify(int cmd, int paramLen, int arg, Object data) {
        byte[] obj = (byte[]) data;
        int result;
        byte[] value = new byte[0];
        JSONObject json;
        short payloadLen;
        String text = null;
        Object info = null;

        // Example: paramLen 13 gives a 1-byte payload at index 8; shorter or inconsistent lengths
        // keep value empty.
        if (paramLen > 12 && obj != null && paramLen <= obj.length) {
            payloadLen = 8;
            byte message[] = new byte[paramLen - payloadLen - 4];
            System.arraycopy(obj, payloadLen, message, 0, message.length);
            value = message;
        }

        switch ((byte) cmd) {
            case -90:
                this.callback.dispatch(cmd, byteAt(obj, 8), 0, null);
                break;
            case 0x3E:
                this.callback.dispatch(cmd, byteAt(obj, 8), byteAt(obj, 9), null);
                break;
            case -63:
                this.callback.dispatch(cmd, 0, 0, null);
                break;
            case -88:
                // -88 carries only frame byte 8, with no result bean.
                this.callback.dispatch(cmd, byteAt(obj, 8), 0, null);
                break;
            case 12:
                try {
                    text = new String(value, "UTF-8");
                    info = text;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // -1 stays as arg1 when parsing fails before a result code is read.
                result = -1;
                try {
                    json = new JSONObject(text);
                    if (!hasKey(json, "param"))
                        return;
                    JSONObject resultParam = (JSONObject) json.get("param");
                    SpeedTestResultBean survivorInfo = JsonUtils.fromJson(resultParam.toString(), SpeedTestResultBean.class);

                    SenterLog.debug(TAG, "收到的param == " + survivorInfo.toString());
                    // Unlike M2pBoxProtocol, the bean is dispatched as parsed, without normalize.
                    result = survivorInfo.getResultCode();
                    this.callback.dispatch(cmd, result, 0, survivorInfo);
                } catch (JSONException e) {
                    // Failure is flagged by arg2 -1, with the raw text appended to a fixed message
                    // prefix.
                    this.callback.dispatch(cmd, result, -1, "测速失败：" + text);
                    e.printStackTrace();
                }
                break;

            case 14:
                this.callback.dispatch(cmd, 0, 0, null);
                break;

            case 46:
                this.callback.dispatch(cmd, byteAt(obj, 8), 0, null);
                break;

            case -87:
                String str = null;
                try {
                    str = new String(value, "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    json = new JSONObject(str);
                    if (!hasKey(json, "param"))
                        return;
                    JSONObject regionParam = (JSONObject) json.get("param");
                    json = new JSONObject(regionParam.toString());
                    // str is reused: it held the decoded text and now holds regionNo, defaulting
                    // to 999999.
                    str = "999999";
                    if (hasKey(json, "regionNo"))
                        str = json.getString("regionNo");
                    String ver = "Ver1.0";
                    if (hasKey(json, "ver"))
                        ver = json.getString("ver");
                    String macAddress = "";
                    if (hasKey(json, "mac"))
                        macAddress = json.getString("mac");
                    info = new SpeedModuleParser.SpeedModuleInfo(ver, str, macAddress);
                    // An empty or non-numeric regionNo gives result 0; "000123" gives 123.
                    if ((str == null) || ("".equals(str)) || (!isNumeric(str))) {
                        result = 0;
                    } else {
                        result = Integer.parseInt(str);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    result = 0;
                }
                // On a JSON error info is still null here, so the dispatch is (cmd, 0, 0, null).
                this.callback.dispatch(cmd, result, 0, info);
                break;

            default:
                this.callback.dispatch(cmd, 0, 0, null);
                break;
        }
    }
}
