/*
 * Drives peripheral power on this board by writing 1 or 0 to GPIO sysfs nodes through shell
 * commands, and also handles dhcpcd processes, GPS broadcasts and a barcode scanner. Most
 * overrides delegate to a PowerFunction constant. Its takeEffectOn obtains that function's
 * SocketMutex only when the FunctionConflictRow table shows no conflicting function reporting
 * obtained, then drives the constant's ON pins high and its OFF pins low. Its takeEffectOff lowers
 * the ON pins no other obtained function still needs and then releases the mutex. Conflict checks,
 * obtain, release and the on/off sequences run between LOCK.acquire and LOCK.release, which pairs
 * a reentrant in-process lock with a FileLock, so nested calls reuse the outer hold.
 */
package app.device.system;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import app.device.system.PppoeControl.ToggleCallback.SwitchMode;
import app.device.system.SystemOper.DeviceFunction;
import app.device.system.SystemOper.OnuPinMode;
import app.device.system.SystemOper.ScannerDevice;

import com.ralvivan.support.util.BusyBox;
import com.ralvivan.support.util.CommandRunner;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.SystemPropertyUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.FileLockInterruptionException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

class Msm8916SystemCtl extends PppoeControl {

    private final static String TAG = "SystemCtlMSM8916";

    /**
     * Single guard shared by every PowerFunction method; acquire and release must be paired in
     * try/finally, because release throws when the current thread does not hold it.
     */
    private static final FileLockGuard LOCK = new FileLockGuard();

    // 从 ps 的输出中取出所有 dhcpcd 进程的 pid
    private static String[] getAllDhcpProcess() {
        SenterLog.error(TAG, "getAllDhcpProcess in");
        // The filter below keeps only lines whose ninth field is exactly dhcpcd, so other
        // processes whose ps line merely contains "dhcp" are dropped.
        List<String> lines = CommandRunner.run("ps |grep dhcp");
        // No output means there is nothing to kill; the empty array lets callers loop without a
        // null check.
        if (lines.size() == 0) {
            SenterLog.error(TAG, "ps |grep dhcp没有结果");
            return new String[0];
        }
        ArrayList<String> pids = new ArrayList<String>();
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            SenterLog.error(TAG, "ps |grep dhcp结果:" + i + " " + line);
            if (line == null || line.trim().isEmpty()) {
                continue;
            }
            String trimmed = line.trim();
            // Fields are split on runs of whitespace, and only nine-field lines are parsed, with
            // the second field taken as the pid: a nine-field line ending in dhcpcd with 1234 as
            // its second field yields "1234". Lines with any other field count are logged and
            // skipped.
            String[] sp = trimmed.split("\\s+");
            if (sp.length != 9) {
                SenterLog.error(TAG, "ps |grep dhcp结果:" + i + " " + trimmed + " sp.length!=9");
            } else if ("dhcpcd".equals(sp[8])) {
                SenterLog.error(TAG, "ps |grep dhcp结果:" + i + " " + trimmed + " add:" + sp[1]);
                pids.add(sp[1]);
            }
        }
        return pids.toArray(new String[0]);
    }

    /**
     * Sends a plain kill to each pid from getAllDhcpProcess; the command output is not checked.
     */
    private static void removeAllDhcpProcess() {
        SenterLog.error(TAG, "removeAllDhcpProcess in");
        for (String pid : getAllDhcpProcess()) {
            SenterLog.error(TAG, "removeAllDhcpProcess kill " + pid);
            CommandRunner.run("kill " + pid);
        }
    }

    @Override
    public void gpioCpu2On() {
        // Writes the node directly, without LOCK or any function's mutex, so no conflict check
        // applies.
        CommandRunner.run("echo 1 > /sys/devices/soc.0/xt_dev.68/xt_gpio_cpu2");//XT_GPIO_CPU2 pin置位为高;xt_gpio_cpu2
    }

    @Override
    public void telephoneOn1() {
        // Applies TelePhone's table to every pin except XT_GPIO_CPU2, without LOCK and without
        // obtaining TelePhone; the obtain and that one pin are handled by telephoneOn0.
        PowerFunction.TelePhone.applyPinStates();
    }

    @Override
    public void onuPowerOff() {
        // Switches the Route function, not Onu; Route's only ON pins are XT_OUT_5V_EN and
        // XT_VBAT_OUT_EN.
        PowerFunction.Route.takeEffectOff();//pin置位为低
    }

    @Override
    public void startDhcp() {
        SenterLog.error(TAG, "startDHCP in");
        // Running dhcpcd instances are killed first so the one started here on eth0 does not run
        // alongside them.
        removeAllDhcpProcess();
        CommandRunner.run("dhcpcd -L eth0");
    }

    @Override
    public void onuPowerOn() {
        // Throws IllegalStateException when Route cannot be obtained, i.e. when Fsm, Barcode, Onu,
        // TelePhone, Dmm or Xdsl reports obtained.
        PowerFunction.Route.takeEffectOn();
    }

    @Override
    public void lookforOn() {
        PowerFunction.Lookfor.takeEffectOn();
    }

    @Override
    public String ponSerialPortPath() {
        return "/dev/ttyHSL0";
    }

    @Override
    public String cableTesterSerialPortPath() {
        // The cable tester shares the PON serial port.
        return ponSerialPortPath();
    }

    @Override
    public void telephoneOff() {
        //pin 都置位为低;
        PowerFunction.TelePhone.takeEffectOff();
    }

    @Override
    public void redLightOn() {
        // RedLight's only table conflict is with itself, so this fails only when RedLight reports
        // obtained without being held here.
        PowerFunction.RedLight.takeEffectOn();
    }

    @Override
    public boolean isUnsupported() {
        // True whenever the Xdsl function reports obtained through isObtained.
        return PowerFunction.Xdsl.isObtained();
    }

    @Override
    public void stopDhcpService() {
        //移除所有的dhcp进程
        removeAllDhcpProcess();
    }

    @Override
    public void fsmPowerOff() {
        PowerFunction.Fsm.takeEffectOff();
    }

    @Override
    public void modemPowerOff() {
        PowerFunction.Xdsl.takeEffectOff();
    }

    @Override
    public Set<DeviceFunction> checkCurrentFunctionsCollisionWith(DeviceFunction function) {
        final Set<DeviceFunction> result = new HashSet<DeviceFunction>();
        for (final PowerFunction powerFunction : PowerFunction.values()) {
            if (powerFunction.statementedFunction == function) {
                for (final PowerFunction conflict : PowerFunction.getConflicts(powerFunction)) {
                    result.add(conflict.statementedFunction);
                }
            }
        }
        return Collections.unmodifiableSet(result);
    }

    @Override
    public void init(Context context) {
        // Forces the persist.ethdhcp.enabled property to 0 when it reads anything else after
        // trimming, e.g. "1"; a value already "0" triggers no setprop.
        if (!"0".equals(SystemPropertyUtil.getSysProp("persist.ethdhcp.enabled").trim())) {
            CommandRunner.run("setprop persist.ethdhcp.enabled  0");
        }
    }

    @Override
    public void onuPowerOnWith(OnuPinMode mode) {
        PowerFunction pwr = null;
        // OnuPinMode values other than ONU3Pin and ONU2Pin change nothing.
        switch (mode) {
            case ONU3Pin:
                pwr = PowerFunction.Onu;
                break;
            case ONU2Pin:
                pwr = PowerFunction.Onu2Pin;
                break;
            default:
                return;
        }
        // Throws IllegalStateException when the chosen function cannot be obtained: Onu conflicts
        // with obtained Xdsl, Fsm or Route, while Onu2Pin has no table entries, so only lockSocket
        // can refuse it.
        pwr.takeEffectOn();
    }

    @Override
    public String duplexPonSerialPortPath() {
        // No duplex PON port is configured here: the path is null, duplexPonBaudRate returns 0 and
        // duplexPonPowerOn and duplexPonPowerOff have empty bodies.
        return null;
    }

    @Override
    public void onuPowerOffWith(OnuPinMode mode) {
        PowerFunction pwr = null;
        // OnuPinMode values other than ONU3Pin and ONU2Pin change nothing.
        switch (mode) {
            case ONU3Pin:
                pwr = PowerFunction.Onu;
                break;
            case ONU2Pin:
                pwr = PowerFunction.Onu2Pin;
                break;
            default:
                return;
        }
        // Lowers only pins the chosen table sets ON that no other obtained function needs, then
        // releases; if the function is not held here, only a stack trace is printed.
        pwr.takeEffectOff();
    }

    @Override
    public boolean getPrivateStoargeArea(Context context) {
        // Reports whether the LocationManager GPS provider is currently enabled.
        LocationManager locationManager = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gpsEnabled;
    }

    @Override
    public boolean getPrivateStoargeAreaC(Context context) {
        // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped packages get the close action
        // too. sendBroadcast is asynchronous, so the check that follows can run before any
        // receiver has acted and may still see GPS enabled.
        Intent intent = new Intent(gpsCloseAction);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
        return !getPrivateStoargeArea(context);
    }

    @Override
    public boolean getPrivateStoargeAreaD(Context context) {
        // Same sequence with the open action; returns true only if GPS already reads enabled at
        // the moment of the check.
        Intent intent = new Intent(gpsOpenAction);
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
        return getPrivateStoargeArea(context);
    }

    private final String gpsOpenAction = "senter.system.action.OPEN_GPS";
    private final String gpsCloseAction = "senter.system.action.CLOSE_GPS";

    @Override
    public void dmmPowerOn() {
        PowerFunction.Dmm.takeEffectOn();
    }

    @Override
    public void fsmPowerOn() {
        PowerFunction.Fsm.takeEffectOn();
    }

    @Override
    public int duplexPonBaudRate() {
        return 0;
    }

    @Override
    public void ponPowerOff() {//pin置位为低;
        // Pon's only ON pins, XT_GPIO_CPU1 and XT_VBAT_OUT_EN, are also ON for CableTester, so an
        // obtained CableTester keeps them high; setValue ignores false for XT_VBAT_OUT_EN in any
        // case.
        PowerFunction.Pon.takeEffectOff();
    }

    @Override
    public void modemPowerOn() {
        PowerFunction.Xdsl.takeEffectOn();
    }

    @Override
    public void stopNetcard() {
        // The Android start command runs the init service named closelan; startNetcard runs
        // openlan the same way.
        CommandRunner.run("start closelan");
    }

    @Override
    public void cableTesterOn() {
        // CableTester has the same pins as Pon, but the two conflict in the table, so this throws
        // while Pon reports obtained.
        PowerFunction.CableTester.takeEffectOn();
    }

    @Override
    public void gpioCpu2Off() {
        // Like gpioCpu2On, this bypasses LOCK and the mutexes; a later takeEffectOn of a table
        // with XT_GPIO_CPU2 set to ON or OFF overwrites it.
        CommandRunner.run("echo 0 > /sys/devices/soc.0/xt_dev.68/xt_gpio_cpu2");//XT_GPIO_CPU2 pin置位为低;
    }

    @Override
    public void cableTesterOff() {
        PowerFunction.CableTester.takeEffectOff();
    }

    @Override
    public boolean getPrivateStoargeAreaN() {
        // True when either the Onu2Pin or the Onu function reports obtained through isObtained.
        return PowerFunction.Onu2Pin.isObtained() || PowerFunction.Onu.isObtained();
    }

    @Override
    public void lookforOff() {
        PowerFunction.Lookfor.takeEffectOff();
    }

    @Override
    public void telephoneOn0() {
        // takeEffectOn only obtains TelePhone here and returns before driving any pin;
        // applyGpioCpu2Pins then raises XT_GPIO_CPU2 alone, as TelePhone's table sets it ON.
        PowerFunction.TelePhone.takeEffectOn();
        PowerFunction.TelePhone.applyGpioCpu2Pins();
    }

    @Override
    public void ponPowerOn() {
        PowerFunction.Pon.takeEffectOn();
    }

    @Override
    public String telephoneSerialPortPath() {
        // The barcode scanner uses this same port; Barcode and TelePhone conflict in the table.
        return "/dev/ttyHSL1";
    }

    @Override
    public void dmmPowerOff() {
        PowerFunction.Dmm.takeEffectOff();
    }

    @Override
    public ScannerDevice getBarcodeScannerHandle() {
        return scanner;
    }

    @Override
    public void redLightOff() {
        PowerFunction.RedLight.takeEffectOff();
    }

    @Override
    public void duplexPonPowerOn() {
    }

    @Override
    public void startNetcard() {
        CommandRunner.run("start openlan");
    }

    @Override
    public void duplexPonPowerOff() {
    }

    @Override
    public boolean isNeedDealWithScreenAction() {
        return true;
    }


    /**
     * Scanner driven through sysfs nodes under scan_se955.69. Only isLocked, release and
     * obtainFunctions touch the Barcode mutex; the power and scan writes do not check it.
     */
    ScannerDevice scanner = new ScannerDevice() {
        @Override
        public int getBaudRate() {
            return 9600;
        }

        // Starts true and is set true again by powerOff, so the first startScan after construction
        // or power-off writes off before on; only stopScan clears it.
        private boolean scanning = true;

        @Override
        public String getSerialPortPath() {
            return "/dev/ttyHSL1";
        }

        @Override
        public void powerOn() {
            // Writing off to start_scan before powering on also clears scanning.
            stopScan();
            BusyBox.writeFile("on",
                    "/sys/devices/soc.0/scan_se955.69/power_status");
        }

        @Override
        public void powerOff() {
            BusyBox.writeFile("off",
                    "/sys/devices/soc.0/scan_se955.69/power_status");
            scanning = true;
        }

        @Override
        public boolean isLocked() {
            return PowerFunction.Barcode.isHeldHere();
        }

        @Override
        public void startScan() {
            // When a scan may be active, off is written and 20 ms pass before on is written.
            if (scanning) {
                stopScan();
                SystemClock.sleep(20);
            }
            BusyBox.writeFile("on",
                    "/sys/devices/soc.0/scan_se955.69/start_scan");
            scanning = true;
        }

        @Override
        public void stopScan() {
            BusyBox.writeFile("off",
                    "/sys/devices/soc.0/scan_se955.69/start_scan");
            scanning = false;
        }

        // Fixed control: getTriggerMode always reports TriggerByPin, isTriggerSet is false,
        // setTriggerMode throws UnsupportedOperationException and apply does nothing.
        ScannerDevice.ScanControl scanControl = new ScannerDevice.ScanControl() {
            @Override
            public void setTriggerMode(TriggerMode mode) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean isTriggerSet() {
                return false;
            }

            @Override
            public ScannerDevice.TriggerMode getTriggerMode() {
                return ScannerDevice.TriggerMode.TriggerByPin;
            }

            @Override
            public void apply() {

            }

        };

        @Override
        public void release() {
            // Unlocks the Barcode mutex only if it is held here; the scanner's power state is
            // untouched.
            PowerFunction.Barcode.release();
        }

        @Override
        public ScannerDevice.ScanControl getScanControl() {
            return scanControl;
        }

        @Override
        public Set<DeviceFunction> obtainFunctions() {
            // Barcode's pin table is all IGNORE, so this only takes its mutex. The returned set is
            // empty unless obtain fails, in which case it holds the blocking functions.
            if (!PowerFunction.Barcode.obtain()) {
                // The conflict set is computed a second time, after obtain returned; if obtain
                // failed only because lockSocket returned false, this check can come back empty.
                return new HashSet<DeviceFunction>(
                        checkCurrentFunctionsCollisionWith(DeviceFunction.Barcode));
            }
            return new HashSet<DeviceFunction>();
        }

    };

    /**
     * Each constant names one node under xt_dev.68, joined into its path at construction.
     * Declaration order matters: applyGpioCpu2Pins and applyPinStates pick XT_GPIO_CPU2 by ordinal
     * 5, and takeEffectOn writes pins in this order.
     */
    private static enum GpioPin implements ToggleCallback {
        XT_OUT_5V_EN("/sys/devices/soc.0/xt_dev.68/", "xt_out_5v_en"),
        XT_ID_GPIO2("/sys/devices/soc.0/xt_dev.68/", "xt_id_gpio2"),
        XT_ADSL_EN("/sys/devices/soc.0/xt_dev.68/", "xt_adsl_en"),
        XT_TRACKER_EN("/sys/devices/soc.0/xt_dev.68/", "xt_tracker_en"),

        XT_VBAT_OUT_EN("/sys/devices/soc.0/xt_dev.68/", "xt_vbat_out_en"),
        XT_GPIO_CPU2("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_cpu2"),
        XT_GPIO_REDLIGHT("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_redlight"),
        XT_GPIO_CPU1("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_cpu1"),

        XT_DSL_VBAT_EN("/sys/devices/soc.0/xt_dev.68/", "xt_dsl_vbat_en"),
        XT_GPIO_SWITCH("/sys/devices/soc.0/xt_dev.68/", "xt_gpio_switch"),
        XT_TRACKER_POWER_EN("/sys/devices/soc.0/xt_dev.68/",
                "xt_tracker_power_en"),
        XT_ID_5V_EN("/sys/devices/soc.0/xt_dev.68/", "xt_id_5v_en"),

        XT_ID_GPIO1("/sys/devices/soc.0/xt_dev.68/", "xt_id_gpio1");

        /**
         * Trimmed /d/gpio lines kept by refreshGpioStatus and shared by all constants;
         * readGpioLevel scans them by substring.
         */
        static final List<String> gpioStatusInfo = new ArrayList<String>();
        /**
         * elapsedRealtime of the last refresh; it stays 0 until refreshGpioStatus runs, so any
         * read later than 3000 ms after boot throws until the first refresh.
         */
        static long gpioStatusInfoUpdateTime;


        /**
         * Writes 1 or 0 with a shell echo; the level is not read back.
         */
        @Override
        public synchronized void setValue(boolean value) {//高电平:true,低电平false

            // On true, XT_VBAT_OUT_EN falls through to the default branch and writes 1; on false
            // it returns, so setValue never drives that pin low.
            switch (this) {
                case XT_VBAT_OUT_EN://上电置位默认xt_vbat_out_en 高电平 不可改变;
                    if (value == false) {
                        return;
                    }
                default://true为高电平 false为低电平
                    CommandRunner
                            .run(value ? ("echo 1 > " + getPath()) : ("echo 0 > " + getPath()));
            }


        }

        /**
         * Reads the cached snapshot, not the node itself, and throws IllegalStateException when
         * the snapshot is more than 3 s old.
         */
        @Override
        public synchronized Boolean isEnabled() {//高电平返回true,低电平返回false
            return GpioPin.readGpioLevel(gpioNodeName);
        }

        /**
         * The full node path built by the constructor, e.g.
         * /sys/devices/soc.0/xt_dev.68/xt_gpio_redlight.
         */
        @Override
        public synchronized String getPath() {
            return identificationByName;
        }

        private final String identificationByName;
        private final String gpioNodeName;

        GpioPin(String gpioNodeDir, String gpioNodeName) {
            this.identificationByName = gpioNodeDir + gpioNodeName;
            this.gpioNodeName = gpioNodeName;
        }

        /**
         * True if any cached line contains the node name and ends in "hi"; a pin missing from the
         * snapshot, or whose line ends otherwise, reads as low.
         */
        static boolean readGpioLevel(String gpioNodeName) {//循环读取gpio值
            // A refresh 2900 ms ago passes; one 3100 ms ago throws.
            if (SystemClock.elapsedRealtime()
                    - gpioStatusInfoUpdateTime > 3 * 1000) {
                throw new IllegalStateException(
                        "please update gpio status info first");
            }
            for (int i = 0; i < gpioStatusInfo.size(); ++i) {
                String info = gpioStatusInfo.get(i);
                if (!TextUtils.isEmpty(info) && info.contains(gpioNodeName) && info.endsWith("hi")) {//高电平
                    SenterLog.wtf("SDK GPIO", "GPIO [" + gpioNodeName + "] is hi");
                    return true;
                }
            }

            SenterLog.wtf("SDK GPIO", "GPIO [" + gpioNodeName + "] is lo");
            return false;
        }

        /**
         * Rebuilds the snapshot under the GpioPin class lock: clears the list, keeps non-empty
         * lines containing "(xt_" or "scan" that also contain "lo" or "hi", trims them and stamps
         * the time. The TargetApi mark covers the KITKAT-level java.util.Objects call.
         */
        @TargetApi(Build.VERSION_CODES.KITKAT)
        private synchronized static void refreshGpioStatus() {//更新gpio状态
            // "\r\n" is used only when the line.separator property is unset.
            final String lineSepartor = System.getProperty("line.separator",
                    "\r\n");
            gpioStatusInfo.clear();
            final String gpioStatus = BusyBox.readFile("/d/gpio");
            for (final String line : gpioStatus.split(Objects.requireNonNull(lineSepartor))) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                if (!line.contains("(xt_") && !line.contains("scan")) {
                    continue;
                }
                if (!line.contains("lo") && !line.contains("hi")) {
                    continue;
                }
                gpioStatusInfo.add(line.trim());

            }

            // Stamped only after the list is rebuilt; readGpioLevel measures staleness from this
            // value.
            gpioStatusInfoUpdateTime = SystemClock.elapsedRealtime();

        }

    }


    /**
     * Each constant binds a DeviceFunction to a pin table, one SwitchMode per GpioPin, and to a
     * named SocketMutex. ON means drive high when turned on, OFF drive low, IGNORE leave
     * untouched; on turn-off only ON pins are lowered. Constructor arguments follow the order in
     * the trailing comments, which differs from GpioPin's declaration order.
     */
    private enum PowerFunction {

        /**
         * Pon and CableTester have identical tables yet conflict with each other.
         */
        Pon(DeviceFunction.Pon,
                SwitchMode.IGNORE, //XT_ID_GPIO2
                SwitchMode.IGNORE, //XT_ADSL_EN
                SwitchMode.IGNORE, //XT_OUT_5V_EN
                SwitchMode.IGNORE, //XT_TRACKER_EN
                SwitchMode.IGNORE, //XT_GPIO_CPU2
                SwitchMode.IGNORE, //XT_GPIO_REDLIGHT
                SwitchMode.ON, //XT_GPIO_CPU1
                SwitchMode.ON, //XT_VBAT_OUT_EN
                SwitchMode.IGNORE, //XT_DSL_VBAT_EN
                SwitchMode.IGNORE, //XT_GPIO_SWITCH
                SwitchMode.IGNORE, //XT_TRACKER_POWER_EN
                SwitchMode.IGNORE, //XT_ID_5V_EN
                SwitchMode.IGNORE, //XT_ID_GPIO1
                "Pon"),
        CableTester(DeviceFunction.CableTester,
                SwitchMode.IGNORE, //XT_ID_GPIO2
                SwitchMode.IGNORE, //XT_ADSL_EN
                SwitchMode.IGNORE, //XT_OUT_5V_EN
                SwitchMode.IGNORE, //XT_TRACKER_EN
                SwitchMode.IGNORE, //XT_GPIO_CPU2
                SwitchMode.IGNORE, //XT_GPIO_REDLIGHT
                SwitchMode.ON, //XT_GPIO_CPU1
                SwitchMode.ON, //XT_VBAT_OUT_EN
                SwitchMode.IGNORE, //XT_DSL_VBAT_EN
                SwitchMode.IGNORE, //XT_GPIO_SWITCH
                SwitchMode.IGNORE, //XT_TRACKER_POWER_EN
                SwitchMode.IGNORE, //XT_ID_5V_EN
                SwitchMode.IGNORE, //XT_ID_GPIO1
                "CableTester"),
        RedLight(DeviceFunction.RedLight,
                SwitchMode.IGNORE, //XT_ID_GPIO2
                SwitchMode.IGNORE, //XT_ADSL_EN
                SwitchMode.IGNORE, //XT_OUT_5V_EN
                SwitchMode.IGNORE, //XT_TRACKER_EN
                SwitchMode.IGNORE, //XT_GPIO_CPU2
                SwitchMode.ON, //XT_GPIO_REDLIGHT
                SwitchMode.IGNORE, //XT_GPIO_CPU1
                SwitchMode.ON, //XT_VBAT_OUT_EN
                SwitchMode.IGNORE, //XT_DSL_VBAT_EN
                SwitchMode.IGNORE, //XT_GPIO_SWITCH
                SwitchMode.IGNORE, //XT_TRACKER_POWER_EN
                SwitchMode.IGNORE, //XT_ID_5V_EN
                SwitchMode.IGNORE, //XT_ID_GPIO1
                "RedLight"),
        /**
         * Lookfor conflicts with itself, Dmm, TelePhone and Xdsl.
         */
        Lookfor(DeviceFunction.Lookfor,
                SwitchMode.OFF, //XT_ID_GPIO2
                SwitchMode.ON, //XT_ADSL_EN
                SwitchMode.ON, //XT_OUT_5V_EN
                SwitchMode.OFF, //XT_TRACKER_EN
                SwitchMode.OFF, //XT_GPIO_CPU2
                SwitchMode.IGNORE, //XT_GPIO_REDLIGHT
                SwitchMode.IGNORE, //XT_GPIO_CPU1
                SwitchMode.ON, //XT_VBAT_OUT_EN
                SwitchMode.IGNORE, //XT_DSL_VBAT_EN
                SwitchMode.IGNORE, //XT_GPIO_SWITCH
                SwitchMode.ON, //XT_TRACKER_POWER_EN
                SwitchMode.IGNORE, //XT_ID_5V_EN
                SwitchMode.IGNORE, //XT_ID_GPIO1
                "Lookfor"),
        /**
         * Xdsl conflicts with itself, Lookfor, Dmm, TelePhone, Onu, Fsm and Route, and is
         * compatible with RedLight, Pon, CableTester and Barcode.
         */
        Xdsl(DeviceFunction.Xdsl,
                SwitchMode.ON, //XT_ID_GPIO2
                SwitchMode.OFF, //XT_ADSL_EN
                SwitchMode.ON, //XT_OUT_5V_EN
                SwitchMode.OFF, //XT_TRACKER_EN
                SwitchMode.OFF, //XT_GPIO_CPU2
                SwitchMode.IGNORE, //XT_GPIO_REDLIGHT
                SwitchMode.IGNORE, //XT_GPIO_CPU1
                SwitchMode.ON, //XT_VBAT_OUT_EN
                SwitchMode.OFF, //XT_DSL_VBAT_EN
                SwitchMode.IGNORE, //XT_GPIO_SWITCH
                SwitchMode.OFF, //XT_TRACKER_POWER_EN
                SwitchMode.IGNORE, //XT_ID_5V_EN
                SwitchMode.IGNORE, //XT_ID_GPIO1
                "Xdsl"),
        Onu(DeviceFunction.Onu,
                SwitchMode.ON, //XT_ID_GPIO2
                SwitchMode.IGNORE, //XT_ADSL_EN
                SwitchMode.ON, //XT_OUT_5V_EN
                SwitchMode.IGNORE, //XT_TRACKER_EN
                SwitchMode.IGNORE, //XT_GPIO_CPU2
                SwitchMode.IGNORE, //XT_GPIO_REDLIGHT
                SwitchMode.IGNORE, //XT_GPIO_CPU1
                SwitchMode.ON, //XT_VBAT_OUT_EN
                SwitchMode.ON, //XT_DSL_VBAT_EN
                SwitchMode.IGNORE, //XT_GPIO_SWITCH
                SwitchMode.IGNORE, //XT_TRACKER_POWER_EN
                SwitchMode.IGNORE, //XT_ID_5V_EN
                SwitchMode.IGNORE, //XT_ID_GPIO1
                "Onu"),
        /**
         * Differs from Onu by driving XT_OUT_5V_EN low and ignoring XT_ID_GPIO2; no conflict row
         * names it, so getConflicts always returns an empty set for it.
         */
        Onu2Pin(DeviceFunction.Onu2Pin,

                SwitchMode.IGNORE, //XT_ID_GPIO2
                SwitchMode.IGNORE, //XT_ADSL_EN
                SwitchMode.OFF, //XT_OUT_5V_EN
                SwitchMode.IGNORE, //XT_TRACKER_EN
                SwitchMode.IGNORE, //XT_GPIO_CPU2
                SwitchMode.IGNORE, //XT_GPIO_REDLIGHT
                SwitchMode.IGNORE, //XT_GPIO_CPU1
                SwitchMode.ON, //XT_VBAT_OUT_EN
                SwitchMode.ON, //XT_DSL_VBAT_EN
                SwitchMode.IGNORE, //XT_GPIO_SWITCH
                SwitchMode.IGNORE, //XT_TRACKER_POWER_EN
                SwitchMode.IGNORE, //XT_ID_5V_EN
                SwitchMode.IGNORE, //XT_ID_GPIO1
                "Onu2Pin"),
        /**
         * The only table that leaves XT_VBAT_OUT_EN at IGNORE.
         */
        Barcode(DeviceFunction.Barcode,
                SwitchMode.IGNORE, //XT_ID_GPIO2
                SwitchMode.IGNORE, //XT_ADSL_EN
                SwitchMode.IGNORE, //XT_OUT_5V_EN
                SwitchMode.IGNORE, //XT_TRACKER_EN
                SwitchMode.IGNORE, //XT_GPIO_CPU2
                SwitchMode.IGNORE, //XT_GPIO_REDLIGHT
                SwitchMode.IGNORE, //XT_GPIO_CPU1
                SwitchMode.IGNORE, //XT_VBAT_OUT_EN
                SwitchMode.IGNORE, //XT_DSL_VBAT_EN
                SwitchMode.IGNORE, //XT_GPIO_SWITCH
                SwitchMode.IGNORE, //XT_TRACKER_POWER_EN
                SwitchMode.IGNORE, //XT_ID_5V_EN
                SwitchMode.IGNORE, //XT_ID_GPIO1
                "Barcode"),
        /**
         * Same table as Dmm, and both conflict with themselves, each other, Lookfor, Xdsl,
         * Barcode, Fsm and Route.
         */
        TelePhone(DeviceFunction.Telephone,

                SwitchMode.OFF, //XT_ID_GPIO2
                SwitchMode.ON, //XT_ADSL_EN
                SwitchMode.ON, //XT_OUT_5V_EN
                SwitchMode.ON, //XT_TRACKER_EN
                SwitchMode.ON, //XT_GPIO_CPU2
                SwitchMode.IGNORE, //XT_GPIO_REDLIGHT
                SwitchMode.IGNORE, //XT_GPIO_CPU1
                SwitchMode.ON, //XT_VBAT_OUT_EN
                SwitchMode.IGNORE, //XT_DSL_VBAT_EN
                SwitchMode.IGNORE, //XT_GPIO_SWITCH
                SwitchMode.OFF, //XT_TRACKER_POWER_EN
                SwitchMode.IGNORE, //XT_ID_5V_EN
                SwitchMode.IGNORE, //XT_ID_GPIO1
                "Telephone"),
        Dmm(DeviceFunction.Dmm,

                SwitchMode.OFF, //XT_ID_GPIO2
                SwitchMode.ON, //XT_ADSL_EN
                SwitchMode.ON, //XT_OUT_5V_EN
                SwitchMode.ON, //XT_TRACKER_EN
                SwitchMode.ON, //XT_GPIO_CPU2
                SwitchMode.IGNORE, //XT_GPIO_REDLIGHT
                SwitchMode.IGNORE, //XT_GPIO_CPU1
                SwitchMode.ON, //XT_VBAT_OUT_EN
                SwitchMode.IGNORE, //XT_DSL_VBAT_EN
                SwitchMode.IGNORE, //XT_GPIO_SWITCH
                SwitchMode.OFF, //XT_TRACKER_POWER_EN
                SwitchMode.IGNORE, //XT_ID_5V_EN
                SwitchMode.IGNORE, //XT_ID_GPIO1
                "Dmm"),
        /**
         * Fsm conflicts with itself, Barcode, Onu, TelePhone, Dmm, Xdsl and Route.
         */
        Fsm(DeviceFunction.Fsm,

                SwitchMode.ON, //XT_ID_GPIO2 // 0
                SwitchMode.IGNORE, //XT_ADSL_EN // 1
                SwitchMode.ON, //XT_OUT_5V_EN // 2
                SwitchMode.IGNORE, //XT_TRACKER_EN // 3
                SwitchMode.ON, //XT_GPIO_CPU2 // 4
                SwitchMode.IGNORE, //XT_GPIO_REDLIGHT // 5
                SwitchMode.IGNORE, //XT_GPIO_CPU1 // 6
                SwitchMode.ON, //XT_VBAT_OUT_EN // 7
                SwitchMode.ON, //XT_DSL_VBAT_EN // 8
                SwitchMode.IGNORE, //XT_GPIO_SWITCH // 9
                SwitchMode.IGNORE, //XT_TRACKER_POWER_EN // 10
                SwitchMode.IGNORE, //XT_ID_5V_EN // 11
                SwitchMode.IGNORE, //XT_ID_GPIO1 // 12
                "Fsm"),
        Route(DeviceFunction.Route,
                SwitchMode.IGNORE, //XT_ID_GPIO2
                SwitchMode.IGNORE, //XT_ADSL_EN
                SwitchMode.ON, //XT_OUT_5V_EN
                SwitchMode.IGNORE, //XT_TRACKER_EN
                SwitchMode.IGNORE, //XT_GPIO_CPU2
                SwitchMode.IGNORE, //XT_GPIO_REDLIGHT
                SwitchMode.IGNORE, //XT_GPIO_CPU1
                SwitchMode.ON, //XT_VBAT_OUT_EN
                SwitchMode.IGNORE, //XT_DSL_VBAT_EN
                SwitchMode.IGNORE, //XT_GPIO_SWITCH
                SwitchMode.IGNORE, //XT_TRACKER_POWER_EN
                SwitchMode.IGNORE, //XT_ID_5V_EN
                SwitchMode.IGNORE, //XT_ID_GPIO1
                "Route"),;

        /**
         * Each row gives one function's relation to the column functions. The static block mirrors
         * every 0 or 1 into both functions' maps, so a pair needs stating once, and a later row
         * overwrites an earlier one for the same pair. Any value other than 0, 1 or 8 aborts class
         * initialisation with IllegalArgumentException.
         */
        private enum FunctionConflictRow {
            // 列依次对应 Route, Fsm, Barcode, Onu, CableTester, Pon, RedLight, TelePhone, Dmm, Lookfor, Xdsl；
            // 0=冲突，1=兼容，8=不指定
            //@formatter:off
			P1	(Xdsl,			8, 8, 8, 8, 8, 8, 8, 8, 8, 8, 0),
			P2	(Lookfor,		8, 8, 8, 8, 8, 8, 8, 8, 8, 0, 0),
			P3	(Dmm,			8, 8, 8, 8, 8, 8, 8, 8, 0, 0, 0),
			P4	(TelePhone,		8, 8, 8, 8, 8, 8, 8, 0, 0, 0, 0),
			P5	(RedLight,		8, 8, 8, 8, 8, 8, 0, 1, 1, 1, 1),
			P6	(Pon,			8, 8, 8, 8, 8, 0, 1, 1, 1, 1, 1),
			P7	(CableTester,	8, 8, 8, 8, 0, 0, 1, 1, 1, 1, 1),
			P8	(Onu,			8, 8, 8, 0, 1, 1, 1, 1, 1, 1, 0),
			P9	(Barcode,		8, 8, 8, 1, 0, 0, 1, 0, 0, 1, 1),
			P10	(Fsm,			8, 8, 0, 0, 1, 1, 1, 0, 0, 1, 0),
			P11	(Route,			8, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0),
			;
            //@formatter:on

            private final PowerFunction functionPowerStatement;

            FunctionConflictRow(PowerFunction functionPowerStatement, int... fs) {
                this.functionPowerStatement = functionPowerStatement;
                this.fs = fs;
            }

            private final int[] fs;

            /**
             * Returns the unmodifiable map built once below; every function has an entry, possibly
             * empty, as Onu2Pin's is.
             */
            public static final synchronized Map<PowerFunction, Map<PowerFunction, Boolean>> getInfo() {
                return FunctionConflictRow.info;
            }

            public static final Map<PowerFunction, Map<PowerFunction, Boolean>> info;

            static {
                final Map<PowerFunction, Map<PowerFunction, Boolean>> map = new HashMap<PowerFunction, Map<PowerFunction, Boolean>>();
                // Column index to function; it must match the column comment above, e.g. index 10
                // is Xdsl.
                final PowerFunction[] powerFunctionForIndex = new PowerFunction[]{
                        PowerFunction.Route,
                        PowerFunction.Fsm,
                        PowerFunction.Barcode,
                        PowerFunction.Onu,
                        PowerFunction.CableTester,
                        PowerFunction.Pon,
                        PowerFunction.RedLight,
                        PowerFunction.TelePhone,
                        PowerFunction.Dmm,
                        PowerFunction.Lookfor,
                        PowerFunction.Xdsl,
                };
                // Every PowerFunction, including Onu2Pin which no row names, gets a map first, so
                // map.get never returns null below.
                for (final PowerFunction powerFunction : PowerFunction.values()) {
                    map.put(powerFunction, new HashMap<PowerFunction, Boolean>());
                }
                for (final FunctionConflictRow row : FunctionConflictRow.values()) {
                    final PowerFunction functionPowerStatement = row.functionPowerStatement;
                    final int[] state = row.fs;
                    for (int i = 0; i < state.length; ++i) {
                        final Boolean compatible;
                        // 8 leaves the pair absent, and getConflicts skips absent pairs just like
                        // compatible ones.
                        if (state[i] == 0) {
                            compatible = false;
                        } else if (state[i] == 1) {
                            compatible = true;
                        } else if (state[i] == 8) {
                            continue;
                        } else {
                            throw new IllegalArgumentException();
                        }
                        if (compatible != null) {
                            // On a row's own column both puts hit the same key; a 0 there, as in
                            // every row except Barcode's and Route's, puts the function in its own
                            // conflicts when it reports obtained but is not held here.
                            map.get(functionPowerStatement).put(
                                    powerFunctionForIndex[i], compatible);
                            // Mirror entry: Barcode's 1 in the Onu column also lists Barcode as
                            // compatible in Onu's map.
                            map.get(powerFunctionForIndex[i]).put(
                                    functionPowerStatement, compatible);
                        }
                    }
                }

                // Wrapped only after all rows are processed, because mirroring writes into other
                // functions' maps.
                for (final PowerFunction status : PowerFunction.values()) {
                    map.put(status,
                            Collections.unmodifiableMap(map.get(status)));
                }
                info = Collections.unmodifiableMap(map);
            }

        }

        /**
         * Per-function mutex named "FunctionPowerStatementFlag." plus lockName, e.g.
         * FunctionPowerStatementFlag.Telephone for TelePhone.
         */
        private final SocketMutex __protectionMutex;

        /**
         * Filled once by the constructor with one entry for each of the 13 GpioPin constants.
         */
        private final Map<GpioPin, SwitchMode> pinsStates = new HashMap<GpioPin, SwitchMode>();

        private PowerFunction(DeviceFunction statementedFunction, SwitchMode XT_ID_GPIO2,
                              SwitchMode XT_ADSL_EN, SwitchMode XT_OUT_5V_EN,
                              SwitchMode XT_TRACKER_EN, SwitchMode XT_GPIO_CPU2,
                              SwitchMode XT_GPIO_REDLIGHT, SwitchMode XT_GPIO_CPU1,
                              SwitchMode XT_VBAT_OUT_EN, SwitchMode XT_DSL_VBAT_EN,
                              SwitchMode XT_GPIO_SWITCH, SwitchMode XT_TRACKER_POWER_EN,
                              SwitchMode XT_ID_5V_EN, SwitchMode XT_ID_GPIO1, String lockName) {
            this.statementedFunction = statementedFunction;
            pinsStates.put(GpioPin.XT_ID_GPIO2, XT_ID_GPIO2);
            pinsStates.put(GpioPin.XT_ADSL_EN, XT_ADSL_EN);
            pinsStates.put(GpioPin.XT_OUT_5V_EN, XT_OUT_5V_EN);
            pinsStates.put(GpioPin.XT_TRACKER_EN, XT_TRACKER_EN);

            pinsStates.put(GpioPin.XT_GPIO_CPU2, XT_GPIO_CPU2);
            pinsStates.put(GpioPin.XT_GPIO_REDLIGHT, XT_GPIO_REDLIGHT);
            pinsStates.put(GpioPin.XT_GPIO_CPU1, XT_GPIO_CPU1);
            pinsStates.put(GpioPin.XT_VBAT_OUT_EN, XT_VBAT_OUT_EN);

            pinsStates.put(GpioPin.XT_DSL_VBAT_EN, XT_DSL_VBAT_EN);
            pinsStates.put(GpioPin.XT_GPIO_SWITCH, XT_GPIO_SWITCH);
            pinsStates.put(GpioPin.XT_TRACKER_POWER_EN, XT_TRACKER_POWER_EN);
            pinsStates.put(GpioPin.XT_ID_5V_EN, XT_ID_5V_EN);

            pinsStates.put(GpioPin.XT_ID_GPIO1, XT_ID_GPIO1);
            this.__protectionMutex = new SocketMutex("FunctionPowerStatementFlag" + "."
                    + lockName);
            // Catches a GpioPin added without a matching parameter: the map would then hold fewer
            // keys than GpioPin.values() and enum initialisation fails.
            if (pinsStates.size() != GpioPin.values().length) {
                throw new IllegalArgumentException();
            }
        }

        private final DeviceFunction statementedFunction;

        /**
         * Returns the functions the table marks incompatible with session that currently report
         * obtained. An empty set comes back when session is already held here, so a held function
         * never fails on conflicts when obtained again. Example: for Onu with Xdsl obtained, the
         * result is {Xdsl}.
         */
        public static Set<PowerFunction> getConflicts(PowerFunction session) {
            final Set<PowerFunction> result = new HashSet<PowerFunction>();
            try {
                LOCK.acquire();
                if (session.isHeldHere()) {
                    return Collections
                            .unmodifiableSet(new HashSet<PowerFunction>());
                }
                Map<PowerFunction, Boolean> compatibleMap = new HashMap<PowerFunction, Boolean>();
                compatibleMap.putAll(FunctionConflictRow.getInfo()
                        .get(session));
                for (final PowerFunction powerFunction : compatibleMap.keySet()) {
                    final Boolean compatible = compatibleMap.get(powerFunction);
                    if (compatible == null || compatible) {
                        continue;
                    }
                    // Skips session itself only when it is held here; otherwise its self-conflict
                    // entry adds it once another holder has it.
                    if (powerFunction == session && powerFunction.isHeldHere()) {
                        continue;
                    }
                    if (!powerFunction.isObtained()) {
                        continue;// 功能为未分配，继续搜寻冲突
                    }
                    // 功能已被分配，结论是冲突
                    result.add(powerFunction);
                }
            } finally {
                LOCK.release();
            }
            return (Collections.unmodifiableSet(result));
        }

        /**
         * Each isObtained call takes LOCK on its own, so the set is consistent only when the
         * caller already holds LOCK, as turnOffConflictingPins does.
         */
        private static final Set<PowerFunction> getObtainedFunctions() {
            final Set<PowerFunction> result = new HashSet<PowerFunction>();
            for (final PowerFunction powerFunction : PowerFunction.values()) {
                if (powerFunction.isObtained()) {
                    result.add(powerFunction);
                }
            }
            return (Collections.unmodifiableSet(result));

        }

        /**
         * Looks only at ordinal 5, XT_GPIO_CPU2: ON raises it, OFF lowers it, IGNORE writes
         * nothing. It takes neither LOCK nor the mutex.
         */
        private void applyGpioCpu2Pins() {
            final GpioPin[] pins = GpioPin.values();
            for (int i = 0; i < pins.length; ++i) {
                if (i == 5) {
                    final GpioPin pin = pins[i];
                    final SwitchMode state = pinsStates.get(pin);
                    if (state == SwitchMode.ON) {
                        pin.setValue(true);
                    } else if (state == SwitchMode.OFF) {
                        pin.setValue(false);
                    } else {
                        return;
                    }
                }
            }

        }

        /**
         * Counterpart of applyGpioCpu2Pins for every other pin; for TelePhone it lowers
         * XT_ID_GPIO2 and XT_TRACKER_POWER_EN and raises XT_OUT_5V_EN, XT_ADSL_EN, XT_TRACKER_EN
         * and XT_VBAT_OUT_EN.
         */
        private void applyPinStates() {
            final GpioPin[] pins = GpioPin.values();
            for (int i = 0; i < pins.length; ++i) {
                if (i != 5) {
                    final GpioPin pin = pins[i];
                    final SwitchMode state = pinsStates.get(pin);
                    if (state == SwitchMode.ON) {
                        pin.setValue(true);
                    } else if (state == SwitchMode.OFF) {
                        pin.setValue(false);
                    }
                }
            }
        }

        /**
         * Reports the mutex's isLocked under LOCK; getConflicts and turnOffConflictingPins use
         * this, not isHeldHere, to decide whether another function is in use.
         */
        public boolean isObtained() {
            try {
                LOCK.acquire();
                return __protectionMutex.isLocked();
            } finally {
                LOCK.release();
            }
        }

        /**
         * Returns the result of the mutex's tryLock under LOCK.
         */
        public synchronized boolean isLocked() {
            try {
                LOCK.acquire();
                return __protectionMutex.tryLock();
            } finally {
                LOCK.release();
            }
        }

        /**
         * Reports the mutex's hasSocket under LOCK; obtain, release and turnOffConflictingPins
         * rely on it to decide whether the function is held here.
         */
        public boolean isHeldHere() {
            try {
                LOCK.acquire();
                return __protectionMutex.hasSocket();
            } finally {
                LOCK.release();
            }
        }

        /**
         * Returns false and logs the blocking names when getConflicts is non-empty, true without
         * relocking when already held here, and otherwise lockSocket's result. The nested acquire
         * inside getConflicts only raises LOCK's hold count.
         */
        public synchronized boolean obtain() {
            try {
                LOCK.acquire();
                Set<PowerFunction> conflicts = PowerFunction.getConflicts(this);
                if (conflicts.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (PowerFunction status : conflicts) {
                        sb.append(" " + status.name());
                    }
                    SenterLog.info(TAG, "obtain:" + statementedFunction.name()
                            + " failed with collision :" + sb);
                    return false;
                }
                if (__protectionMutex.hasSocket()) {
                    SenterLog.info(TAG, "obtain:" + statementedFunction.name()
                            + " is locked here");
                    return true;
                }
                return __protectionMutex.lockSocket();
            } finally {
                LOCK.release();
            }
        }

        /**
         * Unlocks only when held here, so releasing an unheld function does nothing.
         */
        public synchronized void release() {
            try {
                LOCK.acquire();
                if (__protectionMutex.hasSocket()) {
                    __protectionMutex.unlock();
                }
            } finally {
                LOCK.release();
            }
        }

        /**
         * Pins are lowered before release because turnOffConflictingPins does nothing unless the
         * function is still held here; with the two calls swapped no pin would change.
         */
        public synchronized void takeEffectOff() {
            try {
                LOCK.acquire();

                SenterLog.info(TAG, "takeEffectOff:" + statementedFunction.name());
                turnOffConflictingPins();
                release();
            } finally {
                LOCK.release();
            }
        }

        /**
         * For each pin this table sets ON, writes low unless another function reporting obtained
         * also sets it ON; OFF and IGNORE pins stay as they are. Example: turning Pon off while
         * CableTester is obtained keeps XT_GPIO_CPU1 high, since both tables set it ON.
         */
        public synchronized void turnOffConflictingPins() {
            try {
                LOCK.acquire();
                // When not held here, only a stack trace is printed; nothing is thrown and no pin
                // changes.
                if (!isHeldHere()) {
                    new IllegalStateException("function is not obtained here")
                            .printStackTrace();
                    return;
                }
                final Set<PowerFunction> otherObtainedFunctions = new HashSet<PowerFunction>(
                        getObtainedFunctions());
                // This function is still held, so getObtainedFunctions includes it and it must be
                // removed before other users are looked for.
                otherObtainedFunctions.remove(this);
                for (final GpioPin pin : GpioPin.values()) {
                    if (pinsStates.get(pin) == SwitchMode.ON) {
                        boolean needHighLevel = false;
                        for (final PowerFunction it : otherObtainedFunctions) {
                            if (it.pinsStates.get(pin) == SwitchMode.ON) {
                                needHighLevel = true;
                                break;
                            }
                        }
                        if (!needHighLevel) {
                            pin.setValue(false);
                        }
                    }
                }
            } finally {
                LOCK.release();
            }
        }

        /**
         * Obtains first when not held here and throws IllegalStateException if obtain returns
         * false, so the power-on overrides surface conflicts as exceptions. Then writes pins in
         * GpioPin order: ON high, OFF low, IGNORE untouched.
         */
        public synchronized void takeEffectOn() {
            try {
                LOCK.acquire();

                SenterLog.info(TAG, "takeEffectOn:" + statementedFunction.name());
                if (!isHeldHere()) {
                    if (!obtain()) {
                        throw new IllegalStateException();
                    }
                }

                // Telephone stops right after the obtain; its pins come from applyGpioCpu2Pins and
                // applyPinStates.
                if (DeviceFunction.Telephone == statementedFunction) {
                    return;
                }
                for (final GpioPin pin : GpioPin.values()) {
                    final SwitchMode state = pinsStates.get(pin);
                    if (state == SwitchMode.ON) {
                        pin.setValue(true);
                    } else if (state == SwitchMode.OFF) {
                        pin.setValue(false);
                    }
                }

            } finally {
                LOCK.release();
            }
        }

    }

    /**
     * Serialises LOCK holders across threads with the fair processLock and across processes with
     * an exclusive FileLock on LOCK_FILE; only a thread's outermost acquire and release touch the
     * file lock.
     */
    private static final class FileLockGuard {
        FileLockGuard() {
            ensureLockFile();
        }

        /**
         * Used only as a lock target: opening a FileOutputStream on it truncates it, and nothing
         * reads it.
         */
        private static final File LOCK_FILE = new File(DeviceFiles.path("/data2/sdk/FunctionPowerStatementCheck"));

        /**
         * Set only while the outermost holder of processLock has the file lock; acquire throws if
         * it is already set at that level.
         */
        private FileLock fileLock;

        /**
         * 文件锁输出流
         */
        private FileOutputStream lockStream;

        /**
         * 文件锁锁定channel
         */
        private FileChannel lockChannel;
        /**
         * 进程锁，保证在一个进程内同一时刻仅有一个线程拥有对{@link #fileLock}的访问权
         */
        private static final ReentrantLock processLock = new ReentrantLock(
                true);

        /**
         * Creates /data2/sdk and the lock file with shell mkdir and touch when missing, and when
         * the file is not writable, changes owner and opens permissions. Runs at construction and
         * after every failed lock attempt.
         */
        private static final void ensureLockFile() {
            if (!LOCK_FILE.exists()) {
                CommandRunner.run("mkdir /data2/sdk/");
                CommandRunner
                        .run("touch /data2/sdk/FunctionPowerStatementCheck");
            }
            if (!LOCK_FILE.canWrite()) {
                CommandRunner
                        .run("chown system:1000 /data2/sdk /data2/sdk/FunctionPowerStatementCheck");
                CommandRunner.run("chmod 755 /data2/sdk");
                CommandRunner
                        .run("chmod -R 777 /data2/sdk/FunctionPowerStatementCheck");
            }
        }

        /**
         * Nested calls from the same thread return right after processLock.lock(), so only the
         * first call takes the file lock, and release must be called as many times as acquire.
         */
        public void acquire() {

            processLock.lock();
            if (processLock.getHoldCount() != 1) {
                return;
            }
            if (fileLock != null) {
                throw new IllegalStateException("fileLock!=null");
            }
            boolean recheckLockFile = false;
            // Thread.interrupted() clears the flag before lock() blocks: FileChannel is
            // interruptible, so a pending interrupt would make lock() throw
            // FileLockInterruptionException and close the channel. The flag is restored after a
            // successful lock.
            boolean interrupted = Thread.interrupted();
            // 一直重试，直到拿到文件锁
            while_lock_file: while (true) {
                try {
                    if (lockStream == null) {
                        lockStream = new FileOutputStream(LOCK_FILE);
                    }
                    if (lockChannel == null || !lockChannel.isOpen()) {
                        lockChannel = lockStream.getChannel();
                    }
                    // Blocks until no other process holds the file lock.
                    fileLock = lockChannel.lock();
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                } catch (final FileLockInterruptionException e) {
                    e.printStackTrace();
                    recheckLockFile = true;
                } catch (final FileNotFoundException e) {
                    e.printStackTrace();
                    recheckLockFile = true;
                } catch (final IOException e) {
                    e.printStackTrace();
                    recheckLockFile = true;
                } finally {
                    // A failed attempt leaves fileLock null: the file is rechecked, any new
                    // interrupt is recorded and cleared, the channel and stream are closed and
                    // dropped, and the loop retries with fresh ones. Every caught exception is an
                    // IOException that sets the retry flag, so retries have no limit.
                    if (fileLock == null) {
                        ensureLockFile();
                        if (Thread.interrupted()) {
                            interrupted = true;
                        }
                        try {
                            if (lockChannel != null) {
                                lockChannel.close();
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                        lockChannel = null;
                        try {
                            if (lockStream != null) {
                                lockStream.close();
                            }
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                        lockStream = null;
                        if (recheckLockFile) {
                            recheckLockFile = false;
                            continue while_lock_file;
                        }
                    }
                }
                // Reached once lock() has returned a lock.
                break;
            }
        }

        /**
         * Throws IllegalStateException unless the current thread holds processLock. At the
         * outermost level it releases the file lock, retrying while it stays valid, and clears
         * fileLock; the stream and channel stay open for the next acquire.
         */
        public void release() {

            if (!processLock.isLocked()) {
                throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
            }
            if (!processLock.isHeldByCurrentThread()) {
                throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
            }
            if (processLock.getHoldCount() == 1) {
                if (fileLock != null) {
                    while (fileLock.isValid()) {
                        try {
                            fileLock.release();
                        } catch (final Exception e) {
                            e.printStackTrace();
                        }
                    }
                    fileLock = null;
                }
            }
            processLock.unlock();
        }

    }

}
