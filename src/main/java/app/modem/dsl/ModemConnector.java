/*
 * Detects which DSL modem answers on the local network, picks a PHY driver for it, and then
 * forwards the shared callback interface to that driver. startServer runs probeModem on a worker
 * thread while no driver exists yet. probeModem waits for the Ethernet card, logs in over telnet,
 * reads the vendor string, stores the matching driver in the static driver field and starts it.
 * Once a driver is set, handleResult, parseResponse and startServer delegate to it, and
 * closeServer stops the worker and releases the driver. modemType and driver are static, so every
 * instance and caller sees the same detection result.
 */
package app.modem.dsl;

import android.os.Bundle;
import android.os.Handler;

import app.modem.dsl.DslCommands.DataKind;
import broadcom.phy.BroadcomPhyServer;
import app.dsl.stats.DslBridge;
import app.dsl.metrics.PhyServer;
import app.gather.GatherProxy;
import app.device.system.SystemOper;

import com.ralvivan.support.util.Endpoints;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.SystemPropertyUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 探测猫的类型并选择对应的 PHY 驱动，提供统一的对外的接口
 */
public class ModemConnector implements ModemCallback, Runnable {
    /**
     * Vendor string from the telnet probe; the constructor resets it to null and probeModem sets
     * it.
     */
    public static  String modemType = null;
    /**
     * Upper bound for the probe loop, measured as wall-clock time since the loop began: 60000 ms
     * is one minute.
     */
    public static final long waitTimeoutMs = 60000l;

    // AD module 控制 单例
    public static ModemConnector instance;
    /**
     * Driver chosen by probeModem. Because it is static, any later constructor call clears it for
     * all users.
     */
    public static ModemCallback driver = null;
    public Handler handler = null;
    public String logTag = "PHYSERVER_OPR";
    private ModemDriver networkOverride;

    /**
     * Clears the static modemType and driver, so creating a second instance discards any earlier
     * detection result.
     */
    public ModemConnector(Handler handler) {
        modemType = null;
        driver = null;
        this.handler = handler;
    }

    /**
     * Creates the instance lazily. Once it exists, the handler passed on later calls is ignored
     * and the first handler stays in use.
     */
    public static ModemConnector getInstance(Handler handler) {
        if (instance == null) {
            instance = new ModemConnector(handler);
        }
        return instance;
    }

    @Override
    public Boolean handleResult(Bundle bundle) {
        // Valid only after probeModem has picked a driver; while driver is null this returns
        // null.
        ModemCallback current = driver;
        return current == null ? null : current.handleResult(bundle);
    }

    @Override
    public ArrayList<Bundle> parseResponse(DataKind forwhat) {
        // Unlike handleResult, this reads driver with no null check, so it may only be called
        // after probeModem has set a driver. XdslManager calls it only in the RUNNING state.
        return driver.parseResponse(forwhat);
    }

    @Override
    public void closeServer() {
        // This path tears down: it stops the probe thread, drops the override, and hands the
        // driver its own closeServer before forgetting it. The worker reference is cleared only when
        // it was not already interrupted.
        if (worker != null) {

            if (!worker.isInterrupted()) {
                worker.interrupt();
                worker = null;
            }

            if (this.networkOverride != null) {
                this.networkOverride.disconnect();
                this.networkOverride = null;
            }

        }
        // This runs even when no worker thread existed, so a driver that was started directly
        // through startServer is also closed and forgotten.
        if (driver != null) {
            this.driver.closeServer();
            this.driver = null;
        }

    }

    @Override
    public void setHandler(Handler h) {

        // Only calls getInstance. When the shared instance already exists, h is not stored
        // anywhere.
        ModemConnector.getInstance(h);
    }

    /**
     * Thread that executes run(), and through it probeModem. startServer starts it and closeServer
     * interrupts it.
     */
    Thread worker = null;

    @Override
    public void startServer() {
        // With no driver yet, this starts a probe instead of a server. A second call while the
        // probe thread is still alive starts nothing new.
        if (driver == null) {
            if (worker == null || !worker.isAlive()) {
                worker = new Thread(this, "PhyServerOpr.preInitSocket");
                worker.start();
            }
        } else {
            driver.startServer();
        }
    }

    public String getModemType() {
        return modemType;
    }


    /**
     * Returns true only when the telnet login succeeded, the vendor matched a driver, and that
     * driver's startServer returned. Returns false on timeout, on an unmatched vendor, or on
     * interruption while waiting for the card. Each failed connect is followed by a one-second
     * sleep before the elapsed time is checked again.
     */
    boolean probeModem() throws InterruptedException {

        XdslLog.logDebug(logTag, "开始测试猫是否可用");
        int tryTimes = 0;
        long waited = 0;
        Date startTime = new Date();

        TelnetModemConnector ti = new TelnetModemConnector(Endpoints.host("192.168.1.1"), String.valueOf(Endpoints.port("192.168.1.1", 23)), "admin", "admin");
        boolean interacted = false;

        while (waited < waitTimeoutMs) {

            // The log messages treat checkEth0Powered() as the netcard being available. Until it is, no
            // connect attempt is made.
            if (SystemOper.getInstance().checkEth0Powered()) {
                XdslLog.logDebug(logTag, "waitModemAvaluable：网卡检测过程发现网卡已经可用");

            } else {
                XdslLog.logDebug(logTag, "waitModemAvaluable：网卡检测过程发现网卡暂未可用");
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return false;
                }
                // Elapsed time is recomputed here because continue skips the update at the bottom
                // of the loop.
                waited = new Date().getTime() - startTime.getTime();
                continue;

            }

            try {
                XdslLog.logDebug(logTag, "猫连接下一步开始");
                // An exception from connect is logged and leaves interacted false, so it is
                // retried like a refused connection.
                interacted = ti.connect();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (interacted) {
                // An exact string match picks the driver. The three Broadcom_VD variants share
                // PhyServer and differ only in the MODEM_TYPE property they write. If no branch
                // matches, driver is not assigned here.
                modemType = ti.getVendor();
                if (modemType.equals("Broadcom")) {
                    driver = new BroadcomPhyServer(handler);
                    // XdslManager reads MODEM_TYPE back to choose how long it waits after a
                    // successful probe.
                    SystemPropertyUtil.setSysProp("MODEM_TYPE", "Broadcom");
                    XdslLog.logInfo("PhyServerOpr", "&&&&&&&&&&&&&&&&&&&BROADCOM");

                } else if (modemType.equals("Conexant")) {
                    driver = new DslBridge(handler);
                    SystemPropertyUtil.setSysProp("MODEM_TYPE", "Conexant");
                    driver.setHandler(handler);
                    XdslLog.logInfo("PhyServerOpr", "&&&&&&&&&&&&&&&&&&&&科胜迅");
                } else if (modemType.equals("Broadcom_VD")) {
                    driver = new PhyServer(handler);
                    SystemPropertyUtil.setSysProp("MODEM_TYPE", "Broadcom_VD");
                    SenterLog.info("PhyServerOpr", "&&&&&&&&&&&&&&&&&&&BROADCOM^^^^^^^^VDVDVDVDVD");
                } else if (modemType.equals("Broadcom_VD_35B")) {
                    driver = new PhyServer(handler);
                    SystemPropertyUtil.setSysProp("MODEM_TYPE", "Broadcom_VD_35B");
                    SenterLog.info("PhyServerOpr", "&&&&&&&&&&&&&&&&&&&BROADCOM^^^^^^^^VDVDVDVDVD35B");
                } else if (modemType.equals("Broadcom_VD_Gfast")) {
                    driver = new PhyServer(handler);
                    SystemPropertyUtil.setSysProp("MODEM_TYPE", "Broadcom_VD_Gfast");
                    SenterLog.info("PhyServerOpr", "&&&&&&&&&&&&&&&&&&&BROADCOM^^^^^^^^VDVDVDVDVDG...fast");
                }

                ti.disconnect();
                // Sleeps 5000 ms only when tryTimes is below 2 and the vendor contains "BCM";
                // otherwise it sleeps 2000 ms. Example: vendor "Broadcom" on the first try does
                // not contain "BCM" (the match is case-sensitive), so the sleep is 2000 ms.
                Thread.sleep(tryTimes < 2 && modemType.contains("BCM")? 5000: 2000);

                // A null driver here means the vendor matched no branch. The probe then ends with
                // false instead of retrying.
                if (driver != null) {
                    driver.startServer();
                    GatherProxy.getInstance().reportAdInit();
                    XdslLog.logVerbose("PhyServerOpr",
                            "\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u00d7\u5f00\u59cb\u7b49\u5f85\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026");

                } else {
                    XdslLog.logVerbose("PhyServerOpr",
                            "\u6b64\u65f6\u7684\u732b\u7684\u7c7b\u578b\u88ab\u5224\u65ad\u4e3a\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026\u2026"
                            + modemType);
                    return false;
                }

                return true;
            } else {
                tryTimes ++;
                XdslLog.logDebug(logTag, "猫连接暂未可用，准备等待1秒");
                // tryTimes counts failed connects and affects only the sleep length on the success
                // path.
                Thread.sleep(1000);
            }
            waited = new Date().getTime() - startTime.getTime();
        }

        return false;

    }

    @Override
    public void run() {
        try {
            probeModem();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
