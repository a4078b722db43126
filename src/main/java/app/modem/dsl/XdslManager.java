/*
 * A singleton that brings the modem up and turns driver messages into typed callbacks. start
 * applies NetworkOverride, which gives eth0 a fixed address and powers the modem.
 * ConnectionController.start then runs ModemConnector.probeModem on a worker thread and waits for
 * it, moving the state from IDLE through STARTING to RUNNING or back to IDLE. While the state is
 * RUNNING, query reads from the driver, and messages on the controller's handler thread go to
 * EventDispatcher, which routes them by kind. stop reverses both steps, and a reported init or
 * running error calls stop on its own.
 */
package app.modem.dsl;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import app.modem.dsl.DslCommands.DataKind;
import app.modem.dsl.DslCommands.ReportKind;
import app.device.system.SystemOper;

import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.util.SystemPropertyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 通用AD的上层控制器
 * <p/>
 * 该类所做的主要事情：
 * 1,调用 ModemConnector 以 获取AD硬件层数据
 * 2,分解AD硬件层数据 往上层分发。
 */
public final class XdslManager {

    private static final String TAG = "InnerXdslManager";
    /**
     * The dispatcher that start registers with the controller on every call.
     */
    EventDispatcher listener = new EventDispatcher();
    private static XdslManager instance;

    private interface Listener {
        /**
         * category holds the message's arg1 then arg2: element 0 selects the data kind, and
         * element 1 carries the time value or report kind.
         */
        public void onMessage(long[] category, List<Bundle> params);
    }

    private XdslManager() {
    }

    public static XdslManager getInstance() {
        if (instance == null) {
            instance = new XdslManager();
        }
        return instance;
    }

    /**
     * Applied in start and restored in stop; it keeps its own snapshot of the card state between
     * those calls.
     */
    NetworkOverride networkOverride = new NetworkOverride();

    public ManagerState getState() {
        return connection.getState();
    }

    /**
     * Returns null when the state is not RUNNING, and an empty list when it is RUNNING but the
     * driver returned null or threw.
     */
    public List<Bundle> query(DataKind forwhat) {
        // Locks the manager and then the controller's state lock, so a query cannot overlap
        // start.
        synchronized (XdslManager.this) {
            return connection.query(forwhat);
        }
    }

    boolean started = false;
    ConnectionController connection = new ConnectionController();

    /*
     * 启动AD流程，执行过程可能需要30秒钟以上
     */
    public synchronized boolean start() throws InterruptedException {
        // The network override runs before probing, so the card is addressed and the modem is
        // powered when probeModem checks eth0. It is applied again even if the controller is
        // already RUNNING.
        connection.setListener(listener);
        this.networkOverride.apply();
        return connection.start();
    }

    /**
     * Not synchronized, so it can run while start is blocked in join. It then sets IDLE, start's
     * later compareAndSet check fails, and start returns false.
     */
    public void stop() {
        this.connection.stop();
        // Runs once controller stop returns, which happens after its fixed one-second sleep and
        // not when the teardown thread finishes.
        this.networkOverride.restore();
    }

    /**
     * start moves IDLE to STARTING; when the probe thread ends, STARTING becomes RUNNING or IDLE;
     * stop sets IDLE from any state.
     */
    public enum ManagerState {
        IDLE, STARTING, RUNNING
    }

    private static class ConnectionController {

        /**
         * The AtomicReference also serves as the lock for the compound check-then-set steps below.
         */
        AtomicReference<ManagerState> state = new AtomicReference<ManagerState>(
                ManagerState.IDLE);
        /**
         * The shared ModemConnector, obtained with this controller's handler. If the instance
         * already existed, it keeps its earlier handler.
         */
        ModemConnector modemConnector;
        EventHandler handler;

        public ManagerState getState() {
            synchronized (state) {
                return state.get();
            }
        }

        List<Bundle> query(DataKind forwhat) {
            synchronized (state) {
                ArrayList<Bundle> queryResult = null;
                if (state.get() == ManagerState.RUNNING) {
                    try {
                        queryResult = modemConnector.parseResponse(forwhat);
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    if (queryResult == null) {
                        queryResult = new ArrayList<Bundle>();
                    }
                }
                return queryResult;
            }
        }

        XdslManager.Listener listener;

        /**
         * Each controller starts a HandlerThread named TAG; EventHandler runs on its looper, so
         * listener callbacks run on that thread.
         */
        private ConnectionController() {
            HandlerThread handlerThread = new HandlerThread(TAG);
            handlerThread.start();

            handler = new EventHandler(handlerThread.getLooper());
            this.modemConnector = ModemConnector.getInstance(this.handler);
        }

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        Thread worker;
        /**
         * The most recent stop thread. start joins it so that a new probe does not overlap an
         * unfinished closeServer. It is volatile because stop writes it from another caller's
         * thread.
         */
        private volatile Thread teardown;

        public synchronized boolean start() throws InterruptedException {
            Thread pending = teardown;
            if (pending != null) {
                pending.join();
            }
            synchronized (this.state) {
                // If the state is already RUNNING, start returns true at once without probing
                // again.
                if (state.get() == ManagerState.RUNNING) {
                    return true;
                }
                this.state.set(ManagerState.STARTING);
            }
            final Boolean[] result = new Boolean[]{false};
            // 开启线程
            synchronized (modemConnector) {
                synchronized (state) {

                    // compareAndSet with the same expected and new value only checks that the
                    // state is still STARTING. A stop that ran between the two locked blocks
                    // leaves IDLE here, and start returns false.
                    if (!state.compareAndSet(ManagerState.STARTING,
                            ManagerState.STARTING)) {
                        return false;
                    }
                }
                // Interrupts a probe thread left from an earlier start that has not yet cleared
                // worker.
                if (worker != null) {
                    worker.interrupt();
                }
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            if (modemConnector.probeModem()) {
                                // Extra settling time after the driver has started: 30000 ms when
                                // MODEM_TYPE contains "BCM", otherwise 20000 ms. The state stays
                                // STARTING throughout, so events and queries are ignored during
                                // this time.
                                if (SystemPropertyUtil.getSysProp("MODEM_TYPE").contains("BCM")) {
                                    Thread.sleep(30000);
                                } else {
                                    Thread.sleep(20000);
                                }
                                // The one-element array lets the anonymous thread return its
                                // outcome; it is read only after join.
                                result[0] = true;
                            } else {
                                // stop() sets IDLE, so the check after join fails and start
                                // returns false.
                                ConnectionController.this.stop();
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            ConnectionController.this.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                            ConnectionController.this.stop();
                        }
                        worker = null;
                    }
                };
                worker = thread;
                thread.start();
                try {
                    // The caller blocks here for the whole probe plus the settling sleep.
                    thread.join();
                    synchronized (state) {
                        if (state.compareAndSet(ManagerState.STARTING,
                                ManagerState.STARTING)) {
                            // Trace: if the probe succeeds, result[0] is true and the state
                            // becomes RUNNING. If the probe fails, the thread's stop has already
                            // set IDLE, so this check fails and the else branch returns false.
                            state.set(result[0] ? ManagerState.RUNNING
                                    : ManagerState.IDLE);
                        } else {
                            stop();
                            return false;
                        }
                    }
                } catch (InterruptedException e) {
                    // When the caller is interrupted, the controller is stopped and the exception
                    // is rethrown. The probe thread is interrupted later by stop's teardown
                    // thread.
                    e.printStackTrace();
                    stop();
                    result[0] = false;
                    throw e;
                }
                return result[0];
            }
        }

        /**
         * Sets IDLE at once, then runs the slow closeServer on a separate thread. It returns after
         * a fixed 1000 ms sleep whether or not that thread has finished.
         */
        public void stop() {
            synchronized (state) {

                // A second stop while the state is already IDLE does nothing, so it does not start
                // a second teardown thread.
                if (state.get() == ManagerState.IDLE) {
                    return;
                }
                state.set(ManagerState.IDLE);
            }
            Thread thread = new Thread() {
                @Override
                public void run() {
                    if (worker != null) {
                        worker.interrupt();
                    }
                    try {
                        // In ModemConnector, closeServer is the teardown path: it interrupts the
                        // probe and releases the driver.
                        modemConnector.closeServer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    synchronized (state) {
                        state.set(ManagerState.IDLE);
                    }
                }
            };
            teardown = thread;
            thread.start();
            SystemClock.sleep(1000);
        }

        class EventHandler extends Handler {
            public EventHandler(Looper thatLooper) {
                super(thatLooper);
            }

            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive outside RUNNING are dropped, including those sent during
                // the STARTING settling sleep.
                if (state.get() != ManagerState.RUNNING) {
                    return;
                }
                // Only messages with this what value are dispatched. arg1 and arg2 become the
                // category, and obj is passed on only when it is a List.
                if (msg.what == android.R.attr.cacheColorHint) {
                    try {
                        List<Bundle> data = null;
                        if (msg.obj instanceof List<?>) {
                            data = (List<Bundle>) msg.obj;
                        } else {
                            data = null;

                        }
                        if (listener != null) {
                            listener
                                    .onMessage(
                                            new long[]{msg.arg1,
                                                    msg.arg2 }, data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Every message, dispatched or not, also goes to the base Handler afterwards.
                super.handleMessage(msg);
            }
        }

    };

    /**
     * Holds the Ethernet card's prior power state and settings between apply and restore, guarded
     * by its own monitor.
     */
    static class NetworkOverride {
        private boolean applied = false;
        private boolean wasPowered = false;
        private StNetCfgInfo savedConfig = null;

        private StNetCfgInfo buildStaticConfig() {
            StNetCfgInfo ret = new StNetCfgInfo();
            ret.setIP("192.168.1.28");
            ret.setGateway(null);
            ret.setNetmask("255.255.255.0");
            ret.setDNS1(null);
            ret.setDNS2(null);
            return ret;
        }

        public void apply() {
            synchronized (this) {
                // Only the first apply after a restore records the prior state. Repeated applies
                // keep that first snapshot but still set the static IP and power on the modem.
                if (!this.applied) {
                    this.applied = true;
                    XdslLog.logVerbose("AD设备进入时",
                            " 检测到原AD状态为初次进入");

                    if (NetworkUtils2.isEth0Powered()) {
                        XdslLog.logVerbose("AD设备进入时",
                                " 当前网卡已加电，故在此保存当前信息");
                        this.wasPowered = true;
                        // A snapshot of the current card settings, which restore writes back.
                        this.savedConfig = StNetMnger.getNCardProp();
                    } else {
                        XdslLog.logVerbose("AD设备进入时",
                                " 当前网卡未加电，故在此加电");
                        this.wasPowered = false;
                        this.savedConfig = null;
                    }
                }
                StNetMnger.setStaticIP(buildStaticConfig(), null);
                SystemOper.getInstance().modemPowerOn();
                return;
            }
        }

        public void restore() {
            synchronized (this) {
                // A restore without a matching apply does nothing, so calling stop twice does not
                // power the card down twice.
                if (!this.applied) {
                    return;
                }
                if (SystemOper.getInstance().checkPPPoEState() != 3) {
                    SystemOper.getInstance().stopPPPoEDial();
                }
                this.applied = false;
                XdslLog.logVerbose("AD退出时", " 恢复原状态");
                // A card that was unpowered before apply is powered down; a card that was powered
                // gets its saved settings back.
                if (!this.wasPowered) {
                    XdslLog.logVerbose("AD退出时",
                            " 原网卡未加电，故在此进行掉电操作");

                    SystemOper.getInstance().stopNetcard();
                } else {
                    if (this.savedConfig != null && this.savedConfig.getIP() != null) {
                        XdslLog.logVerbose("AD退出时",
                                " 原网卡已加电，故在此进行恢复网卡信息：" + this.savedConfig.getIP());
                    }
                    StNetMnger.setStaticIP(this.savedConfig, null);
                }
                // The modem is powered off in both branches, undoing modemPowerOn in apply.
                SystemOper.getInstance().modemPowerOff();
                return;
            }
        }

    }

    /**
     * An inner, non-static class, so onReport can call the manager's stop.
     */
    private class EventDispatcher implements Listener {

        @Override
        public void onMessage(long[] category, List<Bundle> params) {
            if (category == null || category.length == 0) {
                return;
            }

            // Time and Report messages need a second element and are dropped without it. Kinds
            // that match no branch are ignored.
            if (category[0] == DataKind.Time.getIdentify()) {
                if (category.length >= 2) {
                    onTime((int) category[1]);
                }
            } else if (category[0] == DataKind.Condtion.getIdentify()) {
                onCondition(params);
            } else if (category[0] == DataKind.Params.getIdentify()) {
                onParams(params);
            } else if (category[0] == DataKind.ErrorStatistics.getIdentify()) {
                onErrorStatistics(params);
            } else if (category[0] == DataKind.ChannelBits.getIdentify()) {
                onChannelBits(params);
            } else if (category[0] == DataKind.Pvc.getIdentify()) {
                onPvc(params);
            } else if (category[0] == DataKind.Report.getIdentify()) {
                if (category.length >= 2) {
                    onReport((int) category[1], params);
                }
            } else if (category[0] == DataKind.ModemMode.getIdentify()) {
                onModemMode(params);
            } else if (category[0] == DataKind.PbParam.getIdentify()) {
                onPbParam(params);
            } else if (category[0] == DataKind.SNRinfo.getIdentify()) {
                onSnrInfo(params);
            } else if (category[0] == DataKind.DsLAN.getIdentify()) {
                onDsLan(params);
            }
        }

        /**
         * This hook and the others apart from onReport are empty, so their data kinds are received
         * and discarded.
         */
        protected void onCondition(List<Bundle> params) {
        }

        protected void onParams(List<Bundle> params) {
        }

        protected void onErrorStatistics(List<Bundle> params) {
        }

        protected void onChannelBits(List<Bundle> params) {
        }

        protected void onPvc(List<Bundle> params) {
        }

        protected void onModemMode(List<Bundle> params) {
        }

        protected void onPbParam(List<Bundle> params) {
        }

        protected void onTime(int ms) {
        }

        protected void onReport(int kind, Object detail) {
            // An init or running error from the driver stops the connection and restores the
            // network. This runs on the handler thread, which also waits out stop's one-second
            // sleep.
            if (kind == ReportKind.InitError.getIdentify() || kind == ReportKind.RunningError.getIdentify()) {
                stop();
            }
        }

        protected void onSnrInfo(List<Bundle> params) {
        }

        protected void onDsLan(List<Bundle> params) {
        }

    } /*
     * end EventDispatcher
	 */

}
