/*
 * Drives a speed-test module over Bluetooth. Each public method turns its arguments into JSON,
 * wraps it in a command frame and sends it with a per-command timeout, while results arrive
 * asynchronously. Incoming frames flow from SpeedNotifyListener to the router given to the
 * constructor and on to SpeedMessageHandler, which reports to uiCallback. uiCallback, areaCode,
 * powerOffPending and instance are static, so the most recently constructed manager's callback
 * receives every report. areaCode is filled by the 0xA9 report and decides whether stopSpeedTest
 * sends anything.
 */
package app.net.diag;

import android.os.SystemClock;

import net.renvatec.command.CommandOrder;
import app.comm.FrameListener;
import app.bluetooth.BluetoothChannel;
import com.ralvivan.support.util.SenterLog;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;

import com.google.gson.annotations.SerializedName;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.speedtestsdk.bean.netconfig.DhcpNetConfig;
import com.ralvivan.speedtestsdk.bean.netconfig.PppoeConfig;
import com.ralvivan.speedtestsdk.bean.netconfig.StaticIpConfig;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.CommandDispatcher;
import com.ralvivan.support.util.JsonUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTestManager implements SpeedTestControl {

    private static String TAG = "SpeedManager116";
    private static SpeedTestOpenApi.UICallback uiCallback = null;
    /**
     * Stays -1 until an 0xA9 property report arrives while uiCallback is set. stopSpeedTest
     * refuses to send before then.
     */
    public static int areaCode = -1;

    /**
     * Used when starting a test and for each transparent-transfer packet. ORDER_TIMEOUT covers
     * network setup and module update, and STOP_TIMEOUT covers the stop command.
     */
    private static final int SPEED_TIMEOUT = 90000;
    private static final int ORDER_TIMEOUT = 40000;
    private static final int STOP_TIMEOUT = 4000;
    /**
     * When true, the next 0xA8 report is delivered as a power-off instead of a test result, and
     * the flag is cleared.
     */
    private static boolean powerOffPending = false;
    private static SpeedTestManager instance;
    /**
     * Maximum characters of url or postfields per transparent-transfer packet. sendDelay is the
     * pause in milliseconds after each full packet.
     */
    private final int chunkSize = 512;
    private final int sendDelay = 400;
    private ProtocolListener router = null;
    /**
     * Registers the notify listener. The router it forwards to is assigned by the constructor
     * right after this call.
     */
    @Override
    public void init() {
        BluetoothChannel.setNotifyListener(new SpeedNotifyListener());
    }

    /**
     * JSON body of a transparent transfer. packNo and packTotal number the chunks from 1 when
     * sendJsonParam splits a long url or postfields.
     */
    public class SpeedPayload {

        @SerializedName("mode")
        public int mode;
        @SerializedName("url")
        public String url;
        @SerializedName("postfields")
        public String postfields;
        @SerializedName("packNo")
        public int packNo;
        @SerializedName("packTotal")
        public int packTotal;
        @SerializedName("contentType")
        public String contentType;
    }

    /**
     * Wraps the payload under the "param" key, which is the shape serialized into each
     * TransparentTransfer frame.
     */
    public class SpeedRequest {

        @SerializedName("param")
        public SpeedPayload param;
    }

    public SpeedTestManager(ProtocolListener router, SpeedTestOpenApi.UICallback uiCallback) {
        init();
        this.router = router;
        // Replies decoded by the router are dispatched to SpeedMessageHandler, whose static fields
        // are shared by every instance.
        this.router.setCallback(new SpeedMessageHandler());
        // uiCallback is static even though it is written through this, so this line replaces the
        // callback used by all instances and by the handler.
        this.uiCallback = uiCallback;
        // Kept so the static handler can answer a time request through queryCurrentTime.
        instance = this;
    }

    @Override
    public boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean netSpeedTestConfigBean) {

        // If speedTestOrder is not a JSON object, the raw text goes under "zjparam" instead.
        // Returns false on an I/O error; timeouts report 225.
        JSONObject testParam = new JSONObject();
        try {
            testParam = new JSONObject(netSpeedTestConfigBean.speedTestOrder);
        } catch (JSONException e) {
            try {
                e.printStackTrace();
                testParam.put("zjparam", netSpeedTestConfigBean.speedTestOrder);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        byte[] order = CommandOrder.StartSpeedTest.build(testParam.toString());
        try {
            // Even after a timeout is reported, the method still returns true.
            BluetoothChannel.sendCommand(order, SPEED_TIMEOUT);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (TimeoutException e) {
            e.printStackTrace();
            uiCallback.ReportTest(225, "通讯超时");
        }
        return true;
    }

    @Override
    public boolean setNetworkParam(SpeedTestOpenApi.Netconfigurate configurate) {
        JSONObject netParam = new JSONObject();
        boolean flag = true;
        try {
            // The mode strings are sent as literal text. An unrecognized config type makes the
            // result false, but the command is still sent, carrying an empty JSON object.
            if (configurate instanceof DhcpNetConfig) {
                netParam.put("networkMode", "0xC2");
            } else if (configurate instanceof PppoeConfig) {
                netParam.put("networkMode", "0xC3");
                netParam.put("pppoeName", ((PppoeConfig) configurate).user);
                netParam.put("pppoePassword", ((PppoeConfig) configurate).password);
            } else if (configurate instanceof StaticIpConfig) {
                netParam.put("networkMode", "0xC1");
                netParam.put("staticIp", ((StaticIpConfig) configurate).ip);
                netParam.put("staticMask", ((StaticIpConfig) configurate).mask);
                netParam.put("staticGateway", ((StaticIpConfig) configurate).gateway);
                netParam.put("staticDns", ((StaticIpConfig) configurate).dns);
            } else {
                flag = false;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            flag = false;
        }
        byte[] order = CommandOrder.SetNetworkParamOrder.build(netParam.toString());
        try {
            BluetoothChannel.sendCommand(order, ORDER_TIMEOUT);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            uiCallback.ReportTest(225, "通讯超时");
        }
        // The result reflects only whether the parameters were built. Send failures and timeouts
        // do not change it.
        return flag;
    }

    /**
     * Returns true only when sendCommand returns normally. A timeout also reports 225 to
     * uiCallback.
     */
    private boolean sendRequest(SpeedRequest request) {
        try {
            BluetoothChannel.sendCommand(CommandOrder.TransparentTransfer.build(JsonUtils.toJson(request)), SPEED_TIMEOUT);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            uiCallback.ReportTest(225, "通讯超时");
        }
        return false;
    }

    @Override
    public boolean sendJsonParam(JSONObject configurate) {
        SpeedRequest request = new SpeedRequest();
        boolean sent = true;
        // The same SpeedPayload is changed for each chunk and serialized again by sendRequest, so
        // each frame carries the current packNo and slice. Mode 0 needs a non-null url, and mode 1
        // needs a non-null postfields.
        SpeedPayload speedTestBean = JsonUtils.fromJson(configurate.toString(), SpeedPayload.class);

        //将参数拆包发送
        if (speedTestBean.mode == 0 && speedTestBean.url.length() > chunkSize) {
            SenterLog.error(TAG, String.format(Locale.ENGLISH, "准备发送数据[%d]-->%s", speedTestBean.url.length(), speedTestBean.url));
            // Example: a 1300-character url gives 2 full chunks and mod 276, so packTotal is 3.
            // Packets 1 and 2 carry characters 0–511 and 512–1023 inside the loop, and the
            // 276-character tail becomes packet 3, sent at the end. A 1024-character url gives
            // packTotal 2 and returns right after the loop.
            int packTotal = speedTestBean.url.length() / chunkSize;
            int mod = speedTestBean.url.length() % chunkSize;
            speedTestBean.packTotal = mod > 0 ? 1 + packTotal : packTotal;
            String tmp = speedTestBean.url;
            for (int i = 0; i < packTotal; i++) {
                speedTestBean.packNo = i + 1;
                speedTestBean.url = tmp.substring(i * chunkSize, speedTestBean.packNo * chunkSize);
                request.param = speedTestBean;
                // &= keeps sending the remaining chunks after a failure but makes the overall
                // result false.
                sent &= sendRequest(request);
                SystemClock.sleep(sendDelay);
                SenterLog.warn(TAG, String.format(Locale.ENGLISH, "发送第[%d]组数据大小[%d]内容%s", speedTestBean.packNo, speedTestBean.url.length(), speedTestBean.url));
            }
            if (mod > 0) {
                SenterLog.warn(TAG, String.format(Locale.ENGLISH, "发送最后一组[%d]组数据大小[%d]内容%s", speedTestBean.packTotal, speedTestBean.url.length(), speedTestBean.url));
                speedTestBean.packNo = speedTestBean.packTotal;
                // The tail is not sent here; it falls through to the single send at the end of the
                // method.
                speedTestBean.url = tmp.substring(chunkSize * packTotal);
            } else
                return sent;

        } else if (speedTestBean.mode == 1 && speedTestBean.postfields.length() > chunkSize) {
            SenterLog.error(TAG, String.format(Locale.ENGLISH, "准备发送数据[%d]-->%s", speedTestBean.postfields.length(), speedTestBean.postfields));
            // Same splitting as the url branch, applied to postfields when mode is 1.
            int packTotal = speedTestBean.postfields.length() / chunkSize;
            int mod = speedTestBean.postfields.length() % chunkSize;
            speedTestBean.packTotal = mod > 0 ? 1 + packTotal : packTotal;
            String tmp = speedTestBean.postfields;
            for (int i = 0; i < packTotal; i++) {
                speedTestBean.packNo = i + 1;
                speedTestBean.postfields = tmp.substring(i * chunkSize, speedTestBean.packNo * chunkSize);
                request.param = speedTestBean;
                sent &= sendRequest(request);
                SystemClock.sleep(sendDelay);
                SenterLog.warn(TAG, String.format(Locale.ENGLISH, "发送第[%d]组数据大小[%d]内容%s", speedTestBean.packNo, speedTestBean.postfields.length(), speedTestBean.postfields));
            }
            if (mod > 0) {
                speedTestBean.packNo = speedTestBean.packTotal;
                speedTestBean.postfields = tmp.substring(chunkSize * packTotal);
                SenterLog.warn(TAG, String.format(Locale.ENGLISH, "发送第[%d]组数据大小[%d]内容%s", speedTestBean.packTotal, speedTestBean.postfields.length(), speedTestBean.postfields));
            } else
                return sent;
        } else {
            // Bodies of 512 characters or fewer, and any mode other than 0 or 1, go out as a
            // single packet numbered 1 of 1.
            speedTestBean.packTotal = 1;
            speedTestBean.packNo = 1;
        }
        request.param = speedTestBean;
        // The final send is evaluated before sent, so it runs even when an earlier chunk failed.
        return sendRequest(request) && sent;
    }

    @Override
    public void sendSuperModuleUpdate() {
        byte[] order = CommandOrder.SuperModulUpdateOrder.build();
        try {
            BluetoothChannel.sendCommand(order, ORDER_TIMEOUT);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            uiCallback.ReportTest(225, "通讯超时");
        }
    }

    @Override
    public void resetSpeedTest() {

    }

    @Override
    public boolean stopSpeedTest() {
        // -1 means no property report has set the area code yet. In that case 226 is reported and
        // nothing is sent.
        if (areaCode == -1) {
            uiCallback.ReportTest(226, "协议未获有效匹配");
            return false;
        }
        // For this area code the stop command is not sent and no report is made.
        if (areaCode == 310000)
            return false;
        byte[] order = CommandOrder.StopSpeedTestOrder.build();
        try {
            // Returns true even when the send fails or times out.
            BluetoothChannel.sendCommand(order, STOP_TIMEOUT);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (TimeoutException e) {
            e.printStackTrace();
            uiCallback.ReportTest(225, "通讯超时");
        }
        return true;
    }

    @Override
    public void queryCurrentTime() {
        JSONObject timeParam = new JSONObject();
        // Local time in the default time zone, formatted as 14 digits.
        SimpleDateFormat ft = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        String dataStr = ft.format(date);
        try {
            timeParam.put("time", dataStr);
            timeParam.put("senter", "speed");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] order = CommandOrder.GetCurrentTimeOrder.build(timeParam.toString());
        try {
            // write takes no timeout and waits for no reply. An IOException is only printed.
            BluetoothChannel.write(order);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private class SpeedNotifyListener implements FrameListener {

        @Override
        public void onNotify(int connect_state_change, int acl, int cmd, Object args) {
            router.onNotify(connect_state_change, acl, cmd, args);
        }
    }

    /**
     * Static, so it touches only the static state. uiCallback and instance come from the latest
     * constructor call.
     */
    private static class SpeedMessageHandler extends ProtocolCallback {

        @Override
        public void dispatch(int notifyType, int arg1, int arg2, Object o) {

            SenterLog.debug(TAG, "Speed~~~~~~~~~~~~~~");
            // notifyType is compared on its low byte. Cases that break fall through to
            // resetReadState at the end, while cases that return leave the read state alone.
            switch ((byte) notifyType) {
                case -87:  //0xA9
                    if (uiCallback != null) {
                        // The area code is stored only when uiCallback is set, so without a
                        // callback it stays -1.
                        areaCode = arg1;
                        uiCallback.speedModulePropertyReport((SpeedModuleParser.SpeedModuleInfo) o);
                        SenterLog.error(TAG, "收到区域号：" + areaCode);
                    }
                    return;
                case -88://0xa8
                    if (uiCallback == null) return;
                    if (powerOffPending) {
                        powerOffPending = false;
                        uiCallback.powerOffReport();
                    } else {
                        SpeedTestResultBean bean = (SpeedTestResultBean) o;
                        SpeedTestOpenApi.SpeedTestResult result = bean.toSpeedTestResult(bean);
                        uiCallback.speedTestResultReport(168, result);
                    }
                    break;
                case 12:
                    if (uiCallback == null) break;
                    SpeedTestResultBean bean = (SpeedTestResultBean) o;
                    SpeedTestOpenApi.SpeedTestResult result = bean.toSpeedTestResult(bean);
                    SenterLog.debug(TAG, "准备发到界面的数据--》" + result.speedResult);
                    SenterLog.debug(TAG, "准备发到界面的数据--》" + bean.getDownloadSpeed() + ";" + bean.getUploadSpeed());
                    // arg1 is passed on as the result code.
                    uiCallback.speedTestResultReport(arg1, result);
                    // a zero code leaves the read state as it is
                    if (arg1 == 0)
                        return;
                    break;
                case 46:
                    if (uiCallback == null) return;
                    // This case and case 62 reset the read state themselves before reporting, then
                    // return.
                    BluetoothChannel.resetReadState();
                    uiCallback.ReportTest(17, "" + arg1);
                    return;
                case 62:
                    if (uiCallback == null) return;
                    BluetoothChannel.resetReadState();
                    // The message is the hex of arg1's low byte joined to arg2 with a dash.
                    uiCallback.ReportTest(227, CommandDispatcher.ByteUtils.bytesToHex((byte) arg1) + "-" + arg2);
                    return;
                case -63:
                    // A time request from the module is answered through the last constructed
                    // instance.
                    instance.queryCurrentTime();
                    break;
                case -31:
                    uiCallback.ReportTest(225, "模块超时未响应");
                    return;
                case -27:
                    uiCallback.ReportTest(229, (String) o);
                    break;
                case -26:
                    uiCallback.ReportTest(230, (String) o);
                    break;
                case -90://0xA6
                    if (uiCallback == null) return;
                    // An arg1 of 1 reports 114. The values 0x11, 0x12 and 0x13 get specific
                    // messages under 115, and any other value gets the generic one.
                    if (arg1 == 1)
                        uiCallback.ReportTest(114, null);
                    else if (arg1 == 0x13)
                        uiCallback.ReportTest(115, "参数配置有误");
                    else if (arg1 == 0x11)
                        uiCallback.ReportTest(115, "用户名密码错误");
                    else if (arg1 == 0x12)
                        uiCallback.ReportTest(115, "网络不通");
                    else
                        uiCallback.ReportTest(115, "网络配置失败");
                    break;
                case -91://0xA5
                    uiCallback.ReportTest(116, (String) o);
                    break;
                // Unknown types return without resetting the read state.
                default:
                    return;
            }
            BluetoothChannel.resetReadState();
        }
    }

}
