/*
 * Implements board-level system controls: barcode scanner power and trigger through sysfs files,
 * Ethernet, PPPoE and DHCP operations sent as LocalSocketClient requests, GPS toggling by
 * broadcast, and peripheral power switching through GPIO sysfs nodes. Each power function is a
 * PowerFunction constant that pairs a per-pin mode table with a named SocketMutex. takeEffectOn
 * obtains the mutex unless FunctionPowerTable marks a currently locked function as colliding, and
 * then drives the pins. takeEffectOff first lowers the pins no other active function still needs
 * and then releases the mutex. Every power step runs under FUNCTION_LOCK, which combines a fair
 * ReentrantLock with an exclusive lock on a check file.
 */
package app.device.system;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.TextUtils;

import app.device.system.PppoeControl.ToggleCallback.SwitchMode;

import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType;
import com.ralvivan.support.util.BusyBox;
import com.ralvivan.support.util.CommandRunner;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.SystemPropertyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * checkPPPoEState defers to PppoeControl, while starting and stopping PPPoE, DHCP and Ethernet go
 * through local socket requests built here.
 */
class Msm8917SystemControl extends PppoeControl {
    private static final String TAG;
    /**
     * The one CheckLocker shared by every PowerFunction call; its lock is reentrant, so nested
     * calls such as obtain inside takeEffectOn do not block on themselves.
     */
    private static final CheckLocker FUNCTION_LOCK;
    /**
     * Created once per instance in the constructor and returned unchanged by getScanner.
     */
    private SystemControl.ScannerDevice scanner;

    Msm8917SystemControl() {
        this.scanner = new SystemControl.ScannerDevice() {
            // Tracks whether start_scan may currently be "on"; startScan reads it to decide
            // whether it must first pulse the line off.
            private boolean scanReady = true;
            // The trigger is fixed to the pin: setTriggerMode throws, so callers should check
            // isTriggerModeChangeable, which is always false here.
            SystemControl.ScannerDevice.ScanControl scanControl = new SystemControl.ScannerDevice.ScanControl() {
                @Override
                public SystemControl.ScannerDevice.TriggerMode getTriggerMode() {
                    return SystemControl.ScannerDevice.TriggerMode.TriggerByPin;
                }

                @Override
                public void setTriggerMode(SystemControl.ScannerDevice.TriggerMode triggerMode) {
                    throw new UnsupportedOperationException();
                }

                @Override
                public boolean isTriggerModeChangeable() {
                    return false;
                }

                @Override
                public void resetTrigger() {
                }
            };

            @Override
            public SystemControl.ScannerDevice.ScanControl getScanControl() {
                return this.scanControl;
            }

            @Override
            public boolean isPowerObtained() {
                // Reports whether the Barcode mutex has a socket in this process, not whether the
                // scanner hardware is powered.
                return Msm8917SystemControl.PowerFunction.Barcode.isHeldElsewhere();
            }

            @Override
            public Set<SystemControl.DeviceFunction> obtainPower() {
                // An empty set means the Barcode mutex was obtained; otherwise the set names the
                // locked functions that blocked it.
                if (Msm8917SystemControl.PowerFunction.Barcode.obtain()) {
                    return new HashSet<>();
                }
                return Msm8917SystemControl.this.getConflictingFunctions(SystemControl.DeviceFunction.Barcode);
            }

            @Override
            public void powerOff() {
                // Setting scanReady to true makes the next startScan write "off" before "on", so
                // the trigger starts from a known low state after a power cycle.
                BusyBox.writeFile("off", "/sys/devices/soc/soc:scan_se955/power_status");
                this.scanReady = true;
            }

            @Override
            public void powerOn() {
                // Writes start_scan "off" before powering up so the module does not begin scanning
                // as soon as it receives power.
                stopScan();
                BusyBox.writeFile("on", "/sys/devices/soc/soc:scan_se955/power_status");
            }

            @Override
            public void releasePower() {
                Msm8917SystemControl.PowerFunction.Barcode.release();
            }

            @Override
            public int getBaudRate() {
                return 9600;
            }

            @Override
            public String getSerialPath() {
                return "/dev/ttyHSL1";
            }

            @Override
            public void stopScan() {
                BusyBox.writeFile("off", "/sys/devices/soc/soc:scan_se955/start_scan");
                this.scanReady = false;
            }

            @Override
            public void startScan() {
                // Example: after stopScan, scanReady is false and "on" is written at once; after a
                // previous startScan it is true, so the line goes off, waits 20 ms, then goes on,
                // producing a fresh trigger edge.
                if (this.scanReady) {
                    stopScan();
                    SystemClock.sleep(20);
                }
                BusyBox.writeFile("on", "/sys/devices/soc/soc:scan_se955/start_scan");
                this.scanReady = true;
            }
        };
    }

    @Override
    public String getExtensionInfo() {
        return null;
    }

    @Override
    public String getAuxSerialPort() {
        return "/dev/ttyHSL1";
    }

    @Override
    public void disableEthernetDhcp(Context context) {
        // Only writes the property when it is not already "0", which avoids a setprop shell call
        // on every invocation.
        if (!"0".equals(SystemPropertyUtil.getSysProp("persist.ethdhcp.enabled").trim())) {
            CommandRunner.run("setprop persist.ethdhcp.enabled  0");
        }
    }

    @Override
    public void turnOffEthernet() {
        // The request sent is disableEthernet; its boolean result is dropped, so callers get no
        // indication of failure.
        stopPppoe();
    }

    @Override
    public void turnOnEthernet() {
        enableEthernet();
    }

    @Override
    public int getSerialBaudRate() {
        return 9600;
    }

    @Override
    public String getModuleSerialPort() {
        return "/dev/ttyHSL0";
    }

    @Override
    public String getDefaultSerialPort() {
        return getModuleSerialPort();
    }

    @Override
    public void startDhcpService() {
        SenterLog.error("SystemCtlMSM8917AcmeSt327V3", "startDHCP in");
        // Stopping first makes every call a restart, so a DHCP client left running from a previous
        // session does not stay active alongside the new one.
        stopDhcp();
        startDhcp3();
    }

    @Override
    public void stopDhcpService() {
        stopDhcp();
    }

    @Override
    public int checkPPPoEState() {
        return super.checkPPPoEState();
    }

    @Override
    public boolean isXdslPowered() {
        // isLocked reads the Xdsl mutex state, so this returns true no matter which holder locked
        // it.
        return PowerFunction.Xdsl.isLocked();
    }

    @Override
    public String[] readAimAccount() {
        String[] ret = new String[]{"", ""};
        // CommandRunner may return the echoed command line first; the loop strips every leading
        // line that contains the command text.
        List<String> aimInfo = CommandRunner.run("cat /data/aimInfo");
        while (aimInfo.size() > 0 && aimInfo.get(0).contains("cat /data/aimInfo")) {
            aimInfo.remove(0);
        }
        // An empty file or no output gives null rather than the two-empty-string default.
        if (aimInfo.size() == 0 || aimInfo.get(0) == null) {
            return null;
        }
        String lineInfo = aimInfo.get(0);
        // The keyword checks are case-insensitive, so "USER" and "Password" both pass.
        if (!lineInfo.toUpperCase().contains("user".toUpperCase())) {
            return null;
        }
        // Whitespace runs collapse to single spaces. "user u1 password p1" splits into four tokens
        // and gives {"u1", "p1"}. A line with a leading space splits into five tokens, the first
        // empty, and returns null.
        String[] userInfo = lineInfo.replaceAll("\\s+", " ").split(" ");
        if (userInfo.length != 4) {
            return null;
        }
        if (!userInfo[0].toLowerCase().equals("user".toLowerCase())) {
            return null;
        }
        ret[0] = userInfo[1];
        if (!userInfo[2].toLowerCase().equals("password".toLowerCase())) {
            return null;
        }
        ret[1] = userInfo[3];
        return ret;
    }

    @Override
    public boolean isSupportedDevice() {
        return true;
    }

    @Override
    public void gpioCpu2On() {
        // Writes the pin directly and bypasses the PowerFunction mutexes and the collision table.
        GpioPin.XT_GPIO_CPU2.setValue(true);
    }

    @Override
    public void gpioCpu2Off() {
        GpioPin.XT_GPIO_CPU2.setValue(false);
    }

    @Override
    public void prepareOptionalPower() {
    }

    @Override
    public int startPppoe(String aName, String aPswd) {
        SenterLog.error("SystemCtlMSM8917AcmeSt327V3", "startPPPoE in");
        try {
            OperateBean pppoeOperateBean = new OperateBean();
            pppoeOperateBean.setType(OperateType.startPPPoE);
            pppoeOperateBean.setInnerPpPoEAccount(new InnerPPPoEAccount(aName, aPswd));
            // Returns the server's message code on a reply; an IOException from the socket gives
            // -239 instead.
            return LocalSocketClient.request(pppoeOperateBean, OperateResultBean.class, 100000).getMsgCode();
        } catch (IOException e) {
            e.printStackTrace();
            return -239;
        }
    }

    private boolean stopPppoe() {
        try {
            OperateBean pppoeOperateBean = new OperateBean();
            pppoeOperateBean.setType(OperateType.disableEthernet);
            // Despite the method name, this sends the disableEthernet operation, with a shorter
            // timeout value than startPppoe uses.
            return LocalSocketClient.request(pppoeOperateBean, OperateResultBean.class, 10000).isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean enableEthernet() {
        try {
            OperateBean pppoeOperateBean = new OperateBean();
            pppoeOperateBean.setType(OperateType.enableEthernet);
            return LocalSocketClient.request(pppoeOperateBean, OperateResultBean.class, 20000).isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean startDhcp3() {
        SenterLog.error("SystemCtlMSM8917AcmeSt327V3", "stopAllDhcpProcess in");
        try {
            OperateBean pppoeOperateBean = new OperateBean();
            pppoeOperateBean.setType(OperateType.startDHCP);
            return LocalSocketClient.request(pppoeOperateBean, OperateResultBean.class, 10000).isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean stopDhcp() {
        SenterLog.error("SystemCtlMSM8917AcmeSt327V3", "stopAllDhcpProcess in");
        try {
            OperateBean pppoeOperateBean = new OperateBean();
            pppoeOperateBean.setType(OperateType.stopDHCP);
            return LocalSocketClient.request(pppoeOperateBean, OperateResultBean.class, 10000).isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean stopPppoeProcess() {
        SenterLog.error("SystemCtlMSM8917AcmeSt327V3", "stopAllDhcpProcess in");
        try {
            OperateBean pppoeOperateBean = new OperateBean();
            pppoeOperateBean.setType(OperateType.stopPPPoE);
            return LocalSocketClient.request(pppoeOperateBean, OperateResultBean.class, 10000).isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void disconnectPppoe() {
        // This is the path that sends stopPPPoE; turnOffEthernet uses a different operation.
        stopPppoeProcess();
    }

    @Override
    public void dmmPowerOn() {
        PowerFunction.Dmm.takeEffectOn();
    }

    @Override
    public void dmmPowerOff() {
        PowerFunction.Dmm.takeEffectOff();
    }

    @Override
    public void fsmPowerOn() {
        PowerFunction.Fsm.takeEffectOn();
    }

    @Override
    public void fsmPowerOff() {
        PowerFunction.Fsm.takeEffectOff();
    }

    @Override
    public void optionalPowerOff() {
    }

    @Override
    public void xdslPowerOn() {
        PowerFunction.Xdsl.takeEffectOn();
    }

    @Override
    public void xdslPowerOff() {
        PowerFunction.Xdsl.takeEffectOff();
    }

    @Override
    public void lookforPowerOn() {
        PowerFunction.Lookfor.takeEffectOn();
    }

    @Override
    public void lookforPowerOff() {
        PowerFunction.Lookfor.takeEffectOff();
    }

    @Override
    public void routePowerOn() {
        PowerFunction.Route.takeEffectOn();
    }

    @Override
    public void routePowerOff() {
        PowerFunction.Route.takeEffectOff();
    }

    @Override
    public void redLightPowerOn() {
        PowerFunction.RedLight.takeEffectOn();
    }

    @Override
    public void redLightPowerOff() {
        PowerFunction.RedLight.takeEffectOff();
    }

    @Override
    public void ponPowerOn() {
        PowerFunction.Pon.takeEffectOn();
    }

    @Override
    public void ponPowerOff() {
        PowerFunction.Pon.takeEffectOff();
    }

    @Override
    public void cableTesterPowerOn() {
        PowerFunction.CableTester.takeEffectOn();
    }

    @Override
    public void cableTesterPowerOff() {
        PowerFunction.CableTester.takeEffectOff();
    }

    @Override
    public boolean isOnuPowered() {
        // Either ONU mode counts as powered, because they are separate PowerFunction constants
        // with separate mutexes.
        return PowerFunction.Onu2Pin.isLocked() || PowerFunction.Onu.isLocked();
    }

    @Override
    public void enableOnuMode(SystemControl.OnuMode onuMode) {
        PowerFunction target = null;
        // Any mode other than ONU3Pin or ONU2Pin leaves target null, so the call does nothing.
        switch (onuMode) {
            case ONU3Pin:
                target = PowerFunction.Onu;
                break;
            case ONU2Pin:
                target = PowerFunction.Onu2Pin;
                break;
        }
        if (target != null) {
            target.takeEffectOn();
        }
    }

    @Override
    public void disableOnuMode(SystemControl.OnuMode onuMode) {
        PowerFunction target = null;
        switch (onuMode) {
            case ONU3Pin:
                target = PowerFunction.Onu;
                break;
            case ONU2Pin:
                target = PowerFunction.Onu2Pin;
                break;
        }
        if (target != null) {
            target.takeEffectOff();
        }
    }

    @Override
    public void optionalPowerOn() {
    }

    @Override
    public void telephonePowerOn() {
        // takeEffectOn obtains the Telephone mutex but skips pin writes for Telephone; applyPinsOn
        // then raises only XT_GPIO_CPU2, whose Telephone entry is l.
        PowerFunction.TelePhone.takeEffectOn();
        PowerFunction.TelePhone.applyPinsOn();
    }

    @Override
    public void telephonePowerOff() {
        PowerFunction.TelePhone.takeEffectOff();
    }

    @Override
    public void telephoneApplyPins() {
        // Applies the remaining Telephone pins: XT_ADSL_EN, XT_OUT_5V_EN, XT_TRACKER_EN and
        // XT_VBAT_OUT_EN go high and XT_ID_GPIO2 and XT_TRACKER_POWER_EN go low. The mutex is not
        // checked here, so this belongs after telephonePowerOn.
        PowerFunction.TelePhone.applyPinsOff();
    }

    @Override
    @TargetApi(19)
    public boolean isGpsEnabled(Context ctx) {
        // "location" is the Context.LOCATION_SERVICE key.
        return ((LocationManager) ctx.getSystemService("location")).isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    @TargetApi(12)
    public boolean closeGps(Context ctx) {
        Intent intent = new Intent("senter.system.action.CLOSE_GPS");
        intent.addFlags(32);
        ctx.sendBroadcast(intent);
        // sendBroadcast returns before receivers run, so the value reflects the GPS provider state
        // at the moment of the call.
        return !isGpsEnabled(ctx);
    }

    @Override
    @TargetApi(12)
    public boolean openGps(Context ctx) {
        Intent intent = new Intent("senter.system.action.OPEN_GPS");
        intent.addFlags(32);
        ctx.sendBroadcast(intent);
        return isGpsEnabled(ctx);
    }

    @Override
    public Set<SystemControl.DeviceFunction> getConflictingFunctions(SystemControl.DeviceFunction deviceFunction) {
        // Maps the DeviceFunction back to every PowerFunction declared with it and collects the
        // DeviceFunction of each colliding PowerFunction. An unmatched function gives an empty
        // set.
        Set<SystemControl.DeviceFunction> deviceFunctions = new HashSet<>();
        PowerFunction[] values = PowerFunction.values();
        int length = values.length;
        for (int i = 0; i < length; i++) {
            PowerFunction powerFunction = values[i];
            if (powerFunction.statementedFunction == deviceFunction) {
                for (PowerFunction collidingFunction : PowerFunction.getCollidingFunctions(powerFunction)) {
                    deviceFunctions.add(collidingFunction.statementedFunction);
                }
            }
        }
        return Collections.unmodifiableSet(deviceFunctions);
    }

    @Override
    public SystemControl.ScannerDevice getScanner() {
        return this.scanner;
    }

    static {
        TAG = "b.d.v.q.h";
        // Built during class initialization; its constructor makes sure the check file exists
        // before any lock attempt.
        FUNCTION_LOCK = new CheckLocker();
    }

    // Serializes power switching between threads (ReentrantLock) and between processes (file lock).
    private static final class CheckLocker {
        /**
         * Every process that uses this class locks this same file, so a file lock serializes power
         * switching beyond this JVM.
         */
        private static final File CHECK_FILE;
        private static final ReentrantLock LOCK;
        /**
         * The stream, channel and file lock persist between lock and unlock and are rebuilt after
         * a failure.
         */
        private FileOutputStream outputStream;
        private FileChannel channel;
        private FileLock fileLock;

        CheckLocker() {
            ensureCheckFile();
        }

        static {
            CHECK_FILE = new File("/data2/sdk/FunctionPowerStatementCheck");
            // Fair ordering hands the lock to waiting threads in arrival order.
            LOCK = new ReentrantLock(true);
        }

        /**
         * Runs through shell commands: it creates the directory and file when missing and fixes
         * ownership and modes when the file is not writable.
         */
        private static void ensureCheckFile() {
            if (!CHECK_FILE.exists()) {
                CommandRunner.run("mkdir /data2/sdk/");
                CommandRunner.run("touch /data2/sdk/FunctionPowerStatementCheck");
            }
            if (!CHECK_FILE.canWrite()) {
                CommandRunner.run("chown system:1000 /data2/sdk /data2/sdk/FunctionPowerStatementCheck");
                CommandRunner.run("chmod 755 /data2/sdk");
                CommandRunner.run("chmod -R 777 /data2/sdk/FunctionPowerStatementCheck");
            }
        }

        /**
         * Only the outermost acquisition (hold count 1) takes the file lock. Nested calls just
         * deepen the ReentrantLock hold, and unlock mirrors this.
         */
        public void lock() {
            SenterLog.error(Msm8917SystemControl.TAG, "CheckLocker lock:");
            LOCK.lock();
            if (LOCK.getHoldCount() == 1) {
                if (this.fileLock != null) {
                    // At the outermost level a leftover file lock means an earlier unlock did not
                    // clear it, so the state is rejected.
                    throw new IllegalStateException("fileLock!=null");
                }
                // Clears the interrupt flag before FileChannel.lock, which fails on an interrupted
                // thread; the flag is restored once the lock is held.
                boolean interrupted = Thread.interrupted();
                // Retries after every IOException until the file lock is taken.
                while (true) {
                    try {
                        if (this.outputStream == null) {
                            this.outputStream = new FileOutputStream(CHECK_FILE);
                        }
                        if (this.channel == null || !this.channel.isOpen()) {
                            this.channel = this.outputStream.getChannel();
                        }
                        // Blocks until no other process holds an exclusive lock on the check file.
                        this.fileLock = this.channel.lock();
                        if (interrupted) {
                            Thread.currentThread().interrupt();
                        }
                        // When no lock object is obtained, the stream and channel are discarded so
                        // that a later lock call reopens them against a freshly checked file.
                        if (this.fileLock == null) {
                            ensureCheckFile();
                            interrupted = Thread.interrupted() || interrupted;
                            try {
                                if (this.channel != null) {
                                    this.channel.close();
                                }
                            } catch (Exception closeError) {
                                closeError.printStackTrace();
                            }
                            this.channel = null;
                            try {
                                if (this.outputStream != null) {
                                    this.outputStream.close();
                                }
                            } catch (Exception closeError) {
                                closeError.printStackTrace();
                            }
                            this.outputStream = null;
                        }
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // The channel may be closed by the failure, so both handles are closed and
                        // nulled and the next loop pass reopens them. The interrupt flag is
                        // carried forward and cleared again before the retry.
                        if (this.fileLock == null) {
                            ensureCheckFile();
                            if (Thread.interrupted() || interrupted) {
                                interrupted = true;
                            } else {
                                interrupted = false;
                            }
                            try {
                                if (this.channel != null) {
                                    this.channel.close();
                                }
                            } catch (Exception closeError) {
                                closeError.printStackTrace();
                            }
                            this.channel = null;
                            try {
                                if (this.outputStream != null) {
                                    this.outputStream.close();
                                }
                            } catch (Exception closeError) {
                                closeError.printStackTrace();
                            }
                            this.outputStream = null;
                        }
                    } catch (Throwable th) {
                        // Errors other than IOException get the same cleanup and are then rethrown
                        // instead of retried.
                        if (this.fileLock == null) {
                            ensureCheckFile();
                            if (Thread.interrupted() || interrupted) {
                                interrupted = true;
                            } else {
                                interrupted = false;
                            }
                            try {
                                if (this.channel != null) {
                                    this.channel.close();
                                }
                            } catch (Exception closeError) {
                                closeError.printStackTrace();
                            }
                            this.channel = null;
                            try {
                                if (this.outputStream != null) {
                                    this.outputStream.close();
                                }
                            } catch (Exception closeError) {
                                closeError.printStackTrace();
                            }
                            this.outputStream = null;
                        }
                        throw th;
                    }
                }
            }
        }

        /**
         * Both checks reject a release by a thread that does not hold the ReentrantLock; the
         * messages say so in Chinese.
         */
        public void unlock() {
            SenterLog.error(Msm8917SystemControl.TAG, "CheckLocker release:");
            if (!LOCK.isLocked()) {
                throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
            } else if (!LOCK.isHeldByCurrentThread()) {
                throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
            } else if (LOCK.getHoldCount() == 1 && this.fileLock != null) {
                while (this.fileLock.isValid()) {
                    try {
                        this.fileLock.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                this.fileLock = null;
            }
            LOCK.unlock();
        }
    }

    /**
     * Each constant lists 13 SwitchModes in constructor parameter order, not GpioPin order, plus a
     * lock name. In takeEffectOn, l drives a pin high, o drives it low and x leaves it alone.
     */
    private enum PowerFunction {
        /**
         * Example: turning Pon on raises XT_GPIO_CPU1 and XT_VBAT_OUT_EN and leaves the other 11
         * pins as they are.
         */
        Pon(SystemControl.DeviceFunction.Pon, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.l, SwitchMode.l, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, "Pon"),
        CableTester(SystemControl.DeviceFunction.CableTester, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.l, SwitchMode.l, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, "CableTester"),
        RedLight(SystemControl.DeviceFunction.RedLight, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.l, SwitchMode.x, SwitchMode.l, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, "RedLight"),
        Lookfor(SystemControl.DeviceFunction.Lookfor, SwitchMode.o, SwitchMode.l, SwitchMode.l, SwitchMode.o, SwitchMode.o, SwitchMode.x, SwitchMode.x, SwitchMode.l, SwitchMode.x, SwitchMode.x, SwitchMode.l, SwitchMode.x, SwitchMode.x, "Lookfor"),
        Xdsl(SystemControl.DeviceFunction.Xdsl, SwitchMode.l, SwitchMode.o, SwitchMode.l, SwitchMode.o, SwitchMode.o, SwitchMode.x, SwitchMode.x, SwitchMode.l, SwitchMode.o, SwitchMode.x, SwitchMode.o, SwitchMode.x, SwitchMode.x, "Xdsl"),
        Onu(SystemControl.DeviceFunction.Onu, SwitchMode.l, SwitchMode.x, SwitchMode.l, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.l, SwitchMode.l, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, "Onu"),
        Onu2Pin(SystemControl.DeviceFunction.Onu2Pin, SwitchMode.x, SwitchMode.x, SwitchMode.o, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.l, SwitchMode.l, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, "Onu2Pin"),
        /**
         * Barcode marks every pin x, so switching it writes no GPIO; scanner power goes through
         * the scan_se955 files instead.
         */
        Barcode(SystemControl.DeviceFunction.Barcode, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, "Barcode"),
        TelePhone(SystemControl.DeviceFunction.Telephone, SwitchMode.o, SwitchMode.l, SwitchMode.l, SwitchMode.l, SwitchMode.l, SwitchMode.x, SwitchMode.x, SwitchMode.l, SwitchMode.x, SwitchMode.x, SwitchMode.o, SwitchMode.x, SwitchMode.x, "Telephone"),
        Dmm(SystemControl.DeviceFunction.Dmm, SwitchMode.o, SwitchMode.l, SwitchMode.l, SwitchMode.l, SwitchMode.l, SwitchMode.x, SwitchMode.x, SwitchMode.l, SwitchMode.x, SwitchMode.x, SwitchMode.o, SwitchMode.x, SwitchMode.x, "Dmm"),
        Fsm(SystemControl.DeviceFunction.Fsm, SwitchMode.l, SwitchMode.x, SwitchMode.l, SwitchMode.x, SwitchMode.l, SwitchMode.x, SwitchMode.x, SwitchMode.l, SwitchMode.l, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, "Fsm"),
        Route(SystemControl.DeviceFunction.Route, SwitchMode.x, SwitchMode.x, SwitchMode.l, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.l, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, SwitchMode.x, "Route");

        /**
         * Links the constant back to the public DeviceFunction, which getConflictingFunctions
         * relies on.
         */
        private final SystemControl.DeviceFunction statementedFunction;
        private final Map<GpioPin, SwitchMode> pinsStates;
        /**
         * Named "FunctionPowerStatementFlag." plus the lock name, for example
         * "FunctionPowerStatementFlag.Xdsl".
         */
        private final SocketMutex protectionMutex;

        // Pairwise compatibility table: 0 marks a collision, 1 a compatible pair, 8 no entry in this row.
        private enum FunctionPowerTable {
            /**
             * Each row's states line up with functionsTestingOrder. P1 puts 0 only in the Xdsl
             * column, so Xdsl collides with itself, which stops a second holder from obtaining it.
             */
            P1(Xdsl, 8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0),
            P2(Lookfor, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0),
            P3(Dmm, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0),
            P4(TelePhone, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0, 0),
            P5(RedLight, 8, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1),
            P6(Pon, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1, 1),
            P7(CableTester, 8, 8, 8, 8, 0, 0, 1, 1, 1, 1, 1),
            P8(Onu, 8, 8, 8, 0, 1, 1, 1, 1, 1, 1, 0),
            P9(Barcode, 8, 8, 8, 1, 0, 0, 1, 0, 0, 1, 1),
            P10(Fsm, 8, 8, 0, 0, 1, 1, 1, 0, 0, 1, 0),
            P11(Route, 8, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0);

            public static final Map<PowerFunction, Map<PowerFunction, Boolean>> info;
            private final int[] states;
            private final PowerFunction functionPowerStatement;

            static {
                Map<PowerFunction, Map<PowerFunction, Boolean>> map = new HashMap<>();
                // Column order for every row's states; index 0 is Route and index 10 is Xdsl.
                PowerFunction[] functionsTestingOrder = {Route, Fsm, Barcode, Onu, CableTester, Pon, RedLight, TelePhone, Dmm, Lookfor, Xdsl};
                for (PowerFunction function : PowerFunction.values()) {
                    map.put(function, new HashMap<>());
                }
                // Each non-8 entry is stored both ways. From P2, Lookfor maps Xdsl to FALSE and
                // Xdsl maps Lookfor to FALSE. Values other than 0, 1 and 8 fail class
                // initialization.
                for (FunctionPowerTable powerStatement : values()) {
                    PowerFunction conflictMaker = powerStatement.functionPowerStatement;
                    for (int i = 0; i < powerStatement.states.length; i++) {
                        Boolean conflictFlag;
                        if (powerStatement.states[i] == 0) {
                            conflictFlag = Boolean.FALSE;
                        } else if (powerStatement.states[i] == 1) {
                            conflictFlag = Boolean.TRUE;
                        } else if (powerStatement.states[i] == 8) {
                            continue;
                        } else {
                            throw new IllegalArgumentException();
                        }
                        (map.get(conflictMaker)).put(functionsTestingOrder[i], conflictFlag);
                        (map.get(functionsTestingOrder[i])).put(conflictMaker, conflictFlag);
                    }
                }
                // Onu2Pin has no row or column, so its inner map stays empty and it never reports
                // a collision.
                for (PowerFunction function : PowerFunction.values()) {
                    map.put(function, Collections.unmodifiableMap(map.get(function)));
                }
                info = Collections.unmodifiableMap(map);
            }

            FunctionPowerTable(PowerFunction functionPowerStatement, int... states) {
                this.functionPowerStatement = functionPowerStatement;
                this.states = states;
            }

            public static synchronized Map<PowerFunction, Map<PowerFunction, Boolean>> getInfo() {
                return info;
            }
        }

        /**
         * The parameters are keyed into pinsStates by pin, so their order need not match GpioPin's
         * declaration order.
         */
        PowerFunction(SystemControl.DeviceFunction statementedFunction, SwitchMode cpu0_oxt_id_gpio2, SwitchMode cpu0_xt_adsl_en, SwitchMode cpu0_xt_out_5v_en, SwitchMode cpu0_xt_tracker_en, SwitchMode cpu0_xt_gpio_cpu2, SwitchMode cpu0_xt_gpio_redlight, SwitchMode cpu0_xt_gpio_cpu1, SwitchMode cpu0_xt_vbat_out_en, SwitchMode cpu0_xt_dsl_vbat_en, SwitchMode cpu0_xt_gpio_switch, SwitchMode cpu0_xt_tracker_power_en, SwitchMode cpu0_xt_id_5v_en, SwitchMode cpu0_xt_id_gpio1, String specialLockName) {
            this.statementedFunction = statementedFunction;
            this.pinsStates = new HashMap<>();
            this.pinsStates.put(GpioPin.XT_ID_GPIO2, cpu0_oxt_id_gpio2);
            this.pinsStates.put(GpioPin.XT_ADSL_EN, cpu0_xt_adsl_en);
            this.pinsStates.put(GpioPin.XT_OUT_5V_EN, cpu0_xt_out_5v_en);
            this.pinsStates.put(GpioPin.XT_TRACKER_EN, cpu0_xt_tracker_en);
            this.pinsStates.put(GpioPin.XT_GPIO_CPU2, cpu0_xt_gpio_cpu2);
            this.pinsStates.put(GpioPin.XT_GPIO_REDLIGHT, cpu0_xt_gpio_redlight);
            this.pinsStates.put(GpioPin.XT_GPIO_CPU1, cpu0_xt_gpio_cpu1);
            this.pinsStates.put(GpioPin.XT_VBAT_OUT_EN, cpu0_xt_vbat_out_en);
            this.pinsStates.put(GpioPin.XT_DSL_VBAT_EN, cpu0_xt_dsl_vbat_en);
            this.pinsStates.put(GpioPin.XT_GPIO_SWITCH, cpu0_xt_gpio_switch);
            this.pinsStates.put(GpioPin.XT_TRACKER_POWER_EN, cpu0_xt_tracker_power_en);
            this.pinsStates.put(GpioPin.XT_ID_5V_EN, cpu0_xt_id_5v_en);
            this.pinsStates.put(GpioPin.XT_ID_GPIO1, cpu0_xt_id_gpio1);
            this.protectionMutex = new SocketMutex("FunctionPowerStatementFlag." + specialLockName);
            // Thirteen puts must give thirteen distinct keys; a repeated or missing pin makes the
            // constant fail to construct.
            if (this.pinsStates.size() != GpioPin.values().length) {
                throw new IllegalArgumentException();
            }
        }

        /**
         * Returns the locked functions whose table entry with powerFunction is FALSE. If
         * powerFunction's mutex already has a socket here, it returns an empty set.
         */
        public static Set<PowerFunction> getCollidingFunctions(PowerFunction powerFunction) {
            Set<PowerFunction> coliddingFunctions = new HashSet<>();
            try {
                FUNCTION_LOCK.lock();
                if (powerFunction.isHeldElsewhere()) {
                    Set<PowerFunction> unmodifiableSet = Collections.unmodifiableSet(new HashSet<>());
                    return unmodifiableSet;
                }
                // The row is copied so the loop works on its own map; a function with no entries
                // yields an empty set.
                Map<PowerFunction, Boolean> functionPowerInfo = new HashMap<>(PowerFunction.FunctionPowerTable.getInfo().get(powerFunction));
                for (PowerFunction testingFunction : functionPowerInfo.keySet()) {
                    if (functionPowerInfo.get(testingFunction) != null && !functionPowerInfo.get(testingFunction)) {
                        // Example: with Xdsl locked elsewhere and no socket here, Xdsl's FALSE
                        // entry with itself makes Xdsl collide, so obtain fails.
                        if (!(testingFunction == powerFunction && testingFunction.isHeldElsewhere()) && testingFunction.isLocked()) {
                            coliddingFunctions.add(testingFunction);
                        }
                    }
                }
                return Collections.unmodifiableSet(coliddingFunctions);
            } finally {
                FUNCTION_LOCK.unlock();
            }
        }

        /**
         * Collects every constant whose mutex reports locked, including the caller;
         * releaseCollisions removes itself afterwards.
         */
        private static Set<PowerFunction> getActiveFunctions() {
            Set<PowerFunction> activeFunctions = new HashSet<>();
            for (PowerFunction function : values()) {
                if (function.isLocked()) {
                    activeFunctions.add(function);
                }
            }
            return Collections.unmodifiableSet(activeFunctions);
        }

        // Applies only the pin at ordinal 5 (XT_GPIO_CPU2).
        private void applyPinsOn() {
            // The loop only locates index 5. l writes true, o writes false, and x returns without
            // writing.
            int pinCount = GpioPin.values().length;
            boolean pinLevel = false;
            for (int i = 0; i < pinCount; i++) {
                if (i == 5) {
                    GpioPin pin = GpioPin.values()[i];
                    SwitchMode mode = this.pinsStates.get(pin);
                    if (mode == SwitchMode.l) {
                        pinLevel = true;
                    } else if (mode != SwitchMode.o) {
                        return;
                    }
                    pin.setValue(pinLevel);
                    return;
                }
            }
        }

        // Applies every pin except the one at ordinal 5 (XT_GPIO_CPU2).
        private void applyPinsOff() {
            int pinCount = GpioPin.values().length;
            for (int i = 0; i < pinCount; i++) {
                // l and o are applied and x is skipped, so index 5 keeps whatever applyPinsOn set.
                if (i != 5) {
                    GpioPin pin = GpioPin.values()[i];
                    SwitchMode mode = this.pinsStates.get(pin);
                    if (mode == SwitchMode.l) {
                        pin.setValue(true);
                    } else if (mode == SwitchMode.o) {
                        pin.setValue(false);
                    }
                }
            }
        }

        /**
         * Every mutex query goes through FUNCTION_LOCK, so it cannot interleave with obtain or
         * release in another thread or process.
         */
        public boolean isLocked() {
            try {
                FUNCTION_LOCK.lock();
                boolean isLocked = this.protectionMutex.isLocked();
                return isLocked;
            } finally {
                FUNCTION_LOCK.unlock();
            }
        }

        public synchronized boolean isHeld() {
            try {
                FUNCTION_LOCK.lock();
                // Returns the result of tryLock on the mutex.
                boolean tryLock = this.protectionMutex.tryLock();
                return tryLock;
            } finally {
                FUNCTION_LOCK.unlock();
            }
        }

        public boolean isHeldElsewhere() {
            try {
                FUNCTION_LOCK.lock();
                // True when this function's mutex has a socket here; takeEffectOn and
                // releaseCollisions use it as proof of ownership.
                boolean hasSocket = this.protectionMutex.hasSocket();
                return hasSocket;
            } finally {
                FUNCTION_LOCK.unlock();
            }
        }

        public synchronized boolean obtain() {
            try {
                FUNCTION_LOCK.lock();
                Set<PowerFunction> colliddingFunctions = getCollidingFunctions(this);
                // A collision is checked before the socket test. Otherwise a function already held
                // here would still return true, because getCollidingFunctions returns empty in
                // that case.
                if (colliddingFunctions.size() > 0) {
                    StringBuilder functionsNames = new StringBuilder();
                    for (PowerFunction function : colliddingFunctions) {
                        functionsNames.append(" ");
                        functionsNames.append(function.name());
                    }
                    SenterLog.info(Msm8917SystemControl.TAG, "obtain:" + this.statementedFunction.name() + " failed with collision :" + functionsNames);
                    return false;
                } else if (this.protectionMutex.hasSocket()) {
                    SenterLog.info(Msm8917SystemControl.TAG, "obtain:" + this.statementedFunction.name() + " is locked here");
                    return true;
                } else {
                    SenterLog.error(Msm8917SystemControl.TAG, "obtain:" + this.statementedFunction.name() + " is not locked here");
                    // Returns lockSocket's own result, so false here means the mutex could not be
                    // taken.
                    boolean reLockSuccess = this.protectionMutex.lockSocket();
                    SenterLog.info(Msm8917SystemControl.TAG, "obtain:" + this.statementedFunction.name() + " reLock success? " + reLockSuccess);
                    return reLockSuccess;
                }
            } finally {
                FUNCTION_LOCK.unlock();
            }
        }

        public synchronized void release() {
            try {
                FUNCTION_LOCK.lock();
                // The mutex is unlocked only when this side has a socket, so calling release
                // without a prior obtain does nothing.
                if (this.protectionMutex.hasSocket()) {
                    this.protectionMutex.unlock();
                }
            } finally {
                FUNCTION_LOCK.unlock();
            }
        }

        public synchronized void takeEffectOff() {
            try {
                FUNCTION_LOCK.lock();
                SenterLog.info(Msm8917SystemControl.TAG, "takeEffectOff:" + this.statementedFunction.name());
                // Pins go low before the mutex is released. releaseCollisions only acts while
                // isHeldElsewhere is true, so reversing the order would skip the pin writes.
                releaseCollisions();
                release();
            } finally {
                FUNCTION_LOCK.unlock();
            }
        }

        public synchronized void releaseCollisions() {
            try {
                FUNCTION_LOCK.lock();
                if (isHeldElsewhere()) {
                    // The copy excludes this function, so only the other locked functions can keep
                    // a shared pin high.
                    Set<PowerFunction> activeFunctions = new HashSet<>(getActiveFunctions());
                    activeFunctions.remove(this);
                    for (GpioPin pin : GpioPin.values()) {
                        // Example: RedLight off while Pon is on lowers XT_GPIO_REDLIGHT but keeps
                        // XT_VBAT_OUT_EN, which Pon also marks l. Pins marked o are never touched
                        // here.
                        if (this.pinsStates.get(pin) == SwitchMode.l) {
                            boolean stillLocked = false;
                            Iterator<PowerFunction> iterator = activeFunctions.iterator();
                            while (true) {
                                if (!iterator.hasNext()) {
                                    break;
                                }
                                if (iterator.next().pinsStates.get(pin) == SwitchMode.l) {
                                    stillLocked = true;
                                    break;
                                }
                            }
                            if (!stillLocked) {
                                pin.setValue(false);
                            }
                        }
                    }
                } else {
                    // Ownership is missing, so it only prints a stack trace and leaves every pin
                    // unchanged.
                    new IllegalStateException("function is not obtained here").printStackTrace();
                }
            } finally {
                FUNCTION_LOCK.unlock();
            }
        }

        public synchronized void takeEffectOn() {
            try {
                FUNCTION_LOCK.lock();
                SenterLog.info(Msm8917SystemControl.TAG, "takeEffectOn:" + this.statementedFunction.name());
                // A socket already held here skips obtain; otherwise obtain must succeed, or the
                // IllegalStateException below reaches the caller, for example from xdslPowerOn.
                if (isHeldElsewhere() || obtain()) {
                    // Telephone pins are driven in two separate steps, by applyPinsOn and
                    // applyPinsOff, instead of here.
                    if (SystemControl.DeviceFunction.Telephone != this.statementedFunction) {
                        for (GpioPin pin : GpioPin.values()) {
                            SwitchMode mode = this.pinsStates.get(pin);
                            if (mode == SwitchMode.l) {
                                pin.setValue(true);
                            } else if (mode == SwitchMode.o) {
                                pin.setValue(false);
                            }
                        }
                    }
                    return;
                }
                throw new IllegalStateException();
            } finally {
                FUNCTION_LOCK.unlock();
            }
        }
    }

    /**
     * Each pin is a sysfs node under the xt_dev device, written with "1" or "0" through BusyBox.
     */
    private enum GpioPin implements ToggleCallback {
        XT_OUT_5V_EN("/sys/devices/soc/soc:xt_dev/", "xt_out_5v_en"),
        XT_ID_GPIO2("/sys/devices/soc/soc:xt_dev/", "xt_id_gpio2"),
        XT_ADSL_EN("/sys/devices/soc/soc:xt_dev/", "xt_adsl_en"),
        XT_TRACKER_EN("/sys/devices/soc/soc:xt_dev/", "xt_tracker_en"),
        XT_VBAT_OUT_EN("/sys/devices/soc/soc:xt_dev/", "xt_vbat_out_en"),
        XT_GPIO_CPU2("/sys/devices/soc/soc:xt_dev/", "xt_gpio_cpu2"),
        XT_GPIO_REDLIGHT("/sys/devices/soc/soc:xt_dev/", "xt_gpio_redlight"),
        XT_GPIO_CPU1("/sys/devices/soc/soc:xt_dev/", "xt_gpio_cpu1"),
        XT_DSL_VBAT_EN("/sys/devices/soc/soc:xt_dev/", "xt_dsl_vbat_en"),
        XT_GPIO_SWITCH("/sys/devices/soc/soc:xt_dev/", "xt_gpio_switch"),
        XT_TRACKER_POWER_EN("/sys/devices/soc/soc:xt_dev/", "xt_tracker_power_en"),
        XT_ID_GPIO1("/sys/devices/soc/soc:xt_dev/", "xt_id_gpio1"),
        XT_ID_5V_EN("/sys/devices/soc/soc:xt_dev/", "xt_id_5v_en");

        /**
         * A shared snapshot of /d/gpio lines and the elapsedRealtime at which it was taken;
         * readGpioState refuses a snapshot older than 3000 ms.
         */
        static final List<String> gpioStatusInfo = new ArrayList<>();
        static long gpioStatusInfoUpdateTime;
        private final String gpioNodeName;
        private final String identificationByName;

        GpioPin(String prefix, String name) {
            this.identificationByName = prefix + name;
            this.gpioNodeName = name;
        }

        /**
         * Keeps only lines mentioning "(xt_" or "scan" that contain "lo" or "hi", trimmed, and
         * then stamps the refresh time.
         */
        @TargetApi(19)
        private static synchronized void refreshGpioStatus() {
            gpioStatusInfo.clear();
            for (String lineInfo : BusyBox.readFile("/d/gpio").split(Objects.requireNonNull(System.getProperty("line.separator", "\r\n")))) {
                if (!TextUtils.isEmpty(lineInfo) && (lineInfo.contains("(xt_") || lineInfo.contains("scan"))) {
                    if (lineInfo.contains("lo") || lineInfo.contains("hi")) {
                        gpioStatusInfo.add(lineInfo.trim());
                    }
                }
            }
            gpioStatusInfoUpdateTime = SystemClock.elapsedRealtime();
        }

        /**
         * Compares the node's whole file content with target, ignoring case; a blank target is
         * rejected.
         */
        private synchronized boolean matchesAim(String target) {
            if (TextUtils.isEmpty(target)) {
                throw new IllegalArgumentException("aim can't be null or blank");
            }
            return target.equalsIgnoreCase(BusyBox.readFile(getPath()));
        }

        @Override
        public synchronized String getPath() {
            return this.identificationByName;
        }

        @Override
        public synchronized void setValue(boolean value) {
            // XT_VBAT_OUT_EN is only ever written high; a false request for it writes nothing, so
            // releaseCollisions and o modes never lower it.
            if (this != XT_VBAT_OUT_EN || value) {
                BusyBox.writeFile(value ? "1" : "0", getPath());
            }
        }

        boolean readGpioState(String aim) {
            // gpioStatusInfoUpdateTime starts at 0, so calling this without refreshGpioStatus
            // throws once uptime passes 3000 ms.
            if (SystemClock.elapsedRealtime() - gpioStatusInfoUpdateTime > 3000) {
                throw new IllegalStateException("please update gpio status info first");
            } else if (this == XT_DSL_VBAT_EN || this == XT_TRACKER_POWER_EN || this == XT_TRACKER_EN) {
                return matchesAim("1");
            } else {
                for (int i = 0; i < gpioStatusInfo.size(); i++) {
                    String info = gpioStatusInfo.get(i);
                    if (!TextUtils.isEmpty(info)) {
                        // A cached line containing the node name and ending in "hi" means high; if
                        // no line matches, the result is low.
                        if (info.contains(aim) && info.endsWith("hi")) {
                            SenterLog.wtf("SDK GPIOGPIO [" + aim, "] is hi");
                            return true;
                        }
                    }
                }
                SenterLog.wtf("SDK GPIO", "GPIO [" + aim + "] is lo");
                return false;
            }
        }

        @Override
        public synchronized Boolean isEnabled() {
            // Holding the class lock across refresh and read keeps another thread from clearing
            // the snapshot in between, and the fresh refresh always passes the 3000 ms check.
            synchronized (GpioPin.class) {
                refreshGpioStatus();
                return readGpioState(this.gpioNodeName);
            }
        }
    }
}
