/*
 * Drives a Bluetooth-attached speed-test module the same way Banana113Module does. powerOn
 * registers a forwarder, powers the module and starts a thread that retries a version-and-region
 * request until the first reply builds the shared static engine. On that handshake, the listener
 * copies the module's access-point name, password and security policy into WifiNetFacade and
 * reports the module info. It then sends the time, a sender tag and the connected Bluetooth
 * address back. Unlike Banana113Module, this class reports power-on and power-off failures. It
 * also blocks on the channel for firmware status, firmware update and self-update, each with its
 * own fixed reply wait.
 */
package module.speedtest;

import app.bluetooth.BluetoothChannel;
import app.comm.FrameListener;
import app.module.WifiNetFacade;
import com.ralvivan.support.util.SenterLog;
import app.net.diag.BoceManager;
import app.net.diag.FileOperateManager;
import app.net.diag.FileOperationControl;
import app.net.diag.NetSettingControl;
import app.net.diag.NetworkLayerManager;
import app.net.diag.NetworkLayerTestControl;
import app.net.diag.NetworkSetManager;
import app.net.diag.ReadyStateControl;
import app.net.diag.SpeedModuleParser;
import app.net.diag.SpeedTestControl;
import app.net.diag.SpeedTestManager;
import app.net.diag.SpeedTestStatusSource;
import app.net.diag.TcpDumpControl;
import app.net.diag.TcpDumpManager;
import app.net.diag.WifiBoxManager;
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

public class Banana116Module implements ModuleFactory.SpeedModule {
    private static String logTag = "SuperManagerST116";
    private PowerModule deviceState;
    /**
     * Static, so the forwarder, the listener and later instances all see it; only the polling
     * thread sets it.
     */
    private static ProtocolListener engine;
    /**
     * Replaced by each constructor; the polling thread and the listener read it at report time.
     */
    private static SuperModuleOpenApi.ModuleInitUiCallback initCallback;
    /**
     * Set by powerOff() and cleared by the constructor; polling checks it only before each
     * attempt, so a wait in progress still finishes.
     */
    private static boolean stopRequested = false;

    public Banana116Module(PowerModule power, SuperModuleOpenApi.ModuleInitUiCallback using) {
        deviceState = power;
        initCallback = using;
        stopRequested = false;
    }

    public static void startPolling() {
        new Thread() {
            @Override
            public void run() {
                byte[] inOrder = CommandOrder.GetVersionAndRegion.build();//测速及信息请求
                // Only timeouts count. Ten of them, each a 2000 ms wait plus a 500 ms pause, take
                // about 25 seconds before the timeout is reported.
                int attempts = 0;
                byte[] rawBytes = null;

                while (attempts < 10 && !stopRequested)//10次不成功，置为与底板无法通信，退出整个流程
                {

                    try {
                        rawBytes = BluetoothChannel.sendAndWaitReply(inOrder, 2000);
                        if (rawBytes != null) {//返回的数据不为空
                            SenterLog.debug(logTag, "shoudao");
                            break;
                        }

                    } catch (SocketTimeoutException e) {
                        SenterLog.debug(logTag, "chaoshi");
                        attempts++;
                    } catch (IOException e) {
                        // rawBytes is null here, so no engine is created; the failure is reported.
                        initCallback.reportState(225, "timeout");
                        break;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }


                }
                // An IOException leaves attempts below 10 and rawBytes null, so that failure is
                // reported once, in its catch, and not again here. A stop request also ends up
                // here with nothing to report.
                if (attempts >= 10) {//10次查询不到返回 结束任务
                    initCallback.reportState(225, "timeout");
                } else {//找到任务
                    if (rawBytes != null) {
                        engine = ProtocolFactory.createProtocol(rawBytes);
                        engine.setCallback(new Banana116Listener());
                        // The handshake reply is fed straight into the new engine, with the byte
                        // at index 7 as the code and the reply length as the first argument.
                        engine.onNotify(rawBytes[7], rawBytes.length, 0, rawBytes);
                    }
                }
            }
        }.start();
    }

    /**
     * Sends a flat JSON object with time (a 14-digit yyyyMMddHHmmss local time), sender and
     * bluetoothMac. It uses the same time command as Banana113Module but without the param
     * wrapper, and nothing waits for a reply.
     */
    private static void sendDeviceInfo() {

        JSONObject nowTimeJson = new JSONObject();
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String nnnn = simpleDateFormat.format(date);

        JSONObject sendToModule = new JSONObject();
        try {
            sendToModule.put("time", nnnn);
            sendToModule.put("sender", "speed");
            String ad = BluetoothChannel.getConnectedAddress();
            sendToModule.put("bluetoothMac", ad);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        byte[] msg = CommandOrder.GetCurrentTimeOrder.build(sendToModule.toString());
        try {
            BluetoothChannel.write(msg);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public NetSettingControl getNetSettingControl() {
        return new NetworkSetManager(engine);
    }

    @Override
    public ReadyStateControl getReadyStateControl() {
        return new WifiBoxManager();
    }

    @Override
    public void init() {

        BluetoothChannel.setNotifyListener(new Banana116Forwarder());
    }

    /**
     * Blocks the caller for up to 6000 ms, and an InterruptedException propagates. Returns the
     * byte at index 8 of the reply, or -1 on an IOException, a null reply or a reply of 8 bytes or
     * fewer. The byte is sign-extended, so raw values above 127 come back negative.
     */
    @Override
    public int getFirmwareStatus() throws InterruptedException {
        byte[] rawBytes;
        try {
            rawBytes = BluetoothChannel.sendAndWaitReply(CommandOrder.FirmwareCheckUadate.build(), 6000);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }

        // Index 8 exists only when the reply has at least 9 bytes.
        if (rawBytes != null && rawBytes.length > 8)
            return rawBytes[8];
        else
            return -1;

    }

    /**
     * Always returns true. The outcome reaches the UI only through the callback: powerOffReport on
     * success, or state 75 on failure.
     */
    @Override
    public boolean powerOff() throws InterruptedException {
        stopRequested = true;
        if (deviceState.powerOff()) {
            initCallback.powerOffReport();
        } else {
            initCallback.reportState(75, "模块断电失败");
        }
        return true;
    }

    @Override
    public void powerOn() throws InterruptedException {
        // init runs first so the forwarder is registered before the polling thread creates the
        // engine. A failed power-on is reported with state 74 and starts no polling.
        init();
        if (deviceState.powerOn()) {
            startPolling();
        } else {
            initCallback.reportState(74, "模块上电失败");
        }


    }

    @Override
    public SpeedTestControl createSpeedTestControl(SpeedTestOpenApi.UICallback uiCallback) {

        return new SpeedTestManager(engine, uiCallback);
    }

    @Override
    public boolean powerOff(SuperModuleOpenApi.ModuleInitUiCallback uiFlowCallback) {
        return false;
    }

    @Override
    public NetworkLayerTestControl createNetworkLayerTestControl() {
        return new NetworkLayerManager();
    }

    /**
     * Sends the file path in an update command and blocks up to 3000 ms. Success means a reply
     * whose byte at index 9 is zero; an IOException or a null reply gives false.
     */
    @Override
    public boolean updateFirmware(String filePath) throws InterruptedException {

        byte[] rawBytes;
        try {
            rawBytes = BluetoothChannel.sendAndWaitReply(CommandOrder.UpdateFirmware.build(filePath), 3000);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (rawBytes != null && rawBytes[9] == 0)
            return true;
        else
            return false;


    }

    /**
     * Waits up to 60000 ms, far longer than the other requests. Succeeds only when the reply is
     * non-null and its byte at index 8 is zero.
     */
    @Override
    public boolean updateItself() throws InterruptedException {
        byte[] rawBytes;
        try {
            rawBytes = BluetoothChannel.sendAndWaitReply(CommandOrder.FirmwareUpdateByItself.build(), 60000);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        if (rawBytes == null || rawBytes[8] != 0)
            return false;
        else
            return true;
    }

    @Override
    public TcpDumpControl createTcpDumpControl() {
        return new TcpDumpManager();
    }

    @Override
    public SpeedTestStatusSource createSpeedTestStatusSource() {

        return new BoceManager();
    }

    @Override
    public FileOperationControl createFileOperationControl() {
        return new FileOperateManager();
    }

    /**
     * Frames that arrive before the handshake has set the engine are dropped.
     */
    public class Banana116Forwarder implements FrameListener {
        @Override
        public void onNotify(int code, int a, int b, Object obj) {
            if (engine != null) {
                engine.onNotify(code, a, b, obj);
            }
        }
    }

    private static class Banana116Listener extends ProtocolCallback {

        @Override
        public void dispatch(int code, int a, int b, Object obj) {
            switch (code) {
                case -87://状态查询&版本信息查询命令
                    // The area code and Wi-Fi details are stored only when there is a callback;
                    // the device info is sent either way.
                    if (initCallback != null) {
                        SpeedTestManager.areaCode = a;

                        SpeedModuleParser.SpeedModuleInfo moduleInfo = (SpeedModuleParser.SpeedModuleInfo) obj;
                        // These static fields are filled before the report, so they are already
                        // set when the UI hears of the module.
                        WifiNetFacade.ssid = moduleInfo.getModuleApSSid();
                        WifiNetFacade.password = moduleInfo.getModuleApPassword();
                        WifiNetFacade.cipher = moduleInfo.getApSecurityPolicy();
                        initCallback.speedModulePropertyReport(moduleInfo);
                        SenterLog.info(logTag, "向界面返模块概要信息");
                    }
                    sendDeviceInfo();

                    break;
                // Reports the timeout with state 225, the same state polling uses when it gives
                // up.
                case -31:
                    initCallback.reportState(225, "模块超时未返回");
            }


        }
    }


}
