/*
 * Shared ONU control for every platform subclass, which must assign driver in its constructor
 * because getModule, reboot, reset and destroy all go through it. Two connection listeners turn
 * channel trouble into one report: telnetListener pings with heartbeats when idle and, on error,
 * runs the onTelnetError hook, tries powerOff and then tells stateListener with code 0. btListener
 * runs onBtError, resets the driver and reports code 1. The static create factory picks the
 * subclass for a Platform. reboot and reset both run the module command first and then destroy the
 * driver.
 */
package app.onu.helper;

import android.content.Context;
import android.os.SystemClock;

import app.onu.acs.config.OnuOperations;
import onu.control.OnuSessionController;
import app.transport.ConnectionListener;
import com.ralvivan.support.openapi.ApiInfo;
import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.util.SenterLog;

import java.io.IOException;

public abstract class BaseOnuHelper implements OnuHelper {
    private static final String LOG_TAG = "ONU";

    /**
     * Volatile because it is written by setStateListener but read from inside listener callbacks.
     * While it is null, channel errors are only logged.
     */
    private volatile ONUHelper.OnuStateListener stateListener;

    /**
     * Assigned by each subclass constructor. getModule throws IllegalStateException while this is
     * null, and destroy would fail with a NullPointerException.
     */
    OnuSessionController driver;

    /**
     * Set by subclasses in start from whether a PON type was given; cleared after three failed
     * heartbeats.
     */
    boolean heartbeatEnabled = false;

    /**
     * A subclass must attach this listener to its telnet-style channel; PdaOnuHelper does so in
     * enterWorkMode. Idle events only do work while heartbeatEnabled is true.
     */
    ConnectionListener telnetListener = new ConnectionListener() {
        @Override
        public void onIdle() {
            if (!heartbeatEnabled) {
                return;
            }
            SenterLog.info(LOG_TAG, "telnet通道空闲了");
            int retry;
            // Makes at most three attempts. For example, if the second ping succeeds, the loop
            // stops with retry at 2. retry only reaches 0 when all three pings have failed.
            for (retry = 3; retry > 0 && !heartbeat(); retry--) {
                System.err.println("telnet 发送心跳异常！");
            }
            if (retry <= 0) {
                System.err.println("telnet 心跳失败！");
                // Reports the failure through the same path as a transport error, then stops
                // further idle pings until start enables them again.
                telnetListener.onError(new IOException("心跳失败"));
                heartbeatEnabled = false;
            }
        }

        @Override
        public void onError(Exception e) {
            SenterLog.debug(LOG_TAG, "检测到telnet异常");
            // The subclass hook runs first, so channel cleanup such as PdaOnuHelper's
            // pdaChannel.reset happens before power-off and before the listener is told.
            onTelnetError();
            if (stateListener != null) {
                SenterLog.warn(LOG_TAG, "telnet异常，通知监听");
                // powerOff() is tried before notifying, and any exception it throws is swallowed so
                // the listener is always told. Code 0 marks telnet errors, 1 marks Bluetooth.
                try {
                    powerOff();
                } catch (Exception ignore) {
                    // 忽略
                }
                stateListener.onConnectionError(e, 0);
            } else {
                SenterLog.wtf(LOG_TAG, "telnet异常，没有监听");
            }
        }

        @Override
        public void onMessage(Object message) {
            SenterLog.info(LOG_TAG, "messageReceived: " + message);
        }

        @Override
        public void onOpened() {
            SenterLog.info(LOG_TAG, "sessionOpened: ");
        }

        @Override
        public void onSent(Object message) {
        }

        @Override
        public void onCreated() {
            SenterLog.info(LOG_TAG, "sessionCreated: ");
        }

        @Override
        public void onClosed() {
            SenterLog.info(LOG_TAG, "sessionClosed: ");
        }
    };

    /**
     * On error it runs the subclass hook, resets the driver and then reports with code 1. Every
     * other event is ignored.
     */
    ConnectionListener btListener = new ConnectionListener() {
        @Override
        public void onOpened() {
        }

        @Override
        public void onClosed() {
        }

        @Override
        public void onCreated() {
        }

        @Override
        public void onSent(Object message) {
        }

        @Override
        public void onIdle() {
        }

        @Override
        public void onError(Exception e) {
            SenterLog.debug(LOG_TAG, "BT通道异常断开！");
            onBtError();
            if (driver != null) {
                // Resets the driver before the listener is told, so a listener that reacts by
                // reinitializing starts from a reset controller.
                driver.reset();
            }
            if (stateListener == null) {
                SenterLog.wtf(LOG_TAG, "BT异常，没有监听");
            } else {
                SenterLog.warn(LOG_TAG, "BT异常，通知监听");
                stateListener.onConnectionError(e, 1);
            }
        }

        @Override
        public void onMessage(Object message) {
        }
    };


    /**
     * The extra args reach only the BoxWifi and BoxBt helpers; BtOnuHelper needs args[0] to be a
     * MAC address, and Pda ignores args. The Pda branch checks platform compatibility here as well
     * as in the PdaOnuHelper constructor. A null pf makes the switch throw a NullPointerException,
     * and any unlisted platform ends in IllegalStateException.
     */
    public static OnuHelper create(Context context, ONUHelper.Platform pf, String... args) {
        switch (pf) {
            case BoxWifi:
                return new OnuWifiHelper(context, args);
            case BoxBt:
                return new BtOnuHelper(context, args);
            case Pda:
                if (!ApiInfo.isPlatformCompatible()) {
                    throw new RuntimeException("检查到非信通PDA平台运行");
                } else {
                    return new PdaOnuHelper(context);
                }
        }
        throw new IllegalStateException("不支持的平台");
    }

    private boolean heartbeat() {
        try {
            // Any exception, including the IllegalStateException from getModule, counts as a
            // failed ping.
            return getModule().sendHeartbeat();
        } catch (Exception e) {
            SenterLog.debug(LOG_TAG, "发送心跳异常");
            return false;
        }
    }

    @Override
    public void setCallback(ONUHelper.Callback cb) {
        // ignore
    }

    @Override
    public void setStateListener(ONUHelper.OnuStateListener sc) {
        stateListener = sc;
    }

    @Override
    public boolean setNetMirror(com.ralvivan.support.newonu.beans.PackageUpgrade oami) {
        return true;
    }

    @Override
    public void release() {
        if (driver != null) {
            driver.reset();
        }
    }

    @Override
    public boolean reboot() {
        // getModule throws before this null check when no driver exists. If reboot throws, destroy
        // is skipped; if it merely returns false, destroy still runs.
        OnuOperations ops = getModule();
        boolean success = false;
        if (ops != null) {
            try {
                success = ops.reboot();
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
                return false;
            }
            boolean result = destroy();
            return result && success;
        }
        return false;
    }

    @Override
    public boolean destroy() {
        SenterLog.info(LOG_TAG, "销毁ONU");
        return driver.release();
    }

    @Override
    public OnuOperations getModule() {
        if (driver != null) {
            return driver.getModule();
        }
        throw new IllegalStateException("状态不合法，请先初始化ONU");
    }

    /**
     * Empty hook for subclasses, called from btListener.onError before the driver reset.
     */
    void onBtError() {

    }

    /**
     * Empty hook for subclasses, called from telnetListener.onError before powerOff; PdaOnuHelper
     * overrides it.
     */
    void onTelnetError() {

    }

    @Override
    public boolean reset() {
        OnuOperations ops = getModule();
        boolean success = false;
        if (ops != null) {
            try {
                success = ops.reset();
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
                return false;
            }
            boolean result = destroy();
            // Blocks the calling thread for 10 seconds after destroy on every path that reaches
            // this line, so it must not run on the UI thread.
            SystemClock.sleep(10 * 1000);
            return result && success;
        }
        return false;
    }
}
