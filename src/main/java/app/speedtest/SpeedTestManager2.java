/*
 * Drives a speed-test box over a TCP link. Each command builds a JSON payload, wraps it with a
 * packet builder, writes it through the shared connection and usually arms a polling timeout timer
 * kept in a static list. Replies pass from the transport to NotifyListener, then to the protocol
 * handler, which calls ResponseHandler.dispatch. Dispatch stamps receive times, cancels the newest
 * timer and reports through the static UI callbacks. A -87 reply starts heartbeats and a watchdog
 * that drops and reconnects the link when nothing has arrived for ten seconds. Static fields hold
 * the live instance, callbacks and timing stamps, so getInstance must run before any method that
 * reaches through instance.
 */
package app.speedtest;

import android.os.Handler;

import net.renvatec.command.CommandOrder;
import app.comm.FrameListener;
import app.comm.impl.TcpTransport;
import app.net.diag.SpeedModuleParser;
import com.ralvivan.support.util.SenterLog;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;
import app.protocol.seedtest.SeedTestProtocol;
import app.protocol.m2pbox.M2pPacketBuilder;
import app.speedtest.protocol.ver1.CommandPacketBuilder;

import com.ralvivan.speedtestsdk.bean.SpeedTestResultBean;
import com.ralvivan.speedtestsdk.bean.netconfig.ApConnectBean;
import com.ralvivan.speedtestsdk.bean.netconfig.DhcpNetConfig;
import com.ralvivan.speedtestsdk.bean.netconfig.PppoeConfig;
import com.ralvivan.speedtestsdk.bean.netconfig.StaticIpConfig;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;
import com.ralvivan.support.util.DeviceInfo2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * M2pBox 测速盒子的测速管理
 */
public class SpeedTestManager2 extends BaseSpeedTestManager {
    public static String logTag = "M2pBoxSpeedTestManager";

    /**
     * TCP port handed to the transport when the constructor builds it.
     */
    private static final int port = 15566;
    private TcpTransport connection;
    private NotifyListener notifyListener;
    /**
     * Receiver for network-config replies. queryMeid, startSpeedTest, configureNetwork,
     * stopSpeedTest, powerOff and destroy clear it, so dispatch then falls back to
     * speedTestCallback for 0xA6 replies. The AP queries and configureBaseNetwork set it.
     */
    private static SuperModuleNetSetOpenApi.NetResultInfoUiCallback netResultCallback;
    private KeepAliveThread keepAliveThread;
    private static SpeedTestOpenApi.UICallback speedTestCallback;
    /**
     * The live manager. Static methods, timers and inner classes reach the connection and handlers
     * through it, so it must be non-null whenever they run.
     */
    private static SpeedTestManager2 instance;
    /**
     * sendBytes sets this and lastSentTime together, and dispatch copies lastSentTime into it.
     * Each timeout tick therefore finds the two equal and moves this stamp to now, so idleTime
     * measures the time since the last send.
     */
    private static long lastActiveTime;
    private static long lastSentTime;
    /**
     * Written by every timeout tick and shared by all running timers.
     */
    private static long idleTime;
    /**
     * Set on each dispatch; the watchdog compares its age against watchdogIntervalMillis.
     */
    private static long lastReceiveTime;
    /**
     * Reply timeout used by every timer armed here: 180000 ms, that is three minutes.
     */
    public static int timeoutMillis = 180000;
    public static int shortTimeoutMillis = 10000;
    /**
     * Stack of timeout timers. startTimeoutTimer pushes onto the end and cancelTimers pops from
     * the end, so a reply cancels the most recently armed timer.
     */
    static ArrayList<Timer> timers;

    /**
     * Created by KeepAliveThread. stopAll takes a non-null value to mean heartbeats are running.
     */
    private static Timer heartbeatTimer;
    private static TimerTask heartbeatTask;


    /**
     * Polls every 1000 ms, starting at once. sentProcessCode is not read here. The second
     * condition alone fires once timeout ms have passed since the last send, whether or not
     * replies came in. With timeout 10000 and a send at t=0, the tick at about t=11000 reports 225
     * "timeout" and cancels its own timer.
     */
    public static void startTimeoutTimer(final int timeout, final int sentProcessCode){
        final Timer timer = new Timer();
        timers.add(timer);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Refreshing the stamp only while it still equals lastSentTime keeps the first
                // condition tied to the time elapsed since the last send.
                if(lastActiveTime == lastSentTime){
                    lastActiveTime = System.currentTimeMillis();
                }
                idleTime = lastActiveTime - lastSentTime;
                if(idleTime >= timeout || System.currentTimeMillis() - lastSentTime > timeout){
                    timer.cancel();
                    timers.remove(timer);
                    // Reports through the static UI callback, which setUiCallback or powerOn must
                    // have set beforehand.
                    speedTestCallback.ReportTest(225, "timeout");
                }
            }
        }, 0, 1000);
    }

    /**
     * Writes through the live instance's connection and returns the transport's result. Both
     * stamps move even when the write fails, so every running timeout restarts its count from this
     * send.
     */
    private boolean sendBytes(byte[] bb){
        boolean send = instance.connection.write(bb);
        lastActiveTime = lastSentTime = System.currentTimeMillis();
        return send;
    }
    /**
     * Cancels, purges and removes the newest n timers; n of 0 does nothing. n must not exceed
     * timers.size(): the emptiness check runs once, and each pass reads the last element. destroy
     * passes the exact size.
     */
    public static void cancelTimers(int n){
        if(timers.size() > 0){
            for(int i = 0; i < n; i++){
                timers.get(timers.size() - 1).cancel();
                timers.get(timers.size() - 1).purge();
                timers.remove(timers.size() - 1);
            }
        }
    }

    /**
     * Wires the transport to NotifyListener and SeedTestProtocol to ResponseHandler, and resets
     * the class-wide timer list. The no-argument Handler binds to the calling thread's Looper, so
     * this must run on a thread that has one.
     */
    public SpeedTestManager2(){
        timers = new ArrayList<>();
        notifyListener = new NotifyListener();
        connection  = new TcpTransport(notifyListener, port);
        uiHandler = new Handler();
        responseHandler = new ResponseHandler();
        protocolHandler = new SeedTestProtocol(responseHandler);
    }

    /**
     * Each call builds a fresh manager and makes it the static instance. Every static path and
     * NotifyListener then work on the newest one.
     */
    public static BaseSpeedTestManager getInstance(){
        if(instance != null){
            instance = null;
        }
        instance = new SpeedTestManager2();

        return instance;
    }

    @Override
    public void setUiCallback(SpeedTestOpenApi.UICallback uiCallback) {
        speedTestCallback = uiCallback;
    }

    @Override
    public void connect() {
        SenterLog.info(logTag, "连接服务端");
        instance.connection.connect();
    }

    /**
     * Clears netResultCallback and cancels the newest timer. It then sends the IMEI as
     * {"param":{"meid":<imei>}} and arms a fresh 180 s timeout.
     */
    @Override
    public void queryMeid() {
        String imei = DeviceInfo2.getImei();
        netResultCallback = null;
        cancelTimers(1);
        JSONObject meidJson = new JSONObject();
        JSONObject paramJson = new JSONObject();
        try {
            meidJson.put("meid", imei);
            paramJson.put("param", meidJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendBytes(CommandPacketBuilder.buildQuery(paramJson.toString()));
        startTimeoutTimer(timeoutMillis, 12);
    }

    /**
     * Runs when dispatch receives 0xC1. It sends the device's local time in the yyyyMMddHHmmss
     * pattern under param.time and arms no timeout.
     */
    private void sendTimeSync() {
        JSONObject timeJson = new JSONObject();
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String d = sdf.format(date);

        JSONObject paramJson = new JSONObject();
        try {
            timeJson.put("time", d);
            paramJson.put("param", timeJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendBytes(M2pPacketBuilder.buildCommand63(paramJson.toString()));
    }

    /**
     * 开始测试
     * @param millis
     */
    @Override
    public void setCountdown(int millis) {
        try{
            JSONObject acquireJson = new JSONObject();
            JSONObject timeJson = new JSONObject();
            timeJson.put("time", millis);
            acquireJson.put("param", timeJson);
            byte[] bytes = M2pPacketBuilder.buildCommand43(acquireJson.toString());
            // Sends only when the builder returned a non-empty packet. Any exception, including
            // one from the builder, is logged and swallowed, and no timeout is armed.
            if(bytes != null && bytes.length > 0){
                sendBytes(bytes);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 获取当前ap连接状态
     */
    @Override
    public void getRemoteApConnectState(SuperModuleNetSetOpenApi.NetResultInfoUiCallback uiCallback) {
        // Kept so that dispatch sends the 0xB3 AP-state reply and the 0xA6 reply to this caller.
        netResultCallback = uiCallback;

        // A single zero byte is the payload. The debug log reads byte 7 of the built packet, so
        // the builder must return at least eight bytes.
        byte[] data = new byte[] {
                (byte) 0x00
        };

        byte[] temp = CommandOrder.GetRemoteApConnectState.buildWithPayload(data);
        sendBytes(temp);
        SenterLog.debug(logTag, "当前命令字--->" + (int) temp[7]);
        startTimeoutTimer(timeoutMillis, 166);
    }

    /**
     * 获取wifi名称
     */
    @Override
    public void scanRemoteAp(SuperModuleNetSetOpenApi.NetResultInfoUiCallback uiCallback) {
        // Kept so that dispatch sends the 0xB1 wifi reply, as a String, to this caller.
        netResultCallback = uiCallback;

        byte[] data = new byte[] {
                (byte) 0x00
        };

        byte[] bytes = CommandOrder.ScanRemoteAp.buildWithPayload(data);
        sendBytes(bytes);
        SenterLog.debug(logTag, "当前命令字--->" + (int) bytes[7]);
        startTimeoutTimer(timeoutMillis, 166);
    }
    
    @Override
    public boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean bean) {
        // Clears netResultCallback and cancels the newest timer before a new report request arms
        // its own timer.
        netResultCallback = null;
        cancelTimers(1);
        JSONObject paramJson = new JSONObject();
        JSONObject taskIDJsonObject = new JSONObject();

        // speedTestOrder becomes the param object when it parses as JSON. Otherwise the raw string
        // is wrapped under zjparam in the empty object made above. For example, "abc" fails to
        // parse and is sent as {"param":{"zjparam":"abc"}}.
        try {
            taskIDJsonObject = new JSONObject(bean.speedTestOrder);
        } catch (JSONException e) {
            e.printStackTrace();
            String zjparam = bean.speedTestOrder;
            try {
                taskIDJsonObject.put("zjparam", zjparam);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        try {
            paramJson.put("param", taskIDJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns the transport's write result; the timeout is armed either way.
        boolean isOrverWrite = sendBytes(CommandPacketBuilder.buildResultReport(paramJson.toString()));
        startTimeoutTimer(timeoutMillis, 12);
        return  isOrverWrite;
    }

    /**
     * 配置网络参数（简易版）
      * @param netconfigurate
     */
    @Override
    public boolean configureNetwork(SpeedTestOpenApi.Netconfigurate netconfigurate) throws JSONException {
        // Branches on the concrete config class. An unmatched type sends {"param":{}} with no
        // networkMode. Here a JSONException reaches the caller, whereas configureBaseNetwork
        // catches it.
        netResultCallback = null;
        JSONObject paramObject = new JSONObject();
        if(netconfigurate instanceof DhcpNetConfig){
            paramObject.put("networkMode", "0xC2");
        }else if(netconfigurate instanceof PppoeConfig){
            paramObject.put("networkMode", "0xC3");
            paramObject.put("pppoeName", ((PppoeConfig) netconfigurate).user);
            paramObject.put("pppoePassword", ((PppoeConfig) netconfigurate).password);
        }else if(netconfigurate instanceof StaticIpConfig){
            paramObject.put("networkMode", "0xC1");
            paramObject.put("staticIp", ((StaticIpConfig) netconfigurate).ip);
            paramObject.put("staticMask", ((StaticIpConfig) netconfigurate).mask);
            paramObject.put("staticGateway", ((StaticIpConfig) netconfigurate).gateway);
            paramObject.put("staticDns", ((StaticIpConfig) netconfigurate).dns);
        }else if(netconfigurate instanceof ApConnectBean){
            paramObject.put("networkMode", "0xC4");
            paramObject.put("apEssid",((ApConnectBean) netconfigurate).getEssid());
            paramObject.put("apPassword", ((ApConnectBean) netconfigurate).getPassword());
            paramObject.put("apSecurityPolicy", ((ApConnectBean) netconfigurate).getSecurityPolicy());
            paramObject.put("apFrequency", ((ApConnectBean) netconfigurate).getFrequency());
            paramObject.put("apMac", ((ApConnectBean) netconfigurate).getMac());
            paramObject.put("apChannel", ((ApConnectBean) netconfigurate).getChannel());
        }
        JSONObject jsonObject=new JSONObject();
        jsonObject.put("param", paramObject);
        boolean isOrverWrite = sendBytes(M2pPacketBuilder.buildCommand90(jsonObject.toString()));
        startTimeoutTimer(timeoutMillis, 166);
        return isOrverWrite;
    }

    /**
     * 配置网络参数（完整版）
     * @param netconfigurate
     * @param uiCallback
     */
    @Override
    public boolean configureBaseNetwork(SuperModuleNetSetOpenApi.BaseNetconfigurate netconfigurate, SuperModuleNetSetOpenApi.NetResultInfoUiCallback uiCallback) {
        netResultCallback = uiCallback;
        JSONObject paramObject = new JSONObject();
        // Each branch sets this, but the send result overwrites it. It stays false only if
        // building the JSON throws, and in that case nothing is sent and no timer is armed.
        boolean isNetstateUpgrade = false;
        try {
            if(netconfigurate instanceof DhcpNetConfig){
                paramObject.put("networkMode", "0xC2");
                isNetstateUpgrade = true;
            }else if(netconfigurate instanceof PppoeConfig){
                paramObject.put("networkMode", "0xC3");
                paramObject.put("pppoeName", ((PppoeConfig) netconfigurate).user);
                paramObject.put("pppoePassword", ((PppoeConfig) netconfigurate).password);
                isNetstateUpgrade = true;
            }else if(netconfigurate instanceof StaticIpConfig){
                paramObject.put("networkMode", "0xC1");
                paramObject.put("staticIp", ((StaticIpConfig) netconfigurate).ip);
                paramObject.put("staticMask", ((StaticIpConfig) netconfigurate).mask);
                paramObject.put("staticGateway", ((StaticIpConfig) netconfigurate).gateway);
                paramObject.put("staticDns", ((StaticIpConfig) netconfigurate).dns);
                isNetstateUpgrade = true;
            }else if(netconfigurate instanceof ApConnectBean){
                paramObject.put("networkMode", "0xC4");
                paramObject.put("apEssid",((ApConnectBean) netconfigurate).getEssid());
                paramObject.put("apPassword", ((ApConnectBean) netconfigurate).getPassword());
                paramObject.put("apSecurityPolicy", ((ApConnectBean) netconfigurate).getSecurityPolicy());
                paramObject.put("apFrequency", ((ApConnectBean) netconfigurate).getFrequency());
                paramObject.put("apMac", ((ApConnectBean) netconfigurate).getMac());
                paramObject.put("apChannel", ((ApConnectBean) netconfigurate).getChannel());
            }
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("param", paramObject);
            isNetstateUpgrade = sendBytes(M2pPacketBuilder.buildCommand90(jsonObject.toString()));
            startTimeoutTimer(timeoutMillis, 166);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isNetstateUpgrade;
    }


    /**
     * 真正发送
     */
    @Override
    public boolean powerOn(SpeedTestOpenApi.UICallback cb) {
        // Opens the connection on a new thread and returns false at once. The caller learns the
        // outcome only through the callback.
        speedTestCallback = cb;
        new Thread(){
            @Override
            public void  run(){
                // currentMode always ends equal to activeMode, 1 unless something outside changes
                // it.
                currentMode = initialMode;
                currentMode = activeMode;
                instance.connection.open(null);

                // Stamped after open returns, so the timeout counts from the moment the connection
                // opened.
                lastActiveTime = lastSentTime = System.currentTimeMillis();
                startTimeoutTimer(timeoutMillis, 169);
            }
        }.start();
        return false;
    }

    @Override
    public boolean destroy(SuperModuleConst.ProcessEnum processEnum) {
        // Stops heartbeat, watchdog and keep-alive work, disconnects, and cancels every remaining
        // timer. It then clears both static instance references, so getInstance must run again
        // before further use.
        netResultCallback = null;
        stopAll();
        cancelTimers(timers.size());
        instance = null;
        BaseSpeedTestManager.instance = null;
        return true;
    }

    @Override
    public boolean stopSpeedTest() {
        // Writes the cancel packet directly instead of through sendBytes. The timing stamps stay
        // untouched and no timeout is armed.
        netResultCallback = null;
        byte[] bytes = M2pPacketBuilder.buildCancel();
        boolean write = instance.connection.write(bytes);

        return write;
    }

    @Override
    public boolean powerOff(int flag) {
        // Returns true once write returns without throwing, whatever write reported; flag is not
        // read.
        netResultCallback = null;
        boolean send = false;
        try{
            byte[] bytes = M2pPacketBuilder.buildInfo();
            instance.connection.write(bytes);
            send = true;
        }catch (Exception e){

        }
        return send;
    }

    @Override
    public void reset() {
        super.reset();
    }


    private Handler uiHandler;

    private ResponseHandler responseHandler;
    private ProtocolListener protocolHandler = null;

    private static int initialMode;
    public static int activeMode = 1;

    public static int currentMode;

    /**
     * running is cleared only when a heartbeat timer exists. The watchdog also stops because its
     * thread is interrupted. Needs a non-null instance, since the connection is reached through
     * it.
     */
    public void stopAll() {
        if(heartbeatTimer != null){
            heartbeatTimer.cancel();
            heartbeatTimer = null;
            running = false;
        }
        if (null != instance.watchdogThread) {
            instance.watchdogThread.interrupt();
            watchdogThread.isAlive();
            instance.watchdogThread = null;
        }
        if (null != instance.keepAliveThread) {
            instance.keepAliveThread.interrupt();
            keepAliveThread.isAlive();
            instance.keepAliveThread = null;
        }
        instance.connection.disconnect();
        System.gc();
    }

    private static final String defaultIp = "192.168.2.2";
    private static final String defaultNetmask = "255.255.255.0";

    /**
     * The watchdog reconnects when no reply has arrived for longer than this, 10000 ms.
     */
    long watchdogIntervalMillis = 10000;
    /**
     * Stays -1 until a -87 or 0xA8 reply stores cmd here.
     */
    public static int regionCode = -1;
    private ApWatchdogThread watchdogThread;

    /*
     * network watchdog, reconnect if connection break
     */
    private class ApWatchdogThread extends Thread {
        @Override
        public void run() {
            // Loops without sleeping while running. When the last reply is more than 10 s old, it
            // disconnects, posts a reconnect to the handler's thread and calls stopAll. stopAll
            // interrupts this thread, which ends the loop.
            while (running && !isInterrupted()) {
                try {
                    if ((System.currentTimeMillis() - lastReceiveTime) > watchdogIntervalMillis) {
                        if(instance.connection != null){
                            instance.connection.disconnect();
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    instance.connection.connect();
                                }
                            });
                            stopAll();
                        }else{
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any exception in the check, such as from a cleared instance, reports 225 "Ap
                    // disconnect", cancels the newest timer and ends the loop.
                    speedTestCallback.ReportTest(225, "Ap disconnect");
                    cancelTimers(1);
                    e.printStackTrace();
                    break;
                }
            }
        }
    }

    /**
     * Gates the watchdog loop: startThreads sets it and stopAll clears it.
     */
    boolean running = false;
    boolean connecting = false;
    boolean ready = false;

    /**
     * Only creates the shared heartbeat timer. That timer sends a query packet at once and then
     * every 7000 ms on its own thread, and this thread ends right after scheduling.
     */
    private class KeepAliveThread extends Thread {
        @Override
        public void run() {
            heartbeatTimer = new Timer();
            heartbeatTask = new TimerTask() {
                @Override
                public void run() {
                    sendHeartbeat();
                }
            };
            heartbeatTimer.schedule(heartbeatTask, 0, 7000);
        }
    }

    /**
     * Writes directly, bypassing sendBytes, so heartbeats never reset the timeout stamps. Failures
     * are logged and swallowed.
     */
    private void sendHeartbeat() {
        final byte[] b;
        try {
            b = M2pPacketBuilder.buildQuery();
            instance.connection.write(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Guarded by keepAliveThread being null, so repeated -87 replies start one heartbeat and one
     * watchdog until stopAll clears the field.
     */
    public void startThreads() {
        if(instance.keepAliveThread == null){
            instance.keepAliveThread = new KeepAliveThread();

            instance.watchdogThread = new ApWatchdogThread();
            instance.watchdogThread.start();
            running = true;
            instance.keepAliveThread.start();
        }
    }
    /**
     * 连接设备返回的数据进行解析.
     */
    public class ResponseHandler extends ProtocolCallback {
        @Override
        public void dispatch(int what, int cmd, int dec, Object arg) {
            // Each reply makes lastActiveTime equal to lastSentTime so the next timeout tick
            // refreshes it. lastReceiveTime feeds the watchdog.
            lastActiveTime = lastSentTime;
            lastReceiveTime = System.currentTimeMillis();
            // Narrowing to a byte lets constants above 0x7F match. For example, what 225 becomes
            // -31, which matches case (byte) 0xE1.
            switch ((byte) what){
                case (byte) 0xE1://移动模块超时
                    if(netResultCallback != null){
                        netResultCallback.reportState(225, "模块超时未响应");
                    }
                    break;
                // Stores cmd and reports arg only when speedTestCallback is set. It then sleeps
                // 600 ms on the dispatching thread before starting the heartbeat and watchdog.
                case -87: //区域号
                    if(speedTestCallback != null){
                        regionCode = cmd;
                        speedTestCallback.speedModulePropertyReport((SpeedModuleParser.SpeedModuleInfo) arg);
                        SenterLog.error(logTag, "收到区域号：" + regionCode);
                    }
                    try {
                        Thread.sleep(600);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    startThreads();
                    break;
                case 0x0C: //上报结果
                    // arg must be a SpeedTestResultBean. The newest timer is cancelled only for
                    // nonzero cmd, so a cmd of 0 leaves the timeout running.
                    SpeedTestOpenApi.SpeedTestResult testResultBean = ((SpeedTestResultBean) arg).toSpeedTestResult((SpeedTestResultBean) arg);
                    speedTestCallback.speedTestResultReport(cmd, testResultBean);
                    if(cmd != 0){
                        cancelTimers(1);
                    }
                    break;
                case (byte) 0xB1: //上报当前wifi
                    if(netResultCallback != null){
                        netResultCallback.reportState(177, (String) arg);
                    }
                    SenterLog.error(logTag, "收到的wifi :-------->" + arg);
                    break;
                case (byte) 0xB3: //AP连接状态
                    SenterLog.error(logTag, "收到AP的状态为" + cmd);
                    // cmd 1 maps to ApConnected; any other value maps to ApDisConnected.
                    String s = "ApDisConnected";
                    if(cmd == 1){
                        s = "ApConnected";
                    }
                    if(netResultCallback != null){
                        netResultCallback.reportState(179, s);
                    }
                    break;
                case (byte) 0xC1: //下发当前时间
                    sendTimeSync();
                    break;
                case 0x3E://上报测速盒id
                    cancelTimers(1);
                    speedTestCallback.ReportTest(227, cmd + "-" + dec);
                    break;
                case 0x2B://提交测速参数
                    cancelTimers(1);
                    speedTestCallback.ReportTest(43, "" + cmd);
                    break;
                case 0x2E://进行在线升级.
                    cancelTimers(1);
                    int result = cmd;
                    // cmd 0 through 5 map to fixed messages and anything else to the unknown-error
                    // text. The & 0xFF masks leave these small constants unchanged.
                    String result2 = result == (0x00 & 0xFF) ? "无须升级" :
                            result == (0x01 & 0xFF) ? "升级成功" :
                                    result == (0x02 & 0xFF) ? "连不上服务器" :
                                            result == (0x03 & 0xFF) ? "服务器无响应" :
                                                    result == (0x04 & 0xFF) ? "下载文件异常" :result == (0x05 & 0xFF) ? "服务端响应异常" :
                                                            "未知异常";
                    speedTestCallback.ReportTest(17, result2);
                    break;
                // Matches any what whose low byte is zero, for example 0 or 256.
                case 0://发现有最新版本升级.
                    speedTestCallback.ReportTest(0, "发现最新版本，请连接3G或wifi进行升级，不升级应用将无法使用！");
                    cancelTimers(1);
                    break;
                // Goes to netResultCallback when set, otherwise to speedTestCallback, with the
                // same mapping. cmd 0x01 reports 114 with no text; 0x13, 0x11 and 0x12 report 115
                // with specific texts; anything else reports 115 with a generic failure text.
                case (byte) 0xA6:  //配置网络结果回调.
                    cancelTimers(1);
                    if(netResultCallback != null){
                        if(cmd == 0x01){
                            netResultCallback.reportState(114, null);
                        }else if(cmd == 0x13){
                            netResultCallback.reportState(115, "参数配置有误");
                        }else {
                            if(cmd == 0x11){
                                netResultCallback.reportState(115, "用户名密码错误");
                            }else if(cmd == 0x12){
                                netResultCallback.reportState(115, "网络不通");
                            }else {
                                netResultCallback.reportState(115, "网络配置失败");
                            }
                        }
                    }else {
                        if(cmd == 0x01){
                            speedTestCallback.ReportTest(114, null);
                        }else if(cmd == 0x13){
                            speedTestCallback.ReportTest(115, "参数配置有误");
                        }else {
                            if(cmd == 0x11){
                                speedTestCallback.ReportTest(115, "用户名密码错误");
                            }else if(cmd == 0x12){
                                speedTestCallback.ReportTest(115, "网络不通");
                            }else {
                                speedTestCallback.ReportTest(115, "网络配置失败");
                            }
                        }
                    }
                    break;
                case (byte) 0xA8://改造的测速盒子获取测速区域号回调
                    cancelTimers(1);
                    // With no UI callback it returns before storing regionCode, though the timer
                    // is already cancelled.
                    if(speedTestCallback == null){return;}
                    regionCode = cmd;
                    SpeedTestResultBean resultBean = (SpeedTestResultBean) arg;
                    SpeedTestOpenApi.SpeedTestResult testResultM2pBox = resultBean.toSpeedTestResult(resultBean);
                    speedTestCallback.speedTestResultReport(168, testResultM2pBox);
                    SenterLog.error(logTag, "收到区域号：" + regionCode);
                    break;
            }
        }

    }

    /**
     * Frame sink for the transport. n 180 reports 115 and then 180 to the UI callback, which must
     * be set. Every other frame goes to the live instance's protocol handler and is dropped when
     * no instance exists.
     */
    public static class NotifyListener implements FrameListener {
        @Override
        public void onNotify(int n, int cmd, int dec, Object arg) {
            if (n == 180) {
                speedTestCallback.speedTestResultReport(115, null);
                speedTestCallback.ReportTest(180, "与测速盒子断开连接");
            }else if(instance != null){
                instance.protocolHandler.onNotify(n, cmd, dec, arg);
            }
        }
    }
}
