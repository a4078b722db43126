/*
 * Parses notifications from the speed-test module and forwards them through the inherited
 * callback. onNotify treats bytes 8 up to commandLength-4 of commandData as the payload and
 * switches on the low byte of commandId. Text commands are decoded and read as JSON with a "param"
 * object. Their fields become a reply string, a SpeedModuleInfo or a normalized
 * SpeedTestResultBean, which is dispatched with commandId and up to two ints. Other commands pass
 * their leading payload bytes, or zeros, straight through.
 */
package app.speedtest.protocol.ver1;

import com.ralvivan.support.util.SenterLog;
import app.net.diag.SpeedModuleParser;
import app.protocol.ProtocolCallback;
import app.protocol.seedtest.SeedTestProtocol;

import com.google.gson.JsonObject;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.support.util.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浙江项目:
 * 测速模块报文的解析。
 */

public class ZhejiangProtocol extends SeedTestProtocol {

    public static final String TAG = "ProtocolM2pFFZhejiang";

    /**
     * 构造方法实现协议分发回调
     * @param callback
     */
    public ZhejiangProtocol(ProtocolCallback callback) {
        super(callback);
    }


    /**
     * Logs each missing key at debug level, which records which field a message lacked.
     */
    public boolean hasKey(JSONObject paramJson, String key) {
        boolean hasKey = paramJson.has(key);
        if (!hasKey) {
            String msg = "未找到key=" + key;
            SenterLog.debug(TAG, msg);
        }
        return hasKey;
    }

    @Override
    public void onNotify(int commandId, int commandLength, int commandVariant, Object commandData) {
        SpeedTestResultBean resultBean;
        byte[] commandData2 = new byte[commandLength];
        // commandData must be a byte[], or the cast throws ClassCastException.
        commandData2 = (byte[]) commandData;
        byte[] paramBuff = null;
        // Skips the first 8 bytes and the last 4. Example: with commandLength 20, the payload is
        // bytes 8-15. The text cases need commandLength above 12, so that paramBuff is set.
        if (commandLength > 8 + 4) {
            paramBuff = new byte[commandLength - 8 - 4];
            System.arraycopy(commandData2, 8, paramBuff, 0, paramBuff.length);
        }

        String data = "";
        // Only the low 8 bits are compared, so for example commandId 0x1A5 takes the 0xA5 case.
        switch ((byte) commandId) {

            case (byte) 0xA5: // 0xA5 取reply字段

                try {
                    data = new String(paramBuff, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                    data = null;
                }
                String reply = "";
                try {
                    JSONObject obj012C = new JSONObject(data);
                    if (hasKey(obj012C, "param")) {

                        JSONObject paramsJson = obj012C.getJSONObject("param");

                        if (hasKey(paramsJson, "reply")) {
                            reply = paramsJson.getString("reply");
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This dispatches even when parsing failed or the key is missing, with reply left
                // as "".
                callback.dispatch(commandId, 0, 0, reply);

                break;
            case (byte) 0xA6:
                // commandData2[8] is a signed byte widened to int, so 0xFF arrives as -1.
                callback.dispatch(commandId, commandData2[8], 0, null);
                break;
            case (byte) 0xA8: // 0xA8 测速停止
                JsonObject jb = new JsonObject();
                jb.addProperty("speedTestResult", "stop");
                // Builds a bean that only marks the test as stopped, by way of a JSON round trip.
                resultBean = JsonUtils.fromJson(jb.toString(), SpeedTestResultBean.class);
                callback.dispatch(commandId, commandData2[8], 0, resultBean);
                break;
            case (byte) 0xA9: // 0xA9获取地区id和版本号
                try {
                    data = new String(paramBuff, "GB2312");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                    data = null;
                }
                String vers;
                String mac;
                String regionNo;
                int num;
                SpeedModuleParser.SpeedModuleInfo speedModuleInfo = null;
                try {
                    JSONObject obj012B = new JSONObject(data);
                    if (!hasKey(obj012B, "param")) {
                        // Without "param", nothing is dispatched for this message.
                        return;
                    }
                    JSONObject param = obj012B.getJSONObject("param");
                    JSONObject paramJson = new JSONObject(param.toString());
                    //    取regionNo：字符串，地区编号。
                    if (hasKey(paramJson, "regionNo")) {

                        regionNo = paramJson.getString("regionNo");

                    } else {

                        // With the default "999999", num below becomes 999999.
                        regionNo = "999999";
                    }
                    //    取vers：字符串，测速模块的版本号。
                    if (hasKey(paramJson, "ver")) {
                        vers = paramJson.getString("ver");
                    } else {
                        vers = "Ver1.0";
                    }
                    //    取mac：字符串，测速模块网卡mac地址。
                    if (hasKey(paramJson, "mac")) {
                        mac = paramJson.getString("mac");
                    } else {
                        mac = "";
                    }

                    speedModuleInfo = new SpeedModuleParser.SpeedModuleInfo(vers, regionNo, mac);
                    // A regionNo that is not a decimal int, such as "A1", is caught below and
                    // dispatches num 0.
                    if (regionNo == null || "".equals(regionNo)) {

                        num = 0;
                    } else {

                        num = Integer.parseInt(regionNo);
                    }

                } catch (JSONException | NumberFormatException e) {
                    // A JSON or region number error dispatches num 0, with speedModuleInfo still
                    // null if parsing stopped before it was built.
                    e.printStackTrace();
                    num = 0;
                }
                // This runs after success or a caught error, so 0xA9 is dispatched in both cases.
                callback.dispatch(commandId, num, 0, speedModuleInfo);


                break;
            case (byte) 0xC1:
                callback.dispatch(commandId, 0, 0, null);
                break;
            case (byte) 0x0C:

                try {
                    data = new String(paramBuff, "UTF-8");
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                    data = null;
                }

                String zjResult;
                int testState;
                SpeedTestResultBean sbs;
                try {

                    JSONObject obj012Aori = new JSONObject(data);
                    if (hasKey(obj012Aori, "param")) {

                        JSONObject paramsJson = obj012Aori.getJSONObject("param");
                        final JSONObject paramJson = new JSONObject(
                                paramsJson.toString());

                        SenterLog.debug(TAG, "rev  data--》" + data);

                        if (!hasKey(paramJson, "teststate")) {
                            // A missing teststate ends the case without any dispatch, as does a
                            // missing "param".
                            break;
                        }
                        // A non-numeric teststate throws JSONException and ends in the error
                        // dispatch with 5.
                        testState = paramJson.getInt("teststate");

                        if (hasKey(paramJson, "zjresult")) {

                            zjResult = paramJson.getString("zjresult");
                            // Only teststate and zjresult go into the bean, so any other fields in
                            // param are left out.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("teststate", testState);
                            jsonObject.put("zjresult", zjResult);
                            final SpeedTestResultBean resultBeans = JsonUtils.fromJson(
                                    jsonObject.toString(),
                                    SpeedTestResultBean.class);
                            sbs = resultBeans.normalize(resultBeans);
                            callback.dispatch(commandId, testState,
                                    0, sbs);
                        } else {

                            // Without zjresult, the whole param object is mapped onto the bean
                            // instead.
                            sbs = JsonUtils.fromJson(paramsJson.toString(),
                                    SpeedTestResultBean.class);

                            sbs = sbs.normalize(sbs);

                            SenterLog.debug(TAG, "rev err json data--》" + data);

                            callback.dispatch(commandId, testState,
                                    0, sbs);

                        }
                    }
                } catch (JSONException e) {
                    // The raw text is passed on so that the caller can see what failed to parse.
                    callback.dispatch(commandId, 5, 0, "json err:" + data);
                    e.printStackTrace();
                }
                break;
            case (byte) 0x0E:
                callback.dispatch(commandId, 0, 0, null);
                break;
            case (byte) 0x2E:
                callback.dispatch(commandId, commandData2[8], 0, null);
                break;
            case (byte) 0x3E: // 0x3E 两个状态字节
                // Payload bytes 8 and 9 go out as the two ints, each sign-extended like the
                // single-byte cases.
                callback.dispatch(commandId, commandData2[8], commandData2[9], null);
                break;
            default:
                // Unknown commands dispatch with zeros and null, the same as 0xC1 and 0x0E.
                callback.dispatch(commandId, 0, 0, null);
                break;
        }
    }
}
