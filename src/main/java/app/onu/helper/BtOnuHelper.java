/*
 * Controls an ONU through a box reached over Bluetooth by MAC address. The constructor builds one
 * Bluetooth connection and shares it between the box power controller and the session driver.
 * createChannel opens and connects that connection. start then asks the box for its device info,
 * waiting up to 60 seconds. On a reply it saves the fields to SharedPreferences, sends the current
 * time to the box, and only then initializes the driver; without a reply it returns
 * FAIL_BOX_BOOT_ERROR1. enterWorkMode powers the box on in simulate or test mode, and powerOff
 * goes through the same power controller.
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
import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.util.CommandDispatcher.Preconditions;
import com.ralvivan.support.util.JsonUtils;
import com.ralvivan.support.util.SenterLog;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class BtOnuHelper extends BaseOnuHelper {

    private static final String TAG = "OnuHelperBt";

    /**
     * Built for the BoxBt platform over the same connection the driver uses, so power commands and
     * ONU traffic share one Bluetooth link.
     */
    private PowerControllerFactory.PowerController boxHelper;

    private Connection connection;

    /**
     * Holds whether the connection was already up the last time createChannel ran. destroyChannel
     * disconnects only when this is false, so a link that was already connected is left open.
     */
    private boolean channelReady = false;
    private Context context;

    BtOnuHelper(Context context, final String... args) {
        Preconditions.checkNotNull(args);
        // args must be non-null and hold at least one element. args[0] is used as the Bluetooth
        // MAC address, and any further elements are ignored.
        if (args.length < 1) {
            throw new InvalidParameterException("必须要输入一个mac地址");
        }
        SenterLog.warn(TAG, "构造113，mac-->" + args[0]);
        this.context = context;
        connection = BluetoothSession.fromAddress(args[0]);
        boxHelper = PowerControllerFactory.create(ONUHelper.Platform.BoxBt, connection);
        // The connection from BluetoothSession.fromAddress must also be an ExtendedConnection;
        // otherwise this cast throws ClassCastException.
        driver = new OnuSessionControllerImpl(context, boxHelper, (ExtendedConnection) connection);
    }

    @Override
    public boolean powerOff() {
        return boxHelper.powerOff();
    }

    /**
     * Returns null when no reply is decoded or when the write or the blocking read throws
     * IOException or InterruptedException. start treats null as the box not having booted.
     */
    private BoxCommand.BoxDeviceInfo fetchBoxInfo(Connection conn) {
        BoxCommand.BoxDeviceInfo boxDeviceInfo = null;
        SenterLog.info(TAG, "获取Box的设备信息");
        byte[] cmd = BoxCommand.deviceInfo.buildRequest();
        try {
            conn.write(cmd);
            // The wait is given in milliseconds, so the log line below divides by 1000 and reports
            // 60 s.
            int timeout = 60000;
            byte[] boxResultBytes = conn.readBytesBlocking(timeout);
            boxDeviceInfo = JsonFrameCodec.decodeObject(boxResultBytes, BoxCommand.BoxDeviceInfo.class);
            if (boxDeviceInfo == null) {
                SenterLog.debug(TAG, timeout / 1000 + "s内路由器程序未启动，获取AP账号失败");
            } else {
                SenterLog.info(TAG, "boxDeviceInfo-->" + boxDeviceInfo.toString());
                // Runs only after a successful decode. Saving comes before the time sync, and both
                // methods only log their failures, so neither can change the returned info.
                saveBoxInfo(boxDeviceInfo);
                syncBoxTime(connection);
            }
        } catch (IOException | InterruptedException e) {
            SenterLog.debug(TAG, e);
        }
        return boxDeviceInfo;
    }

    private void saveBoxInfo(BoxCommand.BoxDeviceInfo boxDeviceInfo) {
        try {
            // Any failure here is only logged, so start still proceeds. speetSoftVer gets a "Ver"
            // prefix, e.g. version 2.1 is stored as Ver2.1.
            SharedPreferences preferences = context.getSharedPreferences("ST327Seedtest", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("region", boxDeviceInfo.getRegionNo());
            editor.putString("speetSoftVer", "Ver" + boxDeviceInfo.getFirmwareSystemVersion());
            editor.putString("speedmoduleMac", boxDeviceInfo.getMac());
            editor.putString("moduleApSsid", boxDeviceInfo.getApSsid());
            editor.putString("firmwareMarker", boxDeviceInfo.getFirmwareMarker());
            editor.putString("firmwareSystemVersion", boxDeviceInfo.getFirmwareSystemVersion());
            editor.apply();
            SenterLog.info(TAG, "保存Box参数成功");
        } catch (Exception e) {
            SenterLog.info(TAG, "保存Box参数异常", e);
        }
    }

    private void syncBoxTime(Connection conn) {
        // Box校时
        Date date = new Date(System.currentTimeMillis());
        // Produces a 14-digit string running from the year down to seconds with no separators,
        // using the device clock at call time.
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE);
        String timeStr = dtFormat.format(date);
        BoxCommand.BoxTimestamp timestamp = new BoxCommand.BoxTimestamp();
        timestamp.setTime(timeStr);
        // The timestamp is serialized to JSON and carried as the payload of the initDevice box
        // command.
        byte[] formatTime = BoxCommand.initDevice.buildRequest(JsonUtils.toJson(timestamp));
        try {
            conn.write(formatTime);
            SenterLog.info(TAG, "Box校时成功");
        } catch (IOException e) {
            SenterLog.info(TAG, "Box校时失败", e);
        }
    }

    @Override
    public boolean destroyChannel() {
        SenterLog.info("mine", "destroyChannel");
        if (!channelReady) {
            connection.disconnect();
        }
        return true;
    }

    @Override
    public boolean isChannelOpen() {
        return connection.isConnected();
    }

    @Override
    public boolean createChannel() {
        SenterLog.info("mine", "createChannel");
        // The assignment records the current connection state in channelReady and returns true at
        // once when the connection is already up. Otherwise the stream is opened before connect,
        // and an IOException from either call returns false.
        if (channelReady = connection.isConnected()) return true;
        try {
            connection.openStream();
            connection.connect();
        } catch (IOException e) {
            SenterLog.info(TAG, "createChannel: ", e);
            return false;
        }
        return true;
    }

    @Override
    public OnuConst.ErrorNO start(OnuConst.PonType ponType, boolean restoreConfiguration) {
        SenterLog.info(TAG, "OnuHelperPda init: restoreConfiguration-->" + restoreConfiguration);
        BoxCommand.BoxDeviceInfo boxDeviceInfo = fetchBoxInfo(connection);
        // Returns without touching the driver or heartbeatEnabled, so the heartbeat state from any
        // earlier start stays as it was.
        if (boxDeviceInfo == null) {
            return OnuConst.ErrorNO.FAIL_BOX_BOOT_ERROR1;
        }
        // A null ponType disables the idle heartbeat in the inherited telnetListener; any non-null
        // type enables it.
        heartbeatEnabled = ponType != null;
        return driver.initialize(ponType, restoreConfiguration, null);
    }

    @Override
    public boolean enterWorkMode(ONUHelper.WorkMode mode) {
        // A null mode throws a NullPointerException in the switch. Modes other than simulate and
        // test return false without powering anything.
        switch (mode) {
            case simulate:
                return boxHelper.powerOnSimulate();
            case test:
                return boxHelper.powerOn();
        }
        return false;
    }

    /**
     * Not declared in OnuHelper, so callers need a BtOnuHelper reference to query power state.
     */
    public boolean isPowerOn() {
        return boxHelper.isPowerOn();
    }
}
