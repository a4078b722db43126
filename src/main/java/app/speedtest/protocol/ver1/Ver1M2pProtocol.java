/*
 * Decodes version-1 notifications for M2p devices and dispatches them through the callback
 * inherited from SeedTestProtocol. A payload is extracted only when resultCode is above 12.
 * Command -91 pulls "reply" out of "param". Command 12 adapts the parsed bean with adaptResult
 * before dispatch, and -87 decodes GB2312 JSON into SpeedModuleInfo. Command -88 dispatches a
 * fixed "stop" bean, and the others forward header bytes or nothing.
 */
package app.speedtest.protocol.ver1;

import app.net.JsonHelper;
import app.net.diag.SpeedModuleParser;
import app.protocol.ProtocolCallback;
import app.protocol.seedtest.SeedTestProtocol;
import com.google.gson.JsonObject;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.support.util.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class Ver1M2pProtocol extends SeedTestProtocol {


    public static final String TAG = "ProtocolVer1_M2p";

    public Ver1M2pProtocol(ProtocolCallback callback) {
        super(callback);
    }


    @Override
    public void onNotify(int command, int resultCode, int packId, Object result) {
        byte[] resultData = new byte[resultCode];

        byte[] originData = (byte[]) result;
        // 获取实际数据
        byte[] actualData = null;
        if (resultCode > 12 && originData != null && resultCode <= originData.length) {
            // 去掉8字节帧头和4字节帧尾
            int dataLength = resultCode - 8 - 4;
            actualData = new byte[dataLength];
            System.arraycopy(originData, 8, actualData, 0, dataLength);
        }
        switch ((byte) command) {
            case -91://终端消息回复
                // reply stays an empty string when parsing fails or "param" or "reply" is missing,
                // and it is dispatched in every case.
                String reply = "";
                String str转码原始数据 = null;
                try {
                    str转码原始数据 = new String(actualData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject jsonObject = new JSONObject(str转码原始数据);
                    if (JsonHelper.hasKey(jsonObject, "param")) {
                        jsonObject = jsonObject.getJSONObject("param");
                        if (JsonHelper.hasKey(jsonObject, "reply")) {
                            reply = jsonObject.getString("reply");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.dispatch(command, 0, 0, reply);
                break;
            case 12://主动上报
                String str转码原始数据2 = null;
                try {
                    str转码原始数据2 = new String(actualData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                try {

                    SpeedTestResultBean mModel11 = null;

                    JSONObject jsonObject = new JSONObject(str转码原始数据2);
                    // A report without "param" returns with no dispatch.
                    if (JsonHelper.hasKey(jsonObject, "param")) {
                        JSONObject cc=jsonObject.getJSONObject("param");
                        mModel11 = JsonUtils.fromJson(cc.toString(),SpeedTestResultBean.class);

                        //重新封装结果
                        SpeedTestResultBean reDoResultBean = mModel11.adaptResult(mModel11);

                        // The result code comes from the adapted bean.
                        int resultCode11 = reDoResultBean.getResultCode();
                        callback.dispatch(command, resultCode11, 0, reDoResultBean);
                    }else{
                        return;
                    }

                } catch (JSONException e) {
                    // Unlike SpeedTestVer1M2pProtocol, invalid JSON here is only printed and
                    // nothing is dispatched.
                    e.printStackTrace();
                }

                break;

            case -87://获取厂商信息
                String str转码原始数据3 = null;
                try {
                    // Vendor info is decoded as GB2312, while the other payloads here use UTF-8.
                    str转码原始数据3 = new String(actualData, "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                SpeedModuleParser.SpeedModuleInfo module = null;
                int resultCode2 = 0;
                try {
                    JSONObject jsonObject = new JSONObject(str转码原始数据3);
                    if (JsonHelper.hasKey(jsonObject, "param")) {
                        jsonObject = jsonObject.getJSONObject("param");

                    // The "param" object is copied by re-parsing its text, and the defaults below
                    // are then read from that copy.
                    JSONObject  jsonObject2 = new JSONObject(jsonObject.toString());

                    // These defaults apply to any missing key. regionNo 999999 becomes the result
                    // code, and a non-numeric regionNo is caught below and leaves result code 0.
                    String regionNo = "999999";
                    String ver = "Ver1.0";
                    String mac = "";

                    if (JsonHelper.hasKey(jsonObject2, "regionNo")) {
                        regionNo = jsonObject2.getString("regionNo");
                    }
                    if (JsonHelper.hasKey(jsonObject2, "ver")) {
                        ver = jsonObject2.getString("ver");
                    }
                    if (JsonHelper.hasKey(jsonObject2, "mac")) {
                        mac = jsonObject2.getString("mac");
                    }

                    module = new SpeedModuleParser.SpeedModuleInfo(ver, regionNo, mac);

                    if (regionNo != null && !"".equals(regionNo))
                        resultCode2 = Integer.parseInt(regionNo);
                    }else{
                        // A payload without "param" returns here with no dispatch.
                        return;
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
                // This is dispatched even after a caught exception; module is then null if the
                // failure came before it was built.
                callback.dispatch(command, resultCode2, 0, module);
                break;
            case -90:
            case 46:
                // The first byte after the 8-byte header is the result code.
                callback.dispatch(command, originData[8], 0, null);
                break;
            case -88://取消测试
                JsonObject jsonBuilder = new JsonObject();
                jsonBuilder.addProperty("speedTestResult", "stop");
                // Builds {"speedTestResult":"stop"} and deserializes it into a bean; the first
                // payload byte becomes the result code.
                SpeedTestResultBean speedTestResultBean = JsonUtils.fromJson(jsonBuilder.toString(), SpeedTestResultBean.class);
                callback.dispatch(command, originData[8], 0, speedTestResultBean);
                break;

            case 62:
                // The first payload byte goes out as the result code and the second in the packId
                // slot.
                callback.dispatch(command, originData[8], originData[9], null);
                break;
            case -63://启动测速
            case 14:
                callback.dispatch(command, 0, 0,null);
                break;
            default:
                // The default passes command unchanged, with no narrowing to a byte.
                callback.dispatch(command, 0, 0, null);
                break;
        }

    }

}
