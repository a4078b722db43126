/*
 * Turns device notification frames into callback dispatches. It takes resultCode as the frame
 * length, strips the 8-byte header and 4-byte trailer, and switches on the command's low byte. It
 * then forwards a status code and an optional payload to listener. Payload commands decode UTF-8
 * JSON, unwrapped from "param" when present, into a result bean, module info or raw text. Command
 * -91 rebuilds content split over several notifications, using expectedPackNo and str转码原始数据 kept
 * between calls. Its packets must arrive in order, starting with packNo 1.
 */
package app.speedtest.protocol.seed;

import app.net.JsonHelper;
import com.ralvivan.support.util.SenterLog;
import app.net.diag.SpeedModuleParser;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;
import com.google.gson.JsonObject;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.support.util.CommandDispatcher;
import com.ralvivan.support.util.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拨测测速协议
 */
public class SeedSpeedTestProtocol implements ProtocolListener {

    public static final String TAG = "ProtocolSeedTest";

    // 分包数据中期望收到的下一个包序号
    public int expectedPackNo = 0;
    // 已拼接的分包内容
    public String str转码原始数据 = null;


    @Override
    public void setCallback(ProtocolCallback callback) {
        // Every branch dispatches through listener.
        this.listener = callback;
    }

    /**
     * onNotify reads this field on every call, so a callback installed through setCallback takes
     * effect from the next notification.
     */
    public ProtocolCallback listener;

    public SeedSpeedTestProtocol(ProtocolCallback callback) {
        this.listener = callback;
    }

    @Override
    public void onNotify(int command, int resultCode, int packId, Object result) {
        byte[] originData = (byte[]) result;
        SenterLog.verbose(TAG, "onNotify---------------->" + CommandDispatcher.ByteUtils.bytesToHex(originData));

        byte[] actualData = null;
        // resultCode is the total frame length and must fit inside the array. For example,
        // resultCode 20 copies the 8 payload bytes at offsets 8 to 15. resultCode 12 gives an
        // empty array, not null.
        if (resultCode >= 12 && originData != null && resultCode <= originData.length) {
            // 去掉8字节帧头和4字节帧尾
            int dataLength = resultCode - 8 - 4;
            actualData = new byte[dataLength];
            System.arraycopy(originData, 8, actualData, 0, dataLength);
        }

        // 除了0xE1外，其他的指令都不应该出现0长度的情况
        if (actualData == null && (byte) command != -31) {
            return;
        }

        String rawData = null;
        // Casting to byte makes values above 127 match as negatives; for example, 0xC1 matches
        // case -63.
        switch ((byte) command) {
            case -95:
                // Offset 9 is the second byte after the header; it is passed on as the result
                // code.
                listener.dispatch(command, originData[9], 0, null);
                break;
            case -63://启动测速
                if (originData.length < 7) {
                    break;
                }
                listener.dispatch(command, 0, 0, null);
                break;
            case -31:
                listener.dispatch(-31, 0, 0, null);
                break;
            case -77:
                listener.dispatch(command, originData[9], 0, null);
                break;
            case -79:
                try {
                    rawData = new String(actualData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                int resultData = 0;
                // resultData becomes 1 only when payload byte 12 is ASCII '0' (0x30); a shorter
                // payload or any other byte leaves it 0.
                if (actualData.length > 12 && actualData[12] == (byte) 0x30) {
                    resultData = 1;
                }

                listener.dispatch(-79, resultData, 0, rawData);
                break;
            case 46:
                listener.dispatch(command, originData[8], 0, null);
                break;
            case 12://测试结果上报
                try {
                    rawData = new String(actualData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                try {
                    SpeedTestResultBean modelByJSON = null;
                    JSONObject jsonObject = new JSONObject(rawData);
                    // The "param" wrapper is optional; either way the bean is built from the
                    // object that holds the fields.
                    if (JsonHelper.hasKey(jsonObject, "param")) {
                        modelByJSON = JsonUtils.fromJson(jsonObject.getJSONObject("param").toString(), SpeedTestResultBean.class);
                        SenterLog.info(TAG, modelByJSON.toString());
                    } else {
                        modelByJSON = JsonUtils.fromJson(jsonObject.toString(), SpeedTestResultBean.class);
                        SenterLog.info(TAG, modelByJSON.toString());
                    }
                    //重新封装结果
                    SpeedTestResultBean reDoResultBean = modelByJSON.adaptResult(modelByJSON);

                    int resultCode11 = reDoResultBean.getResultCode();

                    listener.dispatch(command, resultCode11, 0, reDoResultBean);

                } catch (JSONException e) {
                    // Invalid JSON is reported with result code 5 and the raw text after a fixed
                    // prefix.
                    listener.dispatch(command, 5, 0, "测速失败：" + rawData);
                    e.printStackTrace();
                }
                break;
            case -87://获取设备厂商模块信息
                try {
                    rawData = new String(actualData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                SpeedModuleParser.SpeedModuleInfo module = null;
                JSONObject jsonObject = null;
                int resultCode2 = 0;
                try {
                    JSONObject jsonObjectTmp = new JSONObject(rawData);
                    JSONObject paramJSONObj = null;
                    if (JsonHelper.hasKey(jsonObjectTmp, "param")) {
                        paramJSONObj = jsonObjectTmp.getJSONObject("param");
                        jsonObject = new JSONObject(paramJSONObj.toString());
                    } else {
                        jsonObject = jsonObjectTmp;
                    }
                    // When regionNo is absent, 999999 becomes the dispatched result code. A
                    // non-numeric regionNo is caught below and leaves the result code 0.
                    String regionNo = "999999";
                    if (JsonHelper.hasKey(jsonObject, "regionNo")) {
                        regionNo = jsonObject.getString("regionNo");
                    }
                    if (JsonHelper.hasKey(jsonObject, "ver")) {
                        String ver = jsonObject.getString("ver");
                    }
                    if (JsonHelper.hasKey(jsonObject, "mac")) {
                        String mac = jsonObject.getString("mac");
                    }
                    if (JsonHelper.hasKey(jsonObject, "apSsid")) {
                        String apSsid = jsonObject.getString("apSsid");
                    }
                    if (JsonHelper.hasKey(jsonObject, "apPassword")) {
                        String apPassword = jsonObject.getString("apPassword");
                    }
                    module = new SpeedModuleParser.SpeedModuleInfo(jsonObject);

                    if (regionNo != null && !"".equals(regionNo)) {
                        resultCode2 = Integer.parseInt(regionNo);
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
                listener.dispatch(command, resultCode2, 0, module);
                break;
            case -88://主动取消测试
                // Builds {"speedTestResult":"stop"} and deserializes it into a bean; the first
                // payload byte becomes the result code.
                JsonObject jsonBuilder = new JsonObject();
                jsonBuilder.addProperty("speedTestResult", "stop");
                SpeedTestResultBean speedTestResultBean = JsonUtils.fromJson(jsonBuilder.toString(), SpeedTestResultBean.class);
                listener.dispatch(command, originData[8], 0, speedTestResultBean);
                break;
            case -91://分包协议数据
                try {
                    rawData = new String(actualData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                SenterLog.error(TAG, "收到的原始数据：" + rawData);
                try {
                    // JSON without "param" falls through with no dispatch.
                    jsonObject = new JSONObject(rawData);
                    if (JsonHelper.hasKey(jsonObject, "param")) {
                        jsonObject = jsonObject.getJSONObject("param");

                        if (JsonHelper.hasKey(jsonObject, "packTotal") && JsonHelper.hasKey(jsonObject, "packNo") && JsonHelper.hasKey(jsonObject, "content")) {//数据按要求的协议格式组装
                            int packTotal = jsonObject.getInt("packTotal");
                            int packNo = jsonObject.getInt("packNo");
                            // Packet 1 always restarts the buffer, so any unfinished earlier
                            // sequence is discarded.
                            if (packNo == 1) {
                                str转码原始数据 = "";
                                expectedPackNo = 1;
                            }
                            // Suppose packets 1 and 2 of 3 have arrived, so expectedPackNo is 3.
                            // Packet 4, or a repeated packet 2, dispatches -27 and leaves the
                            // buffer unchanged until the next packet 1.
                            if (packNo > packTotal || packNo != expectedPackNo) {
                                listener.dispatch(-27, 0, 0, null);
                                break;
                            }
                            str转码原始数据 = str转码原始数据 + jsonObject.getString("content");

                            // For packTotal 3, packets 1 and 2 raise expectedPackNo to 2 and then
                            // 3. Packet 3 then dispatches the three contents joined in order.
                            if (packTotal == packNo)
                                listener.dispatch(command, 0, 0, str转码原始数据);
                            else
                                expectedPackNo++;

                        } else {//不按要求的格式组装
                            listener.dispatch(command, 0, 0, "未按要求协议格式组装" + jsonObject.toString());
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case -90:
                listener.dispatch(command, originData[8], 0, null);
                break;
            case 62:
                // The first payload byte goes out as the result code and the second in the packId
                // slot.
                listener.dispatch(command, originData[8], originData[9], null);
                break;
            case 91:
                try {
                    rawData = new String(actualData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                listener.dispatch(91, 0, 0, rawData);
                break;
            default:
                // Only this branch narrows the dispatched command to its low byte; every other
                // branch passes command or a literal unchanged.
                listener.dispatch((byte) command, 0, 0, null);
                break;
        }

    }

    @Override
    public Object decode(byte[] data) {
        return null;
    }


}
