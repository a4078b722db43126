/*
 * Drives a speed-test module attached over a local TCP link: it powers the module on and off
 * through system hardware calls, sends it JSON commands wrapped by the packet builder, and passes
 * its replies to a UI callback. Incoming frames go from the TCP server to NotifyForwarder, then to
 * activeInstance.protocol, and from there to MessageHandler.dispatch. Each command cancels the
 * shared static timeout timer, sends, and starts it again, while most replies cancel it. powerOn
 * must finish its background start-up before powerOff can cut power, and both share static
 * power-state fields.
 */
package app.speedtest;

import android.os.Build;
import android.text.TextUtils;

import app.gather.GatherProxy;
import app.netcard.NetCardException;
import app.netcard.NetCardManager;
import app.device.system.SystemOper;
import app.comm.FrameListener;
import app.comm.impl.TcpSocketServer;
import com.ralvivan.support.util.SenterLog;
import app.net.diag.SpeedModuleParser;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;
import app.protocol.seedtest.SeedTestProtocol;
import app.speedtest.protocol.ver1.CommandPacketBuilder;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.speedtestsdk.bean.netconfig.DhcpNetConfig;
import com.ralvivan.speedtestsdk.bean.netconfig.PppoeConfig;
import com.ralvivan.speedtestsdk.bean.netconfig.StaticIpConfig;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.util.CommandDispatcher;
import com.ralvivan.support.util.DeviceInfo2;
import com.ralvivan.support.util.Endpoints;
import com.ralvivan.support.util.JsonUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BananaSpeedTestManager extends BaseSpeedTestManager {

    /**
     * The instance NotifyForwarder routes frames to. createInstance replaces it and destroy clears
     * it.
     */
    private static BananaSpeedTestManager activeInstance;
    private static SpeedTestOpenApi.UICallback uiCallback=null;
    private final static int PORT = 15566;
    /**
     * Time of the last send. The timer task measures elapsed time against it, so each send
     * restarts the timeout window.
     */
    private static long lastSentTime;
    private static long lastActiveTime;
    private static Timer timeoutTimer;
    private static long elapsedTime;
    public static boolean timedOut;//通信是否超时
    public static int defaultTimeout = 90 * 1000;//默认超时设置90s
    /**
     * Stays -1 until a 0xA9 reply sets it. While it is -1, startCountdown and waitCountdown return
     * at once, so power is cut without the grace countdown.
     */
    public static int areaNumber = -1;
    public static int jsonTimeout = 90 * 1000;
    private SystemOper powerModule;
    private static final String localIp = "192.168.2.2";
    private static final String localMask = "255.255.255.0";
    private ProtocolListener protocol = null;
    /**
     * Never assigned, so it is 0, the same as powerState's default. A manager that has never been
     * powered on therefore counts as off.
     */
    private static int POWER_OFF;
    public static int POWER_ON = 1;
    public static int powerState;
    /**
     * True from just before the power-on thread starts until that thread has opened the
     * connection. powerOff polls it from another thread.
     */
    private static volatile boolean poweringOn;
    /**
     * Set by the countdown thread that startCountdown starts, and polled by waitCountdown.
     * powerOff clears it first so a value left from an earlier shutdown cannot end the wait early.
     */
    public boolean countdownFinished = false;
    private NotifyForwarder notifyForwarder;
    private TcpSocketServer connection;
    public static String TAG = "BananaM2plusSpeedTestManager";

    private MessageHandler messageHandler;

    public class MessageHandler extends ProtocolCallback {
        public MessageHandler() {
        }

        @Override
        public void dispatch(int cmd, int arg1, int arg2, Object obj) {
            // Switching on the byte value lets the module's high command codes match the (byte)
            // 0xA5-style cases. For example, 0xA5 becomes -91 on both sides.
            switch ((byte) cmd) {
                case 0://强制升级
                    uiCallback.ReportTest(0, "发现最新版本，请连接3G或wifi进行升级，不升级应用将无法使用！");
                    SenterLog.info(TAG, "告诉界面升级");
                    cancelTimer();
                    break;
                case 0x05://异常
                    cancelTimer();
                    uiCallback.ReportTest(5, "json格式异常");
                    break;
                // A test result. Progress reports with arg1 0 leave the timeout running, and any
                // other arg1 ends the exchange and cancels it.
                case 12:
                    SpeedTestResultBean mResultBean =(SpeedTestResultBean) obj;
                    SpeedTestOpenApi.SpeedTestResult mSpeedTestResult=mResultBean.toSpeedTestResult(mResultBean);
                    uiCallback.speedTestResultReport(arg1,mSpeedTestResult);
                    SenterLog.info(TAG, "准备发到界面的数据--》" + JsonUtils.toJson(obj));
                    if (arg1 != 0) {
                        cancelTimer();
                    }
                    break;
                case 0x0E:
                    //回复上报手机mei号
                    reportMeid();
                    break;
                // An upgrade-status reply: arg1 values 0 to 5 map to fixed messages and anything
                // else keeps the default, all reported under code 17.
                case 46:
                    cancelTimer();
                    String errorMessage = "未知异常";
                    switch (arg1) {
                        case 0:
                            errorMessage = "无须升级";
                            break;
                        case 1:
                            errorMessage = "升级成功";
                            break;
                        case 2:
                            errorMessage = "连不上服务器";
                            break;
                        case 3:
                            errorMessage = "服务器无响应";
                            break;
                        case 4:
                            errorMessage = "下载文件异常";
                            break;
                        case 5:
                            errorMessage = "服务端响应异常";
                            break;
                    }
                    uiCallback.ReportTest(17, errorMessage);
                    break;
                case (byte) 0xA5:
                    cancelTimer();
                    uiCallback.ReportTest(116, (String) obj);
                    break;
                case (byte) 0xA6:
                    cancelTimer();
                    // A network-configuration reply: arg1 1 reports success as 114, while 17, 18
                    // and 19 give specific failure texts and every other value gives a generic
                    // one, all under 115.
                    if (arg1 == 1) {
                        uiCallback.ReportTest(114, null);

                    } else if (arg1 == 19) {
                        uiCallback.ReportTest(115, "参数配置有误");

                    } else if (arg1 == 17) {
                        uiCallback.ReportTest(115, "用户名密码错误");

                    } else if (arg1 == 18) {
                        uiCallback.ReportTest(115, "网络不通");

                    } else {
                        uiCallback.ReportTest(115, "网络配置失败");
                    }
                    break;
                case (byte) 0xA8: {
                    // Unlike the other cases, this one checks for a missing callback before
                    // casting obj.
                    if (uiCallback == null) {
                        break;
                    }
                    SpeedTestResultBean resultBean = (SpeedTestResultBean) obj;
                    SpeedTestOpenApi.SpeedTestResult speedTestResult = resultBean.toSpeedTestResult(resultBean);
                    uiCallback.speedTestResultReport(168, speedTestResult);
                    cancelTimer();
                    break;
                }
                case 62:
                    cancelTimer();
                    // Reports the failing byte code in hex followed by arg2, so arg1 0x3F and arg2
                    // 2 give "3F-2".
                    uiCallback.ReportTest(227, CommandDispatcher.ByteUtils.bytesToHex((byte) arg1) + "-" + arg2);
                    break;
                case (byte) 0xC1:

                    // The module asked for the clock, and the reply carries the local time without
                    // starting a timer.
                    sendTimeReport();

                    break;

                case (byte) 0xA9:

                    cancelTimer();
                    if (uiCallback != null) {
                        // The module's property reply. Storing the area number here is what
                        // enables the shutdown countdown in powerOff.
                        areaNumber = arg1;

                        uiCallback.speedModulePropertyReport((SpeedModuleParser.SpeedModuleInfo) obj);

                        SenterLog.debug(TAG, "收到区域号：" + areaNumber);

                    }

                    break;
            }
        }
    }


    /**
     * Opens the TCP server on PORT. The forwarder routes incoming frames through activeInstance, not
     * through this object directly.
     */
    public BananaSpeedTestManager() throws IOException {
        notifyForwarder = new NotifyForwarder();
        // The server is bound here but opened only at the end of the power-on thread, so frames
        // cannot arrive before the module is powered.
        connection = new TcpSocketServer(notifyForwarder, Endpoints.port(localIp, PORT));
        SenterLog.debug(TAG, "TCP服务起");
        messageHandler = new MessageHandler();
        // The protocol decodes frames and calls back into messageHandler, completing the route
        // from the forwarder to dispatch.
        protocol = new SeedTestProtocol(messageHandler);
    }

    /**
     * Callers cancel any running timer first, because this replaces the static reference and an
     * older timer would otherwise keep ticking. The task runs at once and then every second; with
     * a 90000 ms limit and a send at time t, the first tick at or after t+90 s reports code 225
     * once.
     */
    public static void startTimer(final int timeOutTime, final int cmdId) {
        timeoutTimer = new Timer();
        timedOut = false;
        final TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                SenterLog.debug(TAG, "计时器计时");
                lastActiveTime = System.currentTimeMillis();
                elapsedTime = lastActiveTime - lastSentTime;
                // timedOut keeps a tick racing the cancel from reporting the timeout a second
                // time.
                if (!timedOut && elapsedTime >= timeOutTime) {

                    {// 若超时，且之前还未判定为超时的才时时
                        timedOut = true;
                        SenterLog.info(TAG, "通讯超时");
                        cancelTimer();
                        uiCallback.ReportTest(225,"timeout");
                    }
                }
            }
        };
        timeoutTimer.schedule(timerTask, 0, 1 * 1000);

    }

    private boolean sendBytes(byte[] data) {
        boolean hasSent = connection.write(data);
        // The send time is stamped even when write returns false, so a failed send still starts a
        // full timeout window.
        lastActiveTime = lastSentTime = System.currentTimeMillis();
        return hasSent;
    }

    /**
     * This runs both from the timer's own task and from other threads. A NullPointerException
     * caused by the field being cleared between the check and the cancel is swallowed.
     */
    public static void cancelTimer() {
        try {
            if (timeoutTimer != null) {
                SenterLog.debug(TAG, "计时器关闭");
                timeoutTimer.cancel();
                timeoutTimer.purge();
                timeoutTimer = null;
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * The old connection is closed before the new manager is built because the new TcpSocketServer
     * binds the same local endpoint and port.
     */
    public static BaseSpeedTestManager createInstance() throws IOException {
        if (activeInstance != null) {
            if (activeInstance.connection != null) {
                activeInstance.connection.close();
            }
            activeInstance = null;
        }
        activeInstance = new BananaSpeedTestManager();
        SenterLog.info("", "重新生成BananaM2plusSpeedTestManager");
        return activeInstance;
    }

    private void sendTimeReport() {
        JSONObject paramJ = new JSONObject();
        Date date = new Date();
        // Sends a 14-digit local timestamp wrapped as {"param":{"time":...}}.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = dateFormat.format(date);
        JSONObject dataJ = new JSONObject();
        try {
            paramJ.put("time", time);
            dataJ.put("param", paramJ);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte time_b[] = CommandPacketBuilder.buildStart(dataJ.toString());
        sendBytes(time_b);
    }

    private void reportMeid() {
        JSONObject paramJ = new JSONObject();
        JSONObject dataJ = new JSONObject();
        final String meid = DeviceInfo2.getImei();
        try {
            paramJ.put("meid", meid);
            dataJ.put("param", paramJ);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] data = CommandPacketBuilder.buildConfig(dataJ.toString());
        sendBytes(data);
    }

    @Override
    public boolean powerOff(int param) throws IOException {
        boolean powerOffFlag = false;
        countdownFinished = false;
        cancelTimer();

        // While a power-on is under way, blocks, polling every 500 ms, until the power-on thread
        // sets POWER_ON.
        if (powerState == POWER_OFF) {
            // If powerOn's thread is still starting up, this waits in 500 ms steps until the
            // thread sets POWER_ON and clears poweringOn. If no power-on is under way, nothing is
            // awaited and the powered-off path below is skipped.
            while (powerState == POWER_OFF && poweringOn) {
                try {
                    Thread.sleep(500);
                    SenterLog.info(TAG, "等待硬件初始化完成");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        if (powerState == POWER_ON) {

            int t = 8 ;// 倒计时时间
            // With t = 8, startCountdown pings the module, starts a 6 s countdown thread and
            // blocks for 2 s. waitCountdown then blocks until that thread finishes, roughly 4 s
            // more, or up to 8 s at most, so the module gets about 8 s in all before power is cut.
            startCountdown(t);
            // The connection is closed only after startCountdown's 2 s pause, so the ping has been
            // written before the link drops.
            connection.close();
            cancelTimer();
            // A param of 1 leaves the wired port as the module left it.
            if (param != 1) {
                // 恢复有线网口
                NetCardManager.resetEthernet();
            }

            if (powerModule != null) {
                waitCountdown(t);
                SenterLog.debug(TAG, "给测速模块断电");
                powerModule.stopPPPoEDial();
                powerModule.gpioCpu2Off();
                // These references are cleared only when a power module exists, so the forwarder
                // drops any late frames after power is cut.
                connection = null;
                notifyForwarder = null;
                protocol = null;
                SeedTestProtocol.protocolObj = null;
                SenterLog.info(TAG, "倒计时到时，断电");
            }

            powerOffFlag = true;
            powerState = POWER_OFF;
            uiCallback.powerOffReport();
        }
        //测速模块断电上报:
        GatherProxy.getInstance().reportSt327SpeedTestStop();

        return powerOffFlag;
    }

    @Override
    public boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean mNetSpeedTestConfigBean) {

        cancelTimer();
        JSONObject paraJson = new JSONObject();
        JSONObject param = new JSONObject();
        try {
            try {
                // speedTestOrder is sent as-is if it parses as JSON. Otherwise it is wrapped as a
                // string, so "abc" is sent as {"param":{"zjparam":"abc"}}.
                paraJson = new JSONObject(mNetSpeedTestConfigBean.speedTestOrder);
            } catch (JSONException e) {
                e.printStackTrace();
                paraJson.put("zjparam", mNetSpeedTestConfigBean.speedTestOrder);
            }
            param.put("param", paraJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte[] data = CommandPacketBuilder.buildResultReport(param.toString());
        boolean b=sendBytes(data);
        startTimer(defaultTimeout, 12);
        return   b;
    }

    @Override
    public boolean configureNetwork(SpeedTestOpenApi.Netconfigurate netconfigurate) throws JSONException {
        cancelTimer();
        final JSONObject netMsg = new JSONObject();
        // The mode is sent as a hex-looking string, not a number. A config of any other type sends
        // an empty param object.
        if (netconfigurate instanceof DhcpNetConfig) {
            netMsg.put("networkMode", "0xC2");
        } else if (netconfigurate instanceof PppoeConfig) {
            netMsg.put("networkMode", "0xC3");
            PppoeConfig pppoeConfig = (PppoeConfig) netconfigurate;
            netMsg.put("pppoeName", pppoeConfig.user);
            netMsg.put("pppoePassword", pppoeConfig.password);

        } else if (netconfigurate instanceof StaticIpConfig) {
            netMsg.put("networkMode", "0xC1");
            StaticIpConfig staticIpConfig = (StaticIpConfig) netconfigurate;
            netMsg.put("staticIp", staticIpConfig.ip);
            netMsg.put("staticMask", staticIpConfig.mask);
            netMsg.put("staticGateway", staticIpConfig.gateway);
            netMsg.put("staticDns", staticIpConfig.dns);

        }
        JSONObject jsonJ = new JSONObject();
        jsonJ.put("param", netMsg);
        byte[] jsonData_b = CommandPacketBuilder.buildStatus(jsonJ.toString());
        boolean b = sendBytes(jsonData_b);
        // Network configuration gets a 60 s limit instead of the 90 s default.
        startTimer(60 * 1000, 166);
        return b;
    }

    @Override
    public boolean powerOn(SpeedTestOpenApi.UICallback uiCallback1) {
        // The callback is stored before the thread starts, so replies and timeouts during start-up
        // have a UI target.
        uiCallback = uiCallback1;


        Thread th = new Thread() {
            @Override
            public void run() {
                // 打开测速模块电源模块,启动测速
                powerModule = SystemOper.getInstance();
                // powerState is forced to off while the hardware comes up, so powerOff waits
                // rather than treating the module as ready.
                powerState = POWER_OFF;
                SenterLog.debug(TAG, "给测速模块加电");
                //测速模块初始化上报：
                GatherProxy.getInstance().reportSt327SpeedTestInit();
                powerModule.telephoneOff();
                powerModule.gpioCpu2On();
                //启动测速时，设置本地IP为192.168.2.2
                try {
                    // Gives the module 2 s after telephoneOff/gpioCpu2On before the local address is set.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    // On API 21 and above a gateway and DNS servers are set with the local
                    // address; below that, only the address and mask are set.
                    if (Build.VERSION.SDK_INT >= 21) {
                        NetCardManager.setNetCfg(localIp, localMask, "192.168.2.1", "114.114.114.114", "8.8.8.8");
                    } else if (Build.VERSION.SDK_INT < 21) {
                        NetCardManager.setNetCfg(localIp, localMask, null, null, null);
                    }

                } catch (NetCardException e1) {
                    e1.printStackTrace();
                }
                // If the interface still reports no IP, the configuration is tried once more,
                // unless this thread has been interrupted.
                if (TextUtils.isEmpty(StNetMnger.getNCardProp().getIP()) && !Thread.interrupted()) {
                    try {
                        if (Build.VERSION.SDK_INT >= 21) {
                            NetCardManager.setNetCfg(localIp, localMask, "192.168.2.1", "114.114.114.114", "8.8.8.8");
                        } else if (Build.VERSION.SDK_INT < 21) {
                            NetCardManager.setNetCfg(localIp, localMask, null, null, null);
                        }
                    } catch (NetCardException e1) {
                        e1.printStackTrace();
                    }
                }
                SenterLog.debug(TAG, "通道打开");
                // POWER_ON is set before poweringOn is cleared, so a waiting powerOff leaves its
                // loop only once the module counts as on.
                powerState = POWER_ON;
                poweringOn = false;
                connection.open(null);
                SenterLog.debug(TAG, "界面回调赋值，界面可接收数据");
                // The send time is reset so the start-up timeout counts from opening the link, not
                // from an older send.
                lastActiveTime = lastSentTime = System.currentTimeMillis();
                startTimer(defaultTimeout, 169);


            }
        };
        poweringOn = true;
        th.start();
        return false;
    }

    @Override
    public boolean destroy(SuperModuleConst.ProcessEnum processEnum) {
        SenterLog.info(TAG, "mBananaM2plusSpeedTestManager销毁了");
        // Clearing both references makes the next BaseSpeedTestManager.getInstance build a new
        // manager.
        activeInstance = null;
        BaseSpeedTestManager.instance = null;
        return true;
    }

    @Override
    public boolean sendJsonParam(JSONObject param) {
        cancelTimer();
        JSONObject json = new JSONObject();
        try {
            json.put("param", param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        byte data[] = CommandPacketBuilder.buildReply(json.toString());
        sendBytes(data);
        startTimer(jsonTimeout, 12);
        return false;
    }

    /**
     * Static, so it holds no manager of its own. Frames arriving while activeInstance or its protocol
     * is null are only logged.
     */
    public static class NotifyForwarder implements FrameListener {
        @Override
        public void onNotify(int frameType, int arg1, int arg2, Object obj) {
            if (activeInstance == null) {
                SenterLog.info(TAG, "mBananaM2plusSpeedTestManager是空的");
            } else if (activeInstance.protocol == null) {
                SenterLog.info(TAG, "mBananaM2plusSpeedTestManager不为空");
                SenterLog.info(TAG, "mBananaM2plusSpeedTestManager.mIProtocol是空的");
            } else {
                SenterLog.info(TAG, "mBananaM2plusSpeedTestManager不为空");
                SenterLog.info(TAG, "mBananaM2plusSpeedTestManager.mIProtocol不是空的");
            }
            // Frames arriving while there is no instance or no protocol are dropped after logging.
            if (activeInstance != null && activeInstance.protocol != null) {
                activeInstance.protocol.onNotify(frameType, arg1, arg2, obj);
            }
        }
    }

    @Override
    public void setUiCallback(SpeedTestOpenApi.UICallback uiCallback) {
        // The field is static, so this also changes the callback seen by every instance and by the
        // timer task.
        this.uiCallback = uiCallback;
    }

    //倒计时
    public void waitCountdown(int timeLimit) {
        // With timeLimit 8, the loop sleeps at most 8 times, about 8 s, and exits early once
        // countdownFinished is true.
        if (areaNumber == -1) {
            return;
        }
        int count = 0;
        while (!countdownFinished) {
            if (count < timeLimit) {
                count++;
            } else {
                break;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void startCountdown(int timeLimit) {
        if (areaNumber == -1) {
            return;
        }
        // The timer is cancelled before the ping so the old timeout cannot fire during shutdown.
        // No new timer is started here.
        byte[] pingPacket = CommandPacketBuilder.buildPing();

        cancelTimer();
        sendBytes(pingPacket);
        new Thread() {
            @Override
            public void run() {
                int count = 0;
                while (true) {
                    // The thread counts timeLimit - 2 seconds because the caller already sleeps 2
                    // s below. With 8, that gives 6 + 2 = 8 s before countdownFinished is set.
                    if (count < timeLimit - 2) {
                        count++;
                    } else {
                        break;
                    }
                    SenterLog.info(TAG, "计时" + (count) + "s");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                countdownFinished = true;
                SenterLog.info(TAG, "计时时间到，可以断电");
            }
        }.start();
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean stopSpeedTest() {
        cancelTimer();
        // The stop command reuses the default 90 s limit that waits for a result reply.
        byte data[] = CommandPacketBuilder.buildStop();
        // Goes through sendBytes, so the new window is measured from this send.
        boolean b = sendBytes(data);
        startTimer(defaultTimeout, 12);
        return b;
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void queryMeid() {
        cancelTimer();
        JSONObject paramJ = new JSONObject();
        JSONObject dataJ = new JSONObject();
        final String meid = DeviceInfo2.getImei();
        try {
            paramJ.put("meid", meid);
            dataJ.put("param", paramJ);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Unlike the unprompted reply in reportMeid, this uses a query packet and waits for an
        // answer under the default timeout.
        byte data[] = CommandPacketBuilder.buildQuery(dataJ.toString());
        sendBytes(data);
        startTimer(defaultTimeout, 12);
    }
}
