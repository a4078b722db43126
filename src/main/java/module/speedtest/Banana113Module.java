/*
 * Drives a speed-test module reached over Bluetooth. powerOn registers a frame forwarder, switches
 * the power on and starts a background thread that sends a version-and-region request up to 10
 * times until a reply arrives. The first reply builds the protocol engine. The engine, the UI
 * callback and the stop flag sit in static fields, so every instance, the polling thread and the
 * nested listener share them. After the handshake, channel frames reach the engine through the
 * forwarder, and the listener reports the module info and sends the current time back. The
 * net-setting and speed-test controls get whatever engine is stored, which is null before any
 * handshake has succeeded.
 */
package module.speedtest;

import android.annotation.SuppressLint;

import app.bluetooth.BluetoothChannel;
import app.comm.FrameListener;
import com.ralvivan.support.util.SenterLog;
import app.net.diag.FileOperateManager;
import app.net.diag.FileOperationControl;
import app.net.diag.NetSettingControl;
import app.net.diag.NetworkLayerManager;
import app.net.diag.NetworkLayerTestControl;
import app.net.diag.NetworkSetManager;
import app.net.diag.ReadyStateControl;
import app.net.diag.SpeedModuleParser;
import app.net.diag.SpeedTestController;
import app.net.diag.SpeedTestControl;
import app.net.diag.SpeedTestStatusSource;
import app.net.diag.TcpDumpControl;
import app.net.diag.TcpDumpManager;
import app.power.PowerModule;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;
import net.renvatec.command.CommandOrder;
import net.renvatec.command.ProtocolFactory;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Banana113Module implements ModuleFactory.SpeedModule {
    private static String logTag = "SuperManagerST116";
    private PowerModule deviceState;
    /**
     * Set by the polling thread from the first reply and read by the forwarder and the control
     * factories. Nothing in this class clears it, so a power-off leaves the old engine in place.
     */
    private static ProtocolListener engine;
    /**
     * Static, so each new instance replaces the callback that the polling thread and the listener
     * use for every later report.
     */
    private static SuperModuleOpenApi.ModuleInitUiCallback initCallback;
    /**
     * Both powerOff methods set this to stop polling. It is checked only before each attempt, so a
     * wait already in progress (up to 2000 ms plus the 500 ms sleep) still finishes.
     */
    private static boolean stopRequested = false;

    /**
     * Resets the shared stop flag so a module built after a power-off can poll again.
     */
    public Banana113Module(PowerModule power, SuperModuleOpenApi.ModuleInitUiCallback using) {
        deviceState = power;
        initCallback = using;
        stopRequested = false;
    }

    @SuppressLint("CheckResult")
    public static void startPolling() {
        // Polling runs on its own thread, so startPolling returns at once and outcomes arrive only
        // through the callback and the engine.
        new Thread() {
            @Override
            public void run() {
                byte[] inOrder = CommandOrder.GetVersionAndRegion.build();//测速及信息请求

                byte[] rawBytes = null;

                // Only timeouts advance this counter. Each try is a 2000 ms wait plus a 500 ms
                // pause, so ten timeouts take about 25 seconds before the failure is reported.
                int attempts = 0;
                while (attempts < 10 && !stopRequested)//10次不成功，置为与底板无法通信，退出整个流程
                {

                    try {
                        rawBytes = BluetoothChannel.sendAndWaitReply(inOrder, 2000);
                        if (rawBytes != null) {//返回的数据不为空
                            SenterLog.debug(logTag, "shoudao");
                            // Breaking here skips the 500 ms pause, so a reply is handled without
                            // delay.
                            break;
                        }

                    } catch (SocketTimeoutException e) {
                        SenterLog.debug(logTag, "chaoshi");
                        attempts++;
                    } catch (IOException e) {
                        // rawBytes is still null at this point; marking all attempts used makes
                        // the check below report the failure.
                        attempts = 10;
                        break;
                    } catch (InterruptedException e) {
                        // An interrupt does not count as an attempt, so the loop pauses and tries
                        // again.
                        e.printStackTrace();
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                }
                // A stop request leaves attempts below 10 and rawBytes null, so neither branch
                // reports anything.
                if (attempts >= 10) {//10次查询不到返回 结束任务
                    initCallback.reportState(225, "timeout");
                } else {//找到任务
                    if (rawBytes != null) {
                        // Created from the handshake reply and stored in the shared field, from
                        // where the forwarder routes later frames to it.
                        engine = ProtocolFactory.createProtocol(rawBytes);
                        engine.setCallback(new Banana113Listener());
                        // The reply that ended polling is fed straight into the new engine, so the
                        // handshake reply itself gets processed. The byte at index 7 is passed as
                        // the code and the reply length as the first argument.
                        engine.onNotify(rawBytes[7], rawBytes.length, 0, rawBytes);
                    }
                }
            }
        }.start();
    }

    /**
     * Sends the current local time as a 14-digit yyyyMMddHHmmss string, nested under param as
     * time. Nothing waits for a reply, and an IOException on write is only printed.
     */
    private static void sendTimeOrder() {

        JSONObject nowTimeJson = new JSONObject();
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String nnnn = simpleDateFormat.format(date);

        JSONObject sendToModule = new JSONObject();
        try {
            nowTimeJson.put("time", nnnn);
            sendToModule.put("param", nowTimeJson);
        } catch (JSONException e) {
            SenterLog.info(logTag, "下发时间，json异常了");
            e.printStackTrace();
        }

        SenterLog.info(logTag, "发出去的时间参数" + nnnn);
        byte[] msg = CommandOrder.GetCurrentTimeOrder.build(sendToModule.toString());
        try {
            BluetoothChannel.write(msg);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public NetSettingControl getNetSettingControl() {
        // Passes the engine stored by the last successful handshake, or null if none has happened.
        return new NetworkSetManager(engine);
    }

    @Override
    public ReadyStateControl getReadyStateControl() {
        // This module offers no ready-state control, so callers get null.
        return null;
    }

    @Override
    public void init() {
        // Only registers the forwarder; the engine is created later by polling.
        BluetoothChannel.setNotifyListener(new Banana113Forwarder());
    }

    @Override
    public int getFirmwareStatus() {
        return 0;
    }

    @Override
    public boolean powerOff() throws InterruptedException {
        stopRequested = true;
        // The stop flag is set first so a polling thread starts no further attempt. The method
        // returns true whether or not the power-off worked, and the callback hears only of
        // success.
        if (deviceState.powerOff()) {
            initCallback.powerOffReport();
        }
        return true;
    }

    @Override
    public void powerOn() throws InterruptedException {
        // The forwarder is registered before power-on, so it is in place when polling creates the
        // engine. If power-on fails, nothing is reported and no polling starts.
        init();
        if (deviceState.powerOn()) {
            startPolling();
        }


    }

    @Override
    public SpeedTestControl createSpeedTestControl(SpeedTestOpenApi.UICallback uiCallback) {

        // Gets the current shared engine, like the net-setting control, so it is null before a
        // handshake.
        return new SpeedTestController(engine, uiCallback);
    }

    @Override
    public boolean powerOff(SuperModuleOpenApi.ModuleInitUiCallback uiFlowCallback) throws InterruptedException {

        // Does the same stop and power-off as powerOff(), but reports to the callback passed in.
        stopRequested = true;
        if (deviceState.powerOff()) {
            uiFlowCallback.powerOffReport();
        }
        return true;
    }

    @Override
    public NetworkLayerTestControl createNetworkLayerTestControl() {
        return new NetworkLayerManager();
    }

    @Override
    public boolean updateFirmware(String filePath) {
        // Neither update method contacts the module; both report false.
        return false;
    }

    @Override
    public boolean updateItself() {
        return false;
    }

    @Override
    public TcpDumpControl createTcpDumpControl() {
        return new TcpDumpManager();
    }

    @Override
    public SpeedTestStatusSource createSpeedTestStatusSource() {
        return null;
    }

    @Override
    public FileOperationControl createFileOperationControl() {
        return new FileOperateManager();
    }

    /**
     * Reads the static engine on every frame, so frames that arrive before the handshake are
     * dropped.
     */
    public class Banana113Forwarder implements FrameListener {
        @Override
        public void onNotify(int code, int a, int b, Object obj) {
            ProtocolListener current = engine;
            if (current != null) {
                current.onNotify(code, a, b, obj);
            }
        }
    }

    private static class Banana113Listener extends ProtocolCallback {

        @Override
        public void dispatch(int code, int a, int b, Object obj) {
            // Codes other than the two handled are ignored.
            switch (code) {
                case -87://状态查询&版本信息查询命令
                    // The null check guards only the report; the time is sent to the module even
                    // without a callback.
                    if (initCallback != null) {
                        // Stores the first argument in a static field that every
                        // SpeedTestController shares, before the UI hears of the module.
                        SpeedTestController.regionCode = a;
                        initCallback.speedModulePropertyReport((SpeedModuleParser.SpeedModuleInfo) obj);
                        SenterLog.info(logTag, "向界面返模块概要信息");
                    }
                    sendTimeOrder();

                    break;
                case -31:
                    initCallback.reportState(225, "模块超时未返回");
                    break;
            }


        }
    }
}
