/*
 * Keeps one process-wide wrapper around an OnuHelper built by BaseOnuHelper for the chosen
 * platform, and forwards channel, power, init, reboot, reset and mirror calls to it. The static
 * singleton is shared state: createChannel and powerOn(mode) clear it on failure, destroy,
 * destroyChannel and powerOff clear it whatever their result, and a connection error seen by the
 * state listener clears it too. Once cleared, the next getInstance builds a fresh helper. init
 * starts the ONU for a PON type, and getConfigure hands out the IConfigure module.
 */
package com.ralvivan.support.openapi.onu;

import android.content.Context;

import app.gather.GatherProxy;
import app.onu.acs.config.OnuOperations;
import app.onu.helper.BaseOnuHelper;
import app.onu.helper.OnuHelper;
import device.power.box.protocol.BoxCommand;
import com.ralvivan.support.newonu.beans.PackageUpgrade;
import com.ralvivan.support.util.SenterLog;

/**
 * <p>ONU工具类</p>
 */
public final class ONUHelper {

    private static final String TAG = "OnuHelper";

    private static ONUHelper singleton;

    public enum WorkMode {
        simulate, test
    }

    public enum Platform {
        BoxBt, BoxWifi, Pda
    }

    private Context mContext;

    private OnuHelper helper;

    /**
     * The context and the name varargs are passed straight to BaseOnuHelper.create.
     */
    private ONUHelper(Context context, Platform platform, String... name) {
        SenterLog.info(TAG, "新创建ONU工具类");
        helper = BaseOnuHelper.create(context, platform, name);
    }

    /**
     * Dumps debug state only when logging is enabled and init returned SUCCESS; it casts the
     * module to OnuOperations, and any exception, including a failed cast, is swallowed so init's
     * result is unaffected.
     */
    private void doDebug(OnuConst.ErrorNO code) {
        try {
            if (SenterLog.isEnabled() && OnuConst.ErrorNO.SUCCESS == code) {
                OnuOperations operations = (OnuOperations) getConfigure();
                operations.dumpDebugInfo();
            }
        } catch (Exception e) {
            // debug output is optional
        }
    }

    /**
     * Reports ONU start or stop to GatherProxy; exceptions are ignored so reporting cannot change
     * the outcome of init or destroy.
     */
    private void gatherOnuUsage(boolean started) {
        try {
            if (started) {
                GatherProxy.getInstance().reportOnuInit();
            } else {
                GatherProxy.getInstance().reportOnuStop();
            }
        } catch (Exception e) {
            // usage statistics are optional
        }
    }

    /**
     * 获取ONU工具类单实例
     *
     * @param context 上下文对象
     */
    synchronized public static ONUHelper getInstance(Context context) {
        // Defaults the platform to Pda with no name.
        return getInstance(context, Platform.Pda);
    }

    /**
     * The arguments are used only when no instance exists; a later call with another platform or
     * name still returns the earlier instance until singleton is cleared.
     */
    public synchronized static ONUHelper getInstance(Context context, Platform platform, String... name) {
        if (singleton != null) {
            return singleton;
        } else {
            return singleton = new ONUHelper(context, platform, name);
        }
    }

    /**
     * 创建连接
     */
    public boolean createChannel() {
        SenterLog.info(TAG, "createChannel");
        boolean ok = helper.createChannel();
        // A failed channel leaves no cached instance, so the next getInstance builds a new helper
        // instead of reusing one whose channel never opened.
        if (!ok) {
            singleton = null;
        }
        return ok;
    }

    /**
     * 销毁工具类
     */
    public boolean destroy() {
        boolean ok = helper.destroy();
        SenterLog.info(TAG, "销毁ONU-->" + ok);
        // Cleared even when helper.destroy returns false, and the stop report is sent in both
        // cases.
        singleton = null;
        gatherOnuUsage(false);
        return ok;
    }

    /**
     * 销毁连接
     */
    public boolean destroyChannel() {
        SenterLog.info(TAG, "destroyChannel");
        // The result of helper.destroyChannel is not checked; this method returns true regardless.
        helper.destroyChannel();
        singleton = null;
        return true;
    }

    /**
     * 获取配置操作类
     */
    public IConfigure getConfigure() {
        return helper.getModule();
    }

    /**
     * 完成工具类初始化操作
     */
    public OnuConst.ErrorNO init(OnuConst.PonType type) {
        return init(type, false);
    }

    /**
     * 完成工具类初始化操作
     */
    public OnuConst.ErrorNO init(OnuConst.PonType type, boolean restoreConfiguration) {
        SenterLog.info(TAG, "初始化ONU,是否恢复配置-->" + restoreConfiguration);
        OnuConst.ErrorNO code = helper.start(type, restoreConfiguration);
        // A null start result is treated as FAIL, which also keeps code.name() below from
        // throwing.
        if (null == code) {
            code = OnuConst.ErrorNO.FAIL;
        }
        doDebug(code);
        // Start usage is reported whether init succeeded or failed.
        gatherOnuUsage(true);
        SenterLog.info(TAG, "ONU初始化结果-->" + code.name());
        return code;
    }

    /**
     * 判断是否连接成功
     */
    public boolean isChannelConnected() {
        return helper.isChannelOpen();
    }

    /**
     * 设备关机
     */
    public boolean powerOff() {
        // Cleared before powering off, so the instance is dropped even if powerOff returns false.
        singleton = null;
        return helper.powerOff();
    }

    /**
     * 设备开机
     */
    public boolean powerOn() {
        // Enters test mode; unlike powerOn(WorkMode), a failure here does not clear singleton.
        return helper.enterWorkMode(WorkMode.test);
    }

    /**
     * 设备开机
     */
    public boolean powerOn(WorkMode mode) {
        boolean ok = helper.enterWorkMode(mode);
        if (!ok) {
            singleton = null;
        }
        return ok;
    }

    /**
     * 重启onu
     */
    public boolean reboot() {
        return helper.reboot();
    }

    /**
     * 恢复onu出厂设置
     */
    public boolean reset() {
        return helper.reset();
    }

    /**
     * 设置仿真镜像
     */
    public boolean setNetMirror(PackageUpgrade factory) {
        return helper.setNetMirror(factory);
    }

    public void setOnuStateListener(OnuStateListener listener) {
        // Wraps the caller's listener: a null listener is allowed, and after the error is
        // forwarded the cached instance is dropped so a later getInstance starts over.
        helper.setStateListener(new OnuStateListener() {
            @Override
            public void onConnectionError(Exception e, int flag) {
                if (listener != null) {
                    listener.onConnectionError(e, flag);
                }
                ONUHelper.singleton = null;
            }
        });
    }

    public void setCallback(Callback callback) {
        helper.setCallback(callback);
    }

    public interface OnuStateListener {
        void onConnectionError(Exception e, int flag);
    }

    /**
     * Handed straight to the underlying helper, which reports the powered box state through
     * onBack.
     */
    public interface Callback {
        /**
         * 暴露 上电设备的状态
         */
        void onBack(BoxCommand.BoxDeviceInfo box);
    }
}
