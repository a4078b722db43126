/*
 * Handles frames for the device that SeedTestProtocol pairs with code 6 under protocol class 5. It
 * cuts the payload out of each frame as the other M2p handlers do and dispatches once per frame,
 * but its result command 12 reports failures as arg1 5 with an error string, -88 carries no result
 * bean, and hasKey logs each missing key as a warning. Commands without a case here, such as 14 or
 * -79, fall to the default zero-argument dispatch.
 */
package app.protocol.m2pbox;

import android.annotation.SuppressLint;

import app.net.diag.SpeedModuleParser;
import com.ralvivan.support.util.SenterLog;
import app.protocol.ProtocolCallback;
import app.protocol.seedtest.SeedTestProtocol;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.support.util.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class M2pGuizhouProtocol extends SeedTestProtocol {

    public static final String TAG = "ProtocolM2pBox_FFGuizhou";

    public M2pGuizhouProtocol(ProtocolCallback callback) {
        super(callback);
    }

    /**
     * LongLogTag is suppressed because TAG is 24 characters, over the 23-character limit Android
     * lint applies to log tags.
     */
    @SuppressLint("LongLogTag")
    public boolean hasKey(JSONObject m , String str) {
        boolean b = true;
        if (!m.has(str)) {
            b = false;
            SenterLog.warn(TAG, "未找到key=" + str);
        }
        return b;
    }

    /**
     * Returns 0 for a null array or an out-of-range index, so short frames dispatch 0 instead of
     * throwing.
     */
    private static byte byteAt(byte[] data, int index) {
        return (data != null && index >= 0 && index < data.length) ? data[index] : 0;
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onNotify(int command, int length, int arg, Object data) {
        SpeedTestResultBean response;
        byte[] obj = (byte[]) data;
        JSONObject json;
        short payloadLen;

        byte[] m = new byte[0];
        // Example: length 16 yields a 4-byte payload taken from frame indices 8 to 11; otherwise m
        // stays empty.
        if (length > 12 && obj != null && length <= obj.length) {
            payloadLen = 8;
            byte message[] = new byte[length - payloadLen - 4];
            System.arraycopy(obj, payloadLen, message, 0, message.length);
            m = message;
        }

        switch ((byte) command) {

            case -63:
                this.callback.dispatch(command, 0, 0, null);
                break;
            case -88:
                // Unlike M2pBoxProtocol, -88 here passes only frame byte 8 and no result bean.
                this.callback.dispatch(command, byteAt(obj, 8), 0, null);
                break;

            case 12:
                // Decodes with the platform default charset, unlike the GB2312 region case below.
                String text = new String(m);
                json = null;
                try {
                    json = new JSONObject(text);
                    if (hasKey(json, "param")) {
                        json = json.getJSONObject("param");
                        SenterLog.debug(TAG, "temp == " + json.toString());
                        response = JsonUtils.fromJson
                                (json.toString(), SpeedTestResultBean.class);
                        SenterLog.debug(TAG, "收到的param == " + response.toString());
                        arg = response.getResultCode();
                        // An empty resultData counts as failure: arg1 becomes 5 and the raw text
                        // replaces the bean; a null resultData still sends the bean.
                        if (!"".equals(response.getResultData()))
                            this.callback.dispatch(command, arg, 0, response);
                        else {
                            this.callback.dispatch(command, 5, 0, "json err:" + text);
                        }
                        return;
                    }
                } catch (JSONException e) {
                    // A malformed payload is reported with arg1 5 and the raw text, so the
                    // receiver still gets a reply.
                    this.callback.dispatch(command, 5, 0, "json err:" + text);
                    e.printStackTrace();
                }
                // Reached only when param is missing or after the catch; the missing-param path
                // dispatches nothing.
                break;

            case 0x3E:
                this.callback.dispatch(command, byteAt(obj, 8), byteAt(obj, 9), null);
                break;

            case -90:
                this.callback.dispatch(command, byteAt(obj, 8), 0, null);
                break;

            case -87:
                JSONObject regionJson;
                SpeedModuleParser.SpeedModuleInfo moduleInfo = null;
                String str = null;
                try {
                    // Region info uses GB2312; if decoding fails, str stays null and the
                    // JSONObject constructor below receives null.
                    str = new String(m, "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    regionJson = new JSONObject(str);
                    // A missing param ends the call without any dispatch.
                    if (!hasKey(regionJson, "param")) {
                        return;
                    }
                    JSONObject regionParam = regionJson.getJSONObject("param");
                    regionJson = new JSONObject(regionParam.toString());
                    String regionNo = "999999";
                    if (hasKey(regionJson, "regionNo"))
                        regionNo = regionJson.getString("regionNo");
                    String ver = "Ver1.0";
                    if (hasKey(regionJson, "ver"))
                        ver = regionJson.getString("ver");
                    String macAddress = "";
                    if (hasKey(regionJson, "mac")) {
                        macAddress = regionJson.getString("mac");
                    }
                    moduleInfo = new SpeedModuleParser.SpeedModuleInfo(ver, regionNo, macAddress);

                    // regionNo is expected to be all digits here. Any other non-empty value is
                    // reported as arg 0.
                    if (regionNo != null && !"".equals(regionNo)) {
                        try {
                            arg = Integer.parseInt(regionNo);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            arg = 0;
                        }
                    } else {
                        arg = 0;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    arg = 0;
                }
                // A JSON error is thrown before moduleInfo is built, so that path dispatches arg 0
                // with null data.
                this.callback.dispatch(command, arg, 0, moduleInfo);
                break;

            case 46:
                this.callback.dispatch(command, byteAt(obj, 8), 0, null);
                break;

            default:
                this.callback.dispatch(command, 0, 0, null);
                break;
        }
    }
}
