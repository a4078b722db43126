/*
 * Decodes version-1 notifications for M2p devices and dispatches them through the callback
 * inherited from SeedTestProtocol. A payload is extracted only when resultCode is above 12.
 * Command 12 parses a result bean from "param", and -87 decodes GB2312 JSON into SpeedModuleInfo.
 * The other commands forward a header byte or nothing. Reports or vendor info without "param"
 * return with no dispatch.
 */
package app.speedtest.protocol.ver1;

import com.ralvivan.support.util.SenterLog;
import app.net.diag.SpeedModuleParser;
import app.protocol.ProtocolCallback;
import app.protocol.seedtest.SeedTestProtocol;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.support.util.JsonUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * M2p版本对ver1版本的解析
 */
public class SpeedTestVer1M2pProtocol extends SeedTestProtocol {

    public static final String TAG = "ProtocolSpeedTestVer1_M2p";

    public SpeedTestVer1M2pProtocol(ProtocolCallback callback) {
        super(callback);
    }


    /**
     * 判断是是否包含某个key
     *
     * @param object 解析的json
     * @param key    key
     * @return 是否存在
     */
    public boolean hasKey(JSONObject object, String key) {
        // Works like JSONObject.has, but also logs each missing key at debug level.
        boolean exists = object.has(key);
        if (!exists) {
            SenterLog.debug(TAG, "未找到key=" + key);
        }
        return exists;
    }


    @Override
    public void onNotify(int command, int resultCode, int packId, Object result) {
        byte[] resultData = new byte[resultCode];

        byte[] originData = (byte[]) result;
        // 获取实际数据
        byte[] actualData = null;
        // The test is strictly greater than 12, so a 12-byte frame leaves actualData null instead
        // of empty.
        if (resultCode > 12 && originData != null && resultCode <= originData.length) {
            // 去掉8字节帧头和4字节帧尾
            int dataLength = resultCode - 8 - 4;
            actualData = new byte[dataLength];
            System.arraycopy(originData, 8, actualData, 0, dataLength);
        }
        switch ((byte) command) {
            case -63://启动测速
                callback.dispatch(command, 0, 0, null);
                break;
            case 14:
                callback.dispatch(command, 0, 0, null);
                break;

            case -90:
            case 46:
            case -88://取消测试
                // These three commands share one path: the first byte after the 8-byte header is
                // the result code.
                callback.dispatch(command, originData[8], 0, null);
                break;

            case 12://主动上报
                String str转码原始数据;
                try {
                    str转码原始数据 = new String(actualData, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    //解码失败时使用的默认结果
                    str转码原始数据 = "{\"param\":{\"testState\":0,\"result\":{\"downAvgSpeed\":\"937608\",\"peakSpeed\":\"942808\",\"upAvgSpeed\":\"853944\",\"upPeakSpeed\":\"872400\",\"isCompliance\":\"1\",\"id\":\"192285784\"}}}";
                }

                try {

                    SpeedTestResultBean mModel11 = null;

                    JSONObject jsonObject = new JSONObject(str转码原始数据);
                    // Without "param" the method returns with no dispatch.
                    if (hasKey(jsonObject, "param")) {
                        JSONObject cc=(JSONObject) jsonObject.get("param");
                           String ccc=cc.toString();

                        mModel11 = JsonUtils.fromJson(ccc,SpeedTestResultBean.class);
                        SenterLog.debug(TAG, "收到的param == " + mModel11.toString());
                    }else{
                        return;
                    }

                    // The bean's own result code is dispatched as is, with no adaptResult step.
                    int resultCode11 = mModel11.getResultCode();
                    callback.dispatch(command, resultCode11, 0, mModel11);
                } catch (JSONException e) {
                    // On invalid JSON, the result code and packId are both -1, and the raw text
                    // follows a fixed prefix.
                    callback.dispatch(command, -1, -1, "测速失败：" + str转码原始数据);
                    e.printStackTrace();
                }

                break;
            case -87://获取设备厂商信息
                String str转码原始数据2 = null;
                try {
                    // Vendor info is decoded as GB2312, unlike the UTF-8 used for result reports.
                    str转码原始数据2 = new String(actualData, "GB2312");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                SpeedModuleParser.SpeedModuleInfo module = null;
                int resultCode2 = 0;
                try {
                    JSONObject jsonObject = new JSONObject(str转码原始数据2);
                    if (hasKey(jsonObject,"param")) {
                        jsonObject = jsonObject.getJSONObject("param");
                        JSONObject  mobileJsonObject=new JSONObject(jsonObject.toString());

                    // These defaults apply to any missing key. regionNo 999999 becomes the result
                    // code. A non-string ver or mac value makes the String cast throw.
                    String regionNo = "999999";
                    String ver = "Ver1.0";
                    String mac = "";

                        if (hasKey(mobileJsonObject, "regionNo")) {
                            // String.valueOf accepts a numeric regionNo too; for example, 440300
                            // becomes "440300".
                            regionNo = String.valueOf(mobileJsonObject.get("regionNo"));
                        }
                        if (hasKey(mobileJsonObject, "ver")) {
                            ver = (String) mobileJsonObject.get("ver");
                        }
                        if (hasKey(mobileJsonObject, "mac")) {
                            mac = (String)mobileJsonObject.get("mac");
                        }

                    module = new SpeedModuleParser.SpeedModuleInfo(ver, regionNo, mac);

                    // The module is built before this parse, so a non-numeric regionNo still
                    // dispatches the module with result code 0.
                    if (regionNo != null && !"".equals(regionNo))
                        resultCode2 = Integer.parseInt(regionNo);
                    }else{
                        // A payload without "param" returns here with no dispatch.
                        return;
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
                callback.dispatch(command, resultCode2, 0, module);
                break;
            case 62:
                // The first payload byte goes out as the result code and the second in the packId
                // slot.
                callback.dispatch(command, originData[8], originData[9], null);
                break;
            default:
                callback.dispatch(command, 0, 0, null);
                break;
        }

    }

}
