/*
 * Drives a speed-test module over a serial link. Each request wraps a JSON payload under "param",
 * sends it as a packet from CommandPacketBuilder and arms a static watchdog timer. Incoming frames
 * travel from SerialTransport to Notifier, then to the SeedTestProtocol session, then to
 * ResponseHandler.dispatch. Dispatch cancels the watchdog and either forwards results to the UI
 * callback or answers the module's requests for the time and MEID. The timer, timestamps,
 * uiCallback, instance and regionCode are all static and shared. powerOn must run first, because
 * it stores the callback and opens the transport on a background thread; regionCode, set from the
 * module's property report, decides whether powerOff pings and waits.
 */
package app.speedtest;

import app.gather.GatherProxy;
import app.device.system.SystemOper;
import app.comm.FrameListener;
import app.comm.impl.SerialTransport;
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
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.util.DeviceInfo2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Notifier and the watchdog task reach the transport and protocol session through the static
 * instance field, so they act on whichever object getInstance built last.
 */
public class SpeedTestManager extends BaseSpeedTestManager {
    private final static String TAG ="BananaM2plusONUSpeedTestManager";

     /**
      * Set after every packet write and in powerOn, and the watchdog measures elapsed time from
      * it, so any send restarts the countdown without re-arming the timer.
      */
     private static long startTime;
     private static long lastActivityTime;
     /**
      * Each caller in this class calls cancelTimeout before startTimeout, so the previous Timer is
      * stopped before this field is replaced.
      */
     private static Timer timer;
     private static long elapsedTime;


    /**
     * @param limitMillisecond 超时的时间
     * @param order 未使用
     */
    public static   void startTimeout(final int limitMillisecond,final int order) {

        // The task runs at once and then every second. With limit 180000 ms and startTime set at
        // the last send, the first tick where now minus startTime reaches 180000 reports 225
        // "timeout". Because the deadline counts from startTime rather than from arming, a later
        // send pushes it back.
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                SenterLog.error(TAG,"计时器计时");
                // Overwritten with the current time on each tick; here it only feeds the
                // elapsedTime calculation.
                lastActivityTime = System.currentTimeMillis();
                elapsedTime = lastActivityTime - startTime;
                if (elapsedTime >= limitMillisecond) {
                   uiCallback.ReportTest(
                           225,"timeout"
                   );
                    instance.transport.stopParsing();
                    // Cancelling from inside the task stops its own Timer, so the timeout is
                    // reported once.
                    cancelTimeout();
                }
            }
        };
        // 设置定时器，立即执行，每隔1秒检查一次
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * 发送数据封装
     */
    private  boolean sendBytes(byte[] sendBuff) {
        //连接状态
        boolean isConn = transport.write(sendBuff);
        // The clock restarts after the write whether or not transport.write reported success; the
        // method returns that write result.
        startTime = System.currentTimeMillis();
        lastActivityTime = startTime;
        return isConn;
    }

    /**
     * 取消计时器
     */
    public static void cancelTimeout() {
       // The null check lets this be called when nothing is armed, and clearing the field turns a
       // second call into a no-op.
       if (null != timer) {
           timer.cancel();
           timer.purge();
           timer=null ;
       }
    }

    /**
     * Being static, it forwards through the static instance rather than through the manager that
     * created it.
     */
    public static class Notifier implements  FrameListener {

        @Override
        public void onNotify(int command, int code, int integer, Object data) {
            instance.protocolSession.onNotify(command, code, integer, data);
        }

    }


    //超时时间
    public static int  timeoutMs =3*60*1000 ;
    //回复后的超时时间
    public static int  replyTimeoutMs =70*1000 ;
    //自定义超时标志
    public boolean timedOut = false;
    //资讯协议类
    private ProtocolListener protocolSession  =null ;
     //串口连接信息
    private SerialTransport transport ;
    //通知类
    private Notifier notifier;
    //应答解析器
    private ResponseHandler responseHandler;
    //系统操作串口类
    private SystemOper serialPort;
    //模块属性上报中返回的区域号
    public static int regionCode=-1 ;
    /**
     * The transport is given the notifier, so decoded frames return through onNotify to
     * protocolSession and on to responseHandler. Because ResponseHandler is an inner class, its
     * dispatch calls sendTime and sendMeid on this manager.
     */
    public SpeedTestManager() {
        notifier = new Notifier();
        transport =new SerialTransport(notifier);
        responseHandler =new ResponseHandler()  ;
        protocolSession = new SeedTestProtocol(
                responseHandler
        );
    }





     /*
    该类中包含 主动请求和应答发送的发送方式
     */
    private static SpeedTestOpenApi.UICallback uiCallback;
    private  static SpeedTestManager instance;
    /**
     * Every call builds a fresh manager and stores it, so the static Notifier and watchdog switch
     * to the new object while earlier references stay as they were.
     */
    public static  BaseSpeedTestManager getInstance() {
        if (null!=instance) {
            instance =null ;
        }
        instance =new SpeedTestManager();
        SenterLog.debug(TAG,"原来没有重新生成m"+TAG);
        return instance;
    }


    /**
     * 发送当前时间
     */
    private void sendTime() {
        JSONObject jsonp =new JSONObject();
        //时间
        Date currentTime = new Date();
        // 时间格式化
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // The pattern yields 14 digits (year, month, day, hour, minute, second) in the default
        // time zone.
        String formattedDateTime = dateFormat.format(currentTime);
        JSONObject jsons =new JSONObject();
        try {
            jsonp.put("time", formattedDateTime);
            // Produces {"param":{"time":...}}; on a JSONException the partly filled object is
            // still sent.
            jsons.put("param", jsonp);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent as the answer to the module's 0xC1 request. Since it goes through sendBytes, it
        // also restarts the running watchdog's clock.
        sendBytes(CommandPacketBuilder.buildStart(jsons.toString()));

    }
    /**
     * 发送设备 MEID
     */
    private void sendMeid() {
        JSONObject jsonp =new JSONObject();
        JSONObject jsons =new JSONObject();

        // The value from getImei is sent as {"param":{"meid":...}} with buildConfig, in answer to
        // command 0x0E.
        String meid = DeviceInfo2.getImei();
        try {
            jsonp.put("meid", meid);
            jsons.put("param", jsonp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendBytes(CommandPacketBuilder.buildConfig(jsons.toString()));
    }



    /**
     * With timeout 10 and regionCode set: the ping goes out and an 8 s countdown thread starts,
     * then the caller is held 2 s. After the transport closes and timedOut is cleared,
     * waitForReply polls until the thread sets timedOut at about 8 s. With regionCode -1 both
     * steps return at once, so power is cut immediately.
     */
    @Override
    public boolean powerOff(int onTimeKeepSeconds) {
        //倒计时
        startCountdown(10);
        //断串口
        transport.close();
        //超时标志设为false
        timedOut=false ;
        //取消计时器
        cancelTimeout();
        //等待回复
        waitForReply(10);
        // serialPort is assigned only by the thread started in powerOn.
        serialPort.stopPPPoEDial();
        // Runs only after the wait, so the ping has had its countdown before PPPoE is stopped and
        // the GPIO is switched off; the method then always returns true.
        serialPort.gpioCpu2Off();
        //断串口
        SenterLog.debug(TAG,"倒计时到时，断电");
        uiCallback.powerOffReport();
        SeedTestProtocol.protocolObj=null;
        GatherProxy.getInstance().reportSt327SpeedTestStop();
        return true ;
    }


    @Override
    public boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean netSpeedTestConfigBean) {
        //启动解析串口数据
        transport.startParsing();
        // Cancelling first lets startTimeout below replace a stopped Timer.
        cancelTimeout();
        JSONObject jsons =new JSONObject();
        JSONObject jsonp =new JSONObject();
         try {
             try {
                 // An order "{\"a\":1}" becomes {"param":{"a":1}}. An order "abc" fails to parse,
                 // keeps the empty object and becomes {"param":{"zjparam":"abc"}}.
                 jsons =new JSONObject(netSpeedTestConfigBean.speedTestOrder);
             } catch (JSONException e) {
                 e.printStackTrace();
                 jsons.put("zjparam", netSpeedTestConfigBean.speedTestOrder);
             }

             jsonp.put("param", jsons);
         } catch (JSONException e) {
             e.printStackTrace();
             }
        boolean s = sendBytes(CommandPacketBuilder.buildResultReport(jsonp.toString()));
        // Armed with timeoutMs, which is 3*60*1000 = 180000 ms; the 0xA8 or 0x0C result in
        // dispatch cancels it.
        startTimeout(timeoutMs, 12);
        return s;
    }




    /**
     *设置网络参数，发送给模块
     */
    @Override
    public boolean configureNetwork(SpeedTestOpenApi.Netconfigurate netconfig) throws JSONException {
        //启动解析串口数据
        transport.startParsing();
        cancelTimeout();
        // The mode is sent as the string "0xC2", "0xC3" or "0xC1" for DHCP, PPPoE or static
        // configs, plus that type's fields. Any other config type sends {"param":{}}. A
        // JSONException here reaches the caller after parsing has started and the timer was
        // cancelled, and nothing is sent.
        JSONObject jsons = new JSONObject();
        if (netconfig instanceof DhcpNetConfig) {
            jsons.put("networkMode", "0xC2");
        } else if (netconfig instanceof PppoeConfig) {
            jsons.put("networkMode", "0xC3");
            PppoeConfig config = (PppoeConfig) netconfig;
            String user = config.user;
            jsons.put("pppoeName", user);
            String password = config.password;
            jsons.put("pppoePassword", password);
        } else if (netconfig instanceof StaticIpConfig) {
            jsons.put("networkMode", "0xC1");
            StaticIpConfig config = (StaticIpConfig) netconfig;
            String ip = config.ip;
            jsons.put("staticIp", ip);
            String mask = config.mask;
            jsons.put("staticMask", mask);
            String gateway = config.gateway;
            jsons.put("staticGateway", gateway);
            String dns = config.dns;
            jsons.put("staticDns", dns);
        }
         JSONObject json =new JSONObject();
        json.put("param", jsons);
        // The module's reply arrives as 0xA6, which dispatch maps to UI codes 114 or 115.
        boolean sdft = sendBytes(CommandPacketBuilder.buildStatus(json.toString()));
        startTimeout(timeoutMs, 166);
        return sdft;
    }


    @Override
    public boolean powerOn(SpeedTestOpenApi.UICallback callback) {
        // The return value is always false and says nothing about success, since the hardware work
        // happens later on the thread below.
        this.uiCallback = callback;

        new Thread() {
            @Override
            public void run() {
                // The only place serialPort is assigned, which powerOff depends on.
                serialPort = SystemOper.getInstance();
                SenterLog.error(TAG, "给猫加电，串口打开");

                //先停掉所有传输，清空一下旧数据
                serialPort.telephoneOff();
                serialPort.gpioCpu2On();
                //清空内部数据

                GatherProxy.getInstance().reportSt327SpeedTestInit();


                // An interruption during the 100 ms pause is logged and the transport is opened
                // anyway.
                try {
                    // 串口打开需要时间，等待一段时间然后再读取
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                SenterLog.error(TAG, "串口打开，开始接收串口过来数据");
                //开始直接串口给到transport进行处理分析
                transport.open(serialPort);
                SenterLog.error(TAG, "界面回调赋值，界面可接收数据");

                //开始计时
                startTime = System.currentTimeMillis();
                // Starting from power-on, the module has 180000 ms to send its property report
                // (0xA9), whose handler cancels this watchdog.
                lastActivityTime = startTime;
                cancelTimeout();
                startTimeout(timeoutMs,169);
            }
        }.start();

        return false;
    }

    @Override
    public boolean destroy(SuperModuleConst.ProcessEnum processEnum) {
        // Clearing both static instance fields makes the next getInstance build a new manager;
        // regionCode and uiCallback keep their values.
        cancelTimeout();
        transport.close();
        instance = null;
        BaseSpeedTestManager.instance =null ;
        SenterLog.debug(TAG,"m"+TAG+"销毁了");
        return true ;
    }

    @Override
    public boolean sendJsonParam(JSONObject json) {
        // The JSON goes out as {"param":json} via buildReply, then the watchdog is re-armed with
        // replyTimeoutMs (70000 ms). The result is false whatever the write returned.
        cancelTimeout();
         JSONObject jsons =new JSONObject();
        try {
            jsons.put("param",json );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendBytes(CommandPacketBuilder.buildReply(jsons.toString()));
        //响应后重新计时，设置的超时时间
        startTimeout(replyTimeoutMs,12);
        return  false ;
    }


    /**
     * 阻塞等待，最多指定秒数，超时标志置位后提前结束
     *
     * @param  timeOut 时间（秒）
     */
    public void waitForReply(int timeOut) {
        // Returns immediately while regionCode is -1, meaning no property report has arrived.
        // Otherwise timedOut is checked before each one-second sleep, so the loop ends within
        // about a second of the flag being set, or after timeOut seconds.
        if (regionCode == -1) {
            return ;
        }
        int count = 0;
        while (!timedOut && count < timeOut) {
            count++;
            try{
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 界面要求断电发送ping倒计时
     *
     * @param timeout 倒计时
     */
    public synchronized void startCountdown(final int timeout) {
        // Holds the object lock for the 2 s caller sleep as well, so two countdowns can't start
        // together. Without a region code, no ping is sent and timedOut is not touched.
        if (regionCode == -1) {

            return;
        }
        sendBytes(CommandPacketBuilder.buildPing());
        //启动一个计时器线程
        new Thread() {
            @Override
            public void run() {
                int count = 0;
                // Counts timeout minus 2 seconds, 8 for 10, because the caller already spends 2 s
                // in the sleep below; a timeout of 2 or less sets the flag almost at once.
                while (count < timeout - 2) {
                    count++;
                    SenterLog.debug(TAG, "计时" + count + "s");
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                //时间到了
                timedOut = true;

                SenterLog.debug(TAG, "计时时间到，可以断电");

            }
        }.start();

        try{
            Thread.sleep(2000);
        }catch (InterruptedException e1){
            e1.printStackTrace();
        }
    }


    /**
     * 停止测速
     */
    @Override
    public boolean stopSpeedTest() {
        // Re-armed below with timeoutMs, not replyTimeoutMs, and the write result is returned.
        cancelTimeout();
        // Written directly rather than through sendBytes, so startTime is refreshed here for this
        // packet.
        byte[] stop = CommandPacketBuilder.buildStop();
        boolean b = transport.write(stop);
        startTime = System.currentTimeMillis();
        lastActivityTime = startTime;
        //响应后重新计时，设置的超时时间
        startTimeout(timeoutMs,12);
         return b;
    }

    @Override
    public void reset() {
        // Only the base class reset runs; the timer and transport are not touched here.
        super.reset();
    }


    /*
     根据解析结果判断响应任务
     方法内，解析响应后判断分类
     */
    public class ResponseHandler extends ProtocolCallback {
        @Override
        public void dispatch(int command, int code, int integer, Object data) {

            // Casting to byte lets labels such as (byte) 0xA9 match whether the command arrives as
            // 0xA9 or as its sign-extended value. Commands not listed are ignored and leave the
            // watchdog running.
            switch ((byte) command) {
                //模块属性信息的回复// 命令字 0xA9
                case (byte) 0xA9:
                    //回复之后停止计时
                    cancelTimeout();
                    if ( null !=uiCallback) {
                        // regionCode is stored only when a UI callback exists, and that value is
                        // what enables the ping and the wait in powerOff.
                        regionCode = code;
                        uiCallback.speedModulePropertyReport((SpeedModuleParser.SpeedModuleInfo) data);
                        SenterLog.error(TAG, "收到区域号：" + regionCode);
                    }
                    break;
                case (byte) 0xA8: //速度测试状态上报
                    if (null == uiCallback) {
                        return;
                    }
                    // 调用实例中的toSpeedTestResult方法，获取SpeedTestResult类型的数据
                    SpeedTestResultBean resultBean = (SpeedTestResultBean) data;
                    SpeedTestOpenApi.SpeedTestResult speedTestBean = resultBean.toSpeedTestResult(resultBean);
                    uiCallback.speedTestResultReport(168, speedTestBean);
                    cancelTimeout();
                    break;
                case 0x00:
                    uiCallback.ReportTest(
                            0, "发现最新版本，请连接3G或wifi进行升级，不升级应用将无法使用！"
                    );
                    SenterLog.debug(TAG, "告诉界面升级");
                    cancelTimeout();
                    break;
                case (byte) 0xA6://网络配置结果
                    cancelTimeout();
                    // Code 0x01 reports 114 with no message. 0x11, 0x12 and 0x13 report 115 with
                    // their own text, and any other code reports 115 with the generic text.
                    if (code == 0x13) {
                        uiCallback.ReportTest(
                                115, "参数配置有误"
                        );
                    } else if (code == 0x11) {
                        uiCallback.ReportTest(
                                115, "用户名密码错误"
                        );
                    } else if (code == 0x12) {
                        uiCallback.ReportTest(
                                115, "网络不通"
                        );
                    } else if (code == 0x01) {
                        uiCallback.ReportTest(
                                114, null
                        );
                    } else {
                        uiCallback.ReportTest(
                                115, "网络配置失败"
                        );
                    }
                    break;
                case 0x05:
                    cancelTimeout();
                    uiCallback.ReportTest(
                            5,"json格式异常"
                    );
                    break;
                case 0x0C:
                    // 强制类型转换并调用 toSpeedTestResult 方法
                    SpeedTestResultBean bean = (SpeedTestResultBean) data;
                    SpeedTestOpenApi.SpeedTestResult speedTest = bean.toSpeedTestResult(bean);
                    uiCallback.speedTestResultReport(code, speedTest);

                    // With code 0x00 the result is reported but the watchdog keeps counting; with
                    // any other code, such as 0x02, the report is followed by cancelling it.
                    if (code == 0x00) {
                       return;
                    }
                    cancelTimeout();
                    break;
                case (byte) 0xA5:
                    cancelTimeout();
                    // The payload is cast to a String and forwarded unchanged with code 116.
                    String ip = (String) data;
                    uiCallback.ReportTest(
                            116, ip
                    );
                    break;
                case (byte) 0xC1://发送时间
                    // Unlike the other cases this leaves the watchdog armed, but the reply resets
                    // startTime and so extends its deadline.
                    sendTime();
                    break;
                case 0x0E://发送唯一码
                    sendMeid();
                    break;
            }
        }
    }


}
