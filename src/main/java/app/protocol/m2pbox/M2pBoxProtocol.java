/*
 * Handles frames for the default M2p box once SeedTestProtocol has chosen it. onNotify cuts the
 * JSON payload out of each frame, switches on the command byte and makes one dispatch call per
 * frame to the inherited callback. Simple commands pass frame bytes 8 and 9 as integers, while
 * -79, -87 and 12 parse the payload as JSON and pass a parsed object. A frame whose JSON lacks a
 * "param" object is dropped without any dispatch.
 */
package app.protocol.m2pbox;

import app.net.diag.SpeedModuleParser;
import app.protocol.ProtocolCallback;
import app.protocol.seedtest.SeedTestProtocol;
import com.google.gson.JsonObject;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.support.util.CommandDispatcher;
import com.ralvivan.support.util.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class M2pBoxProtocol extends SeedTestProtocol {

    public static final String TAG = "ProtocoM2pBox";

    public M2pBoxProtocol(ProtocolCallback callback) {
        super(callback);
    }

    /**
     * Returns true when every char is a digit, scanning from the end; an empty string also returns
     * true, so callers test for empty first.
     */
    public boolean isNumeric(String str) {
        for (int i = str.length(); --i >= 0; ) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Gives the same result as m.has(key); every optional field lookup below goes through it.
     */
    public boolean hasKey(JSONObject m, String key) {
        boolean b = true;
        if (!m.has(key)) {
            b = false;
        }
        return b;
    }

    /**
     * Bounds-checked read: returns 0 instead of throwing for a null array or an index past the
     * end, so a short frame yields 0 arguments.
     */
    private static byte byteAt(byte[] data, int index) {
        return (data != null && index >= 0 && index < data.length) ? data[index] : 0;
    }

    @Override
    public void onNotify(int command, int length, int arg, Object data) {
        SpeedTestResultBean response;
        byte[] obj = (byte[]) data;
        JSONObject json;
        short payloadLen;
        Object moduleInfo = null;

        String m = null;
        byte[] message = new byte[0];

        // Payload sits between the 8-byte header and the 4-byte CRC/footer
        if (length > 12 && obj != null && length <= obj.length) {
            payloadLen = 8;
            // Worked example: length 20 gives a 20 - 8 - 4 = 8 byte payload copied from indices 8
            // to 15; a length of 12 or less, or one longer than the array, leaves message empty.
            message = new byte[length - payloadLen - 4];
            System.arraycopy(obj, payloadLen, message, 0, message.length);
        }

        // The cast keeps only the low 8 bits, so a value such as 169 matches case -87; most cases
        // still dispatch the original command value.
        switch ((byte) command) {

            case -90:
                this.callback.dispatch(command, byteAt(obj, 8), 0, null);
                break;

            case -79:
                try {
                    m = new String(message, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Byte 12 of the payload, not of the frame, is tested: 48 maps to 1, and any other
                // value, including 0 from a short payload, maps to 0.
                int detectionError = byteAt(message, 12);
                if (detectionError == 48)
                    detectionError = 1;
                else
                    detectionError = 0;

                JSONObject detectParam = null;
                try {
                    json = new JSONObject(m);
                    // Without a param object, or after a JSON parse error, nothing is dispatched
                    // for this frame.
                    if (!hasKey(json, "param"))
                        return;
                    detectParam = json.getJSONObject("param");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (detectParam == null)
                    return;
                // Passes the literal -79 rather than command, and the param object as JSON text.
                this.callback.dispatch(-79, detectionError, 0, detectParam.toString());
                break;

            case -77:
                // Unlike the other single-byte cases, this one reads frame byte 9.
                this.callback.dispatch(command, byteAt(obj, 9), 0, null);
                break;

            case 14:
            case -63:
                this.callback.dispatch(command, 0, 0, null);
                break;

            case 43:
                this.callback.dispatch(command, byteAt(obj, 8), 0, null);
                break;

            case 46:
                this.callback.dispatch(command, byteAt(obj, 8), 0, null);
                break;

            case 0x3E:
                this.callback.dispatch(command, byteAt(obj, 8), byteAt(obj, 9), null);
                break;

            case -88:
                // Builds a SpeedTestResultBean through Gson from {"speedTestResult":"stop"}, so
                // the receiver gets a result object rather than null.
                JsonObject builder = new JsonObject();
                builder.addProperty("speedTestResult", "stop");
                response = JsonUtils.fromJson(builder.toString(), SpeedTestResultBean.class);
                this.callback.dispatch(command, byteAt(obj, 8), 0, response);
                break;

            case -87:
                try {
                    // Region info is decoded as GB2312, while the result and -79 payloads are
                    // decoded as UTF-8.
                    m = new String(message, "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject regionJson = new JSONObject(m);
                    if (!hasKey(regionJson, "param"))
                        return;
                    JSONObject regionParam = (JSONObject) regionJson.get("param");
                    regionJson = new JSONObject(regionParam.toString());

                    // Missing fields fall back to defaults: regionNo 999999, ver Ver1.0, mac
                    // empty.
                    String str = "999999";
                    if (hasKey(regionJson, "regionNo")) {
                        str = regionJson.getString("regionNo");
                    }

                    String ver = "Ver1.0";
                    if (hasKey(regionJson, "ver")) {
                        ver = regionJson.getString("ver");
                    }

                    String macAddress = "";
                    if (hasKey(regionJson, "mac")) {
                        macAddress = regionJson.getString("mac");
                    }

                    moduleInfo = new SpeedModuleParser.SpeedModuleInfo(ver, str, macAddress);

                    // arg carries the region number as an int: "520100" gives 520100, "52A" gives
                    // 0, and a missing regionNo gives 999999.
                    if ((str == null) || ("".equals(str)) || (!isNumeric(str))) {
                        arg = 0;
                    } else {
                        arg = Integer.parseInt(str);
                    }
                } catch (JSONException e) {
                    // A JSON error is thrown before moduleInfo is built, so this path dispatches
                    // (command, 0, 0, null).
                    e.printStackTrace();
                    arg = 0;
                }
                this.callback.dispatch(command, arg, 0, moduleInfo);
                break;

            case 12:
                try {
                    m = new String(message, "UTF-8");
                    moduleInfo = m;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    json = new JSONObject(m);
                    // Only a param object leads to a dispatch; the bean is normalized first and
                    // its result code becomes arg1.
                    if (hasKey(json, "param")) {
                        json = json.getJSONObject("param");
                        response = JsonUtils.fromJson(json.toString(), SpeedTestResultBean.class);
                        SpeedTestResultBean info = response.normalize(response);
                        arg = info.getResultCode();
                        this.callback.dispatch(command, arg, 0, info);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            default:
                // Commands without their own case dispatch with zero arguments and no data.
                this.callback.dispatch(command, 0, 0, null);
                break;
        }
    }
}
