/*
 * Controls a box over Bluetooth and, once the box is up, over its Wi-Fi access point. The
 * constructor wraps the Bluetooth address from args[0] in a session and a power controller, and
 * createChannel() opens that link. start() fetches the box's device info, stores it, sets the box
 * clock, waits 15 s, then joins the box's access point and hands both links to an
 * OnuSessionControllerImpl for initialisation. enterWorkMode() powers the unit on and starts a
 * watchdog thread that calls keepLive() every four minutes until it is stopped.
 */
package app.onu.helper;

import android.content.Context;
import android.content.SharedPreferences;

import onu.control.impl.OnuSessionControllerImpl;
import app.onu.config.PowerControllerFactory;
import device.power.box.protocol.BoxCommand;
import app.transport.Connection;
import app.transport.ExtendedConnection;
import app.transport.frame.BluetoothSession;
import app.transport.frame.JsonFrameCodec;
import b.d.v.s.network.WifiSession;
import com.ralvivan.support.newonu.beans.PackageUpgrade;
import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.ChannelUtils;
import com.ralvivan.support.util.JsonUtils;
import com.ralvivan.support.util.WifiConnector;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * ONU工具类（蓝牙配网）
 */
final class OnuWifiHelper extends BaseOnuHelper {
    private final static String TAG = "OnuHelperWifi";

    private Connection channel;
    private PowerControllerFactory.PowerController onuDriver;
    private ExtendedConnection telnetClient;
    private Context context;

    private boolean channelConnected = false;

    /**
     * Receives the box device info in start() before the Wi-Fi wait. While it is null, nothing is
     * notified.
     */
    private ONUHelper.Callback callback;


    /**
     * args must hold the Bluetooth MAC address as its first element. No connection is made here.
     */
    OnuWifiHelper(Context context, String... args) {
        this.context = context;
        String macAddress = args[0]; //蓝牙mac地址

        channel = BluetoothSession.fromAddress(macAddress);
        channel.addListener(btListener);

        onuDriver = PowerControllerFactory.create(ONUHelper.Platform.BoxBt, channel);
    }

    /**
     * Sends the device-info request and blocks up to 60000 ms for the reply. On success the info
     * is persisted and the box clock is set before the info is returned. A missing or undecodable
     * reply, an I/O error or an interruption gives null.
     */
    private BoxCommand.BoxDeviceInfo fetchBoxInfo(Connection channel) {
        // 获取Box的设备信息
        SenterLog.info(TAG, "获取Box的设备信息");
        byte[] request = BoxCommand.deviceInfo.buildRequest();
        try {
            channel.write(request);

            byte[] response = channel.readBytesBlocking(60000); //60S获取路由器AP账号
            BoxCommand.BoxDeviceInfo device = JsonFrameCodec.decodeObject(response,
                    BoxCommand.BoxDeviceInfo.class);

            if (null == device) {
                SenterLog.debug(TAG, "60s内路由器程序未启动，获取AP账号失败");
            } else {
                SenterLog.info(TAG, "boxDeviceInfo-->" + device.toString());
                saveBoxInfo(device);
                syncBoxTime(this.channel); //获取了box信息之后对时
            }

            return device;
        } catch (IOException | InterruptedException e) {
            SenterLog.debug(TAG, e);
        }

        return null;
    }

    /**
     * Writes the device fields into a private preferences file. Any exception is logged and
     * swallowed, so start() carries on. The firmware system version is stored twice, once with a
     * "Ver" prefix.
     */
    private void saveBoxInfo(BoxCommand.BoxDeviceInfo device) {
        try{
            //保存Box参数
            SharedPreferences pref = context.getSharedPreferences("ST327Seedtest", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();

            editor.putString("region", device.getRegionNo());
            editor.putString("speetSoftVer", "Ver"+device.getFirmwareSystemVersion());
            editor.putString("speedmoduleMac", device.getMac());
            editor.putString("moduleApSsid", device.getApSsid());
            editor.putString("firmwareMarker", device.getFirmwareMarker());
            editor.putString("firmwareSystemVersion", device.getFirmwareSystemVersion());

            editor.apply();
            SenterLog.info(TAG, "保存Box参数成功");
        }catch (Exception e){
            SenterLog.info(TAG, "保存Box参数异常", e);
        }
    }

    /**
     * Sends the package description as JSON and waits up to 10 s. The result is true only when the
     * box's reply passes the update check.
     */
    private boolean sendUpgrade(Connection channel, PackageUpgrade packageUpgrade) {
        byte[] updateReq = BoxCommand.update.buildRequest(JsonUtils.toJson(packageUpgrade));

        try {
            channel.write(updateReq);
            byte[] updateResp = channel.readBytesBlocking(10000);
            return BoxCommand.update.checkResponse(updateResp);
        } catch (IOException | InterruptedException e) {
            SenterLog.debug(TAG, e);
        }
        return false;
    }

    private boolean setApPower(Connection channel, boolean isOn) {
        byte[] powerReq = isOn ? BoxCommand.apOn.buildRequest() : BoxCommand.apOff.buildRequest();
        try {
            channel.write(powerReq);
            byte[] powerResp = channel.readBytesBlocking(10000);

            return isOn ? BoxCommand.apOn.checkResponse(powerResp) :
                    BoxCommand.apOff.checkResponse(powerResp);
        } catch (IOException | InterruptedException e) {
            SenterLog.debug(TAG, e);
        }
        return false;
    }

    /**
     * Sends the phone's current local time as a 14-digit yyyyMMddHHmmss string. No reply is read,
     * so success only means the write went through.
     */
    private void syncBoxTime(Connection channel) {
        Date now = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE);
        String nowText = format.format(now);

        BoxCommand.BoxTimestamp theTimestamp = new BoxCommand.BoxTimestamp();
        theTimestamp.setTime(nowText);

        byte[] initReq = BoxCommand.initDevice.buildRequest(JsonUtils.toJson(theTimestamp));
        try {
            channel.write(initReq);
            SenterLog.info(TAG, "Box校时成功");
        } catch (IOException e) {
            SenterLog.info(TAG, "Box校时失败", e);
        }
    }

    @Override
    public OnuConst.ErrorNO start(OnuConst.PonType ponType, boolean restoreConfiguration) {
        SenterLog.warn(TAG, "ONU初始化-->" + restoreConfiguration);
        String ssid;
        String psw;
        // A null ponType turns the heartbeat off. The same flag is passed to WifiSession.create
        // below.
        heartbeatEnabled =  (ponType != null);

        BoxCommand.BoxDeviceInfo device = fetchBoxInfo(channel);
        if (device == null) {
            return OnuConst.ErrorNO.FAIL_BOX_BOOT_ERROR1;
        }
        ssid = device.getApSsid();
        psw = device.getApPassword();

        if(callback != null ){
            callback.onBack(device);
        }

        try {
            // Gives the box time to bring up its 2.4G access point before the phone tries to join
            // it. An interrupt aborts start() with FAIL_INTERRUPT.
            Thread.sleep(15000); //给2.4G AP波创造条件
        } catch (InterruptedException e) {
            SenterLog.info(TAG, "等待2.4G AP的时候被打断了", e);
            return OnuConst.ErrorNO.FAIL_INTERRUPT;
        }

        WifiConnector.WifiCipher cipher = device.getWifiCipher();
        telnetClient = WifiSession.create(context, cipher, ssid, psw, heartbeatEnabled);
        // The stream is opened only when the session is not already connected. An I/O failure maps
        // to FAIL_BOX_BOOT_ERROR3, and an IllegalStateException maps to FAIL_BOX_BOOT_ERROR2.
        if (!telnetClient.isConnected()) {
            try {
                telnetClient.openStream();
            } catch (IOException e) {
                SenterLog.debug(TAG, "创建TelnetClient失败是个什么原因？");
                return OnuConst.ErrorNO.FAIL_BOX_BOOT_ERROR3;
            } catch (IllegalStateException e) {
                return OnuConst.ErrorNO.FAIL_BOX_BOOT_ERROR2;
            }
        }
        telnetClient.addListener(telnetListener);

        // The session controller gets both the Bluetooth power controller and the Wi-Fi session.
        // Its initialize() result, possibly null, is returned unchanged.
        driver = new OnuSessionControllerImpl(context, onuDriver, telnetClient);

        OnuConst.ErrorNO errNO = driver.initialize(ponType, restoreConfiguration, null);
        SenterLog.warn(TAG, "ONU初始化结果-->" + (errNO == null ? "null" : errNO.name()));
        return errNO;
    }


    /**
     * Each round sleeps 240000 ms (4 × 60 × 1000). After waking it checks the flag again, because
     * stopWatchdog() may have cleared it meanwhile. The loop stops for good after the first failed
     * keepLive().
     */
    private Runnable watchdogTask = new Runnable() {
        @Override
        public void run() {
            SenterLog.warn(TAG, "ONU踢狗线程开启");
            while (watchdogRunning) {
                try {
                    Thread.sleep(4 * 60 * 1000);
                } catch (InterruptedException e) {
                    SenterLog.warn(TAG, "ONU踢狗线程退出");
                    return;
                }

                if (watchdogRunning && !onuDriver.keepLive()) {
                    watchdogRunning = false;
                    SenterLog.wtf(TAG, "踢狗失败了！");
                }
            }
            SenterLog.warn(TAG, "ONU踢狗线程退出");
        }
    };

    /**
     * These fields are static, so the flag and the thread are shared by every instance of this
     * class.
     */
    private static boolean watchdogRunning = true; //看门狗线程（踢狗）
    private static Thread watchdogThread = null;

    /**
     * Any running watchdog is stopped first, so a repeated successful enterWorkMode() leaves one
     * loop running.
     */
    private synchronized void startWatchdog() {
        stopWatchdog();
        watchdogRunning = true;
        watchdogThread = new Thread(watchdogTask);
        watchdogThread.start();
    }

    private synchronized void stopWatchdog() {
        if (watchdogThread != null) {
            watchdogRunning = false;
            // The interrupt ends the four-minute sleep at once, so the thread exits without
            // waiting for the next round.
            watchdogThread.interrupt();
            watchdogThread = null;
        }
    }

    @Override
    void onBtError() {
        stopWatchdog();
    }

    @Override
    void onTelnetError() {
        telnetClient.reset();
    }

    @Override
    public void setCallback(ONUHelper.Callback callback){
        this.callback = callback;
    }

    public boolean isPowerOn() {
        return onuDriver.isPowerOn();
    }


    @Override
    public boolean powerOff() {
        stopWatchdog();
        // When the Bluetooth link is down, no command is sent and true is returned. The watchdog
        // is stopped in either case.
        if (channel.isConnected()) {
            SenterLog.info(TAG, "蓝牙连着呢，发指令关闭");
            boolean ret = onuDriver.powerOff();
            // The listener is detached here only when the link already existed before
            // createChannel().
            if (channelConnected){
                channel.removeListener(btListener);
            }
            return ret;
        }
        return true;
    }

    @Override
    public boolean setNetMirror(PackageUpgrade packageUpgrade) {
        return sendUpgrade(channel, packageUpgrade);
    }
    @Override
    public boolean enterWorkMode(ONUHelper.WorkMode workMode) {
        boolean ret;
        // Only simulate and test power the unit on. Any other mode returns false, and the watchdog
        // starts only after a successful power-on.
        switch (workMode) {
            case simulate: {
                ret = onuDriver.powerOnSimulate();
                break;
            }
            case test: {
                ret = onuDriver.powerOn();
                break;
            }
            default: {
                return false;
            }
        }

        if (ret) {
            startWatchdog();
        }
        return ret;
    }

    @Override
    public boolean destroy() {
        // No driver means start() never reached the session controller, so there is nothing to
        // release.
        if (driver == null) {
            return true;
        }

        SenterLog.info(TAG, "销毁ONU");
        return driver.release();
    }

    @Override
    public synchronized boolean destroyChannel(){
        SenterLog.info("mine", "destroyChannel");
        // The Bluetooth link is closed only when createChannel() opened it itself. A link that was
        // already up stays open and referenced.
        if (!channelConnected){
            SenterLog.info("mine", "关闭与单片机的链接");
            channel.disconnect();
            channel.removeListener(btListener);
            channelConnected = false;
            channel = null;
        }

        // The Wi-Fi session is closed whenever one exists, and the method always reports true.
        if (telnetClient != null){
            telnetClient.disconnect();
            telnetClient.removeListener(telnetListener);
            telnetClient = null;
        }
        SenterLog.info("mine", "关闭AP的链接");
        return true;
    }

    @Override
    public boolean isChannelOpen(){
        // Refreshing replaces the stored channel, so this check also updates the field.
        channel = ChannelUtils.refresh(channel);
        return channel.isConnected();
    }

    @Override
    public boolean createChannel() {
        SenterLog.info("mine", "createChannel");
        channel = ChannelUtils.refresh(channel);
        // Remembers whether the link existed beforehand; powerOff() and destroyChannel() use this to
        // decide what to tear down.
        channelConnected = channel.isConnected();
        if(!channelConnected){
            try{
                // openStream() runs before connect(). An IOException from either returns false.
                channel.openStream();
                channel.connect();
            }catch (IOException e) {
                SenterLog.info(TAG, "createChannel: ", e);
                return  false;
            }
        }
        return true;
    }

}
