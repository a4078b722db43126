/*
 * Powers the device's peripheral functions and runs its network actions. Each function is switched
 * by writing "1" or "0" to sysfs GPIO nodes. Ethernet, DHCP and PPPoE actions go to a local socket
 * service as OperateBean requests, and GPS is toggled by broadcast. Public power methods delegate
 * to PowerStatement constants, and each constant pairs a DeviceFunction with a per-pin
 * ON/OFF/IGNORE table and a named SocketMutex. A function must be obtained before its pins are
 * written, and obtaining fails while a locked function that CollisionPolicy marks incompatible is
 * active. Every such check runs under statusLock, a FileLocker that pairs a fair ReentrantLock
 * with a FileChannel lock on one shared file, so the checks are serialized across threads and
 * processes.
 */
package app.device.system;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import app.device.system.SystemOper.DeviceFunction;
import app.device.system.SystemOper.OnuPinMode;
import app.device.system.SystemOper.ScannerDevice;
import app.device.system.PppoeControl.ToggleCallback;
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
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

class PowerControl extends PppoeControl {
    /**
     * Guards every PowerStatement state query and pin change. It is reentrant per thread, so
     * nested paths such as powerOff → switchOffPins → getActiveStatements → isLocked take the file
     * lock only once, at the outermost call.
     */
    private static final FileLocker statusLock;
    private static final String logTag;

    /**
     * Sends disableEthernet to the socket service with 10000 (20 * 500) as the timeout argument.
     * Returns the service's isOk flag, or false when the request throws IOException.
     */
    private boolean disableEthernet() {
        try {
            OperateBean arg = new OperateBean();
            arg.setType(OperateType.disableEthernet);
            OperateResultBean r = LocalSocketClient.request(arg, OperateResultBean.class, 20 * 500);
            return r.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same request pattern as disableEthernet, but with a timeout argument of 20000, twice that of
     * the other ethernet and DHCP requests.
     */
    private boolean enableEthernet() {
        try {
            OperateBean arg = new OperateBean();
            arg.setType(OperateType.enableEthernet);
            OperateResultBean r = LocalSocketClient.request(arg, OperateResultBean.class, 20 * 1000);
            return r.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends startDHCP, with false on IOException. startDhcp calls stopDhcp first, so a DHCP client
     * is never started on top of a running one.
     */
    private boolean startDhcp4() {
        SenterLog.error(logTag, "stopAllDhcpProcess in");
        try {
            OperateBean arg = new OperateBean();
            arg.setType(OperateType.startDHCP);
            OperateResultBean r = LocalSocketClient.request(arg, OperateResultBean.class, 20 * 500);
            return r.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends stopDHCP and returns the service's isOk flag, or false on IOException. It is used both
     * as the first half of startDhcp and on its own by stopDhcpService.
     */
    private boolean stopDhcp() {
        SenterLog.error(logTag, "stopAllDhcpProcess in");
        try {
            OperateBean arg = new OperateBean();
            arg.setType(OperateType.stopDHCP);
            OperateResultBean r = LocalSocketClient.request(arg, OperateResultBean.class, 20 * 500);
            return r.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends stopPPPoE and returns the service's isOk flag, or false on IOException. Its result is
     * discarded by stopPPPoEDial.
     */
    private boolean requestStopPppoe() {
        SenterLog.error(logTag, "stopAllDhcpProcess in");
        try {
            OperateBean arg = new OperateBean();
            arg.setType(OperateType.stopPPPoE);
            OperateResultBean r = LocalSocketClient.request(arg, OperateResultBean.class, 20 * 500);
            return r.isOk();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void gpioCpu2On() {
        // Writes the XT_GPIO_CPU2 node directly without obtaining any PowerStatement, so no
        // collision check or ownership is applied to this write.
        BusyBox.writeFile("1", "/sys/devices/soc.0/xt_dev.72/xt_gpio_cpu2");
    }

    @Override
    public void telephoneOn1() {
        // Second step of telephone power-up. It applies TelePhone's pin table except XT_GPIO_CPU2
        // (ordinal 5), which telephoneOn0 sets. It does not obtain TelePhone itself, so calling
        // telephoneOn0 first is what puts these writes under an obtained TelePhone mutex.
        PowerStatement.TelePhone.applyPinStates();
    }

    @Override
    public void onuPowerOff() {
        // Turns off Route's ON pins that no other locked function also needs, then releases
        // Route's mutex. If Route is not held here, nothing is written.
        PowerStatement.Route.powerOff();

    }

    @Override
    public void startDhcp() {
        // Stops any DHCP client before starting a new one. Both results are ignored, so a failed
        // stop still leads to a start attempt.
        SenterLog.error(logTag, "startDHCP in");
        stopDhcp();
        startDhcp4();
    }

    @Override
    public String[] getPppoeUserNameAndPassword() {
        // Parses the first line of /data/aimInfo, which must read "user <name> password <pw>" with
        // case-insensitive keywords. For example, "USER  abc   Password  xyz" gives {"abc",
        // "xyz"}. Every mismatch returns null, never the empty-string default.
        String[] result = new String[]{"", ""};

        List<String> strList = CommandRunner.run("cat /data/aimInfo");
        // Drops leading lines that contain the command text itself, so an echoed command is not
        // taken as file content.
        while (strList.size() > 0 && strList.get(0).contains("cat /data/aimInfo")) {
            strList.remove(0);
        }
        if (strList.size() == 0) {
            return null;
        }
        String info = strList.get(0);
        if (info == null) {
            return null;
        }
        if (!info.toUpperCase().contains("user".toUpperCase())) {
            return null;
        }
        // Runs of whitespace collapse to one space before splitting. A line with leading
        // whitespace therefore yields an empty first token and 5 tokens, and is rejected by the
        // length-4 check.
        String[] infos = info.replaceAll("\\s+", " ").split(" ");
        if (infos.length == 4 && infos[0].toLowerCase().equals("user".toLowerCase()) && infos[2].toLowerCase().equals("password".toLowerCase())) {
            result[0] = infos[1];
            result[1] = infos[3];
            return result;
        } else {
            return null;
        }
    }

    @Override
    public void onuPowerOn() {
        PowerStatement.Route.powerOn();
    }

    @Override
    public void lookforOn() {
        PowerStatement.Lookfor.powerOn();
    }

    @Override
    public void startPPPoEDial() {
    }

    @Override
    public String ponSerialPortPath() {
        return "/dev/ttyHSL0";
    }

    @Override
    public String cableTesterSerialPortPath() {
        return ponSerialPortPath();
    }


    @Override
    public void telephoneOff() {
        PowerStatement.TelePhone.powerOff();
    }

    @Override
    public void redLightOn() {
        PowerStatement.RedLight.powerOn();
    }

    @Override
    public boolean isUnsupported() {
        // True while Xdsl's mutex is locked by any holder, not just this process.
        return PowerStatement.Xdsl.isLocked();
    }

    @Override
    public void stopDhcpService() {
        stopDhcp();
    }

    @Override
    public void fsmPowerOff() {
        PowerStatement.Fsm.powerOff();
    }

    @Override
    public void modemPowerOff() {
        PowerStatement.Xdsl.powerOff();
    }

    @Override
    public Set<DeviceFunction> checkCurrentFunctionsCollisionWith(DeviceFunction function) {
        Set<DeviceFunction> result = new HashSet<>();
        for (PowerStatement powerstatement : PowerStatement.values()) {
            if (powerstatement.statementedFunction == function) {
                for (PowerStatement currentNeibor : PowerStatement.getCollisions(powerstatement)) {
                    result.add(currentNeibor.statementedFunction);
                }
            }
        }
        return Collections.unmodifiableSet(result);
    }

    @Override
    public void stopPPPoEDial() {
        requestStopPppoe();
    }

    @Override
    public void init(Context context) {
        // Forces the persistent property to "0", running setprop only when the current value
        // (after trimming) differs.
        String dhcpenabled = SystemPropertyUtil.getSysProp("persist.ethdhcp.enabled").trim();
        if (!"0".equals(dhcpenabled)) {
            CommandRunner.run("setprop persist.ethdhcp.enabled  0");
        }
    }
    
    @Override
    public void onuPowerOnWith(OnuPinMode onumode) {
        // Maps the pin mode onto its PowerStatement, and any other mode returns without doing
        // anything. As with any Java switch on an enum, a null onumode throws
        // NullPointerException.
        PowerStatement powerStatement = null;
        switch (onumode) {
            case ONU3Pin:
                powerStatement = PowerStatement.Onu;
                break;
            case ONU2Pin:
                powerStatement = PowerStatement.Onu2Pin;
                break;
            default:
                return;
        }
        powerStatement.powerOn();
    }
    
    @Override
    public int startPPPoEDialWith(String name, String password) {
        SenterLog.error(logTag, "startPPPoE in");
        try {
            OperateBean arg = new OperateBean();
            arg.setType(OperateType.startPPPoE);
            arg.setInnerPpPoEAccount(new InnerPPPoEAccount(name, password));
            OperateResultBean r = LocalSocketClient.request(arg, OperateResultBean.class, 50 * 2000);
            return r.getMsgCode();
        } catch (IOException e) {
            e.printStackTrace();
            return -239;
        }
    }

    @Override
    public String duplexPonSerialPortPath() {
        return null;
    }

    @Override
    public void onuPowerOffWith(OnuPinMode onumode) {
        PowerStatement powerStatement = null;
        switch (onumode) {
            case ONU3Pin:
                powerStatement = PowerStatement.Onu;
                break;
            case ONU2Pin:
                powerStatement = PowerStatement.Onu2Pin;
                break;
            default:
                return;
        }
        powerStatement.powerOff();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean getPrivateStoargeArea(Context contextInstance) {
        // Reports whether the GPS location provider is enabled.
        LocationManager lm = (LocationManager) contextInstance.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public boolean getPrivateStoargeAreaC(Context contextInstance) {
        Intent intent = new Intent("senter.system.action.CLOSE_GPS");
        // 0x20 is Intent.FLAG_INCLUDE_STOPPED_PACKAGES, which lets the broadcast also reach
        // receivers in stopped apps; that flag needs API 12, matching the TargetApi.
        intent.addFlags(0x00000020);
        contextInstance.sendBroadcast(intent);
        // sendBroadcast returns without waiting for receivers, so this reflects the provider state
        // at the moment of the check, which may predate the receiver's action.
        return !getPrivateStoargeArea(contextInstance);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public boolean getPrivateStoargeAreaD(Context contextInstance) {
        Intent intent = new Intent("senter.system.action.OPEN_GPS");
        intent.addFlags(0x00000020);
        contextInstance.sendBroadcast(intent);
        return getPrivateStoargeArea(contextInstance);
    }

    @Override
    public void dmmPowerOn() {
        PowerStatement.Dmm.powerOn();
    }

    @Override
    public void fsmPowerOn() {
        PowerStatement.Fsm.powerOn();
    }

    @Override
    public int duplexPonBaudRate() {
        return 0;
    }

    @Override
    public void ponPowerOff() {
        PowerStatement.Pon.powerOff();
    }

    @Override
    public void modemPowerOn() {
        PowerStatement.Xdsl.powerOn();
    }

    @Override
    public void stopNetcard() {
        disableEthernet();
    }

    @Override
    public void cableTesterOn() {
        PowerStatement.CableTester.powerOn();
    }


    @Override
    public void gpioCpu2Off() {
        BusyBox.writeFile("0", "/sys/devices/soc.0/xt_dev.72/xt_gpio_cpu2");
    }

    @Override
    public void cableTesterOff() {
        PowerStatement.CableTester.powerOff();
    }

    @Override
    public boolean getPrivateStoargeAreaN() {
        // True if either ONU variant's mutex is locked anywhere.
        return PowerStatement.Onu2Pin.isLocked() || PowerStatement.Onu.isLocked();
    }

    @Override
    public void lookforOff() {
        PowerStatement.Lookfor.powerOff();
    }

    @Override
    public void telephoneOn0() {
        // First step of telephone power-up. powerOn only obtains TelePhone, since it skips pin
        // writes for Telephone. setPinFive then drives XT_GPIO_CPU2 to TelePhone's table value
        // (ON).
        PowerStatement.TelePhone.powerOn();
        PowerStatement.TelePhone.setPinFive();
    }

    @Override
    public void ponPowerOn() {
        PowerStatement.Pon.powerOn();

    }

    @Override
    public String telephoneSerialPortPath() {
        // Same port the barcode scanner reports from getSerialPortPath.
        return "/dev/ttyHSL1";
    }

    @Override
    public void dmmPowerOff() {
        PowerStatement.Dmm.powerOff();
    }

    @Override
    public ScannerDevice getBarcodeScannerHandle() {
        return scanner;
    }

    @Override
    public void redLightOff() {
        PowerStatement.RedLight.powerOff();
    }

    @Override
    public void duplexPonPowerOn() {
    }

    @Override
    public void duplexPonPowerOff() {
    }

    @Override
    public boolean isNeedDealWithScreenAction() {
        return true;
    }

    @Override
    public int checkPPPoEState() {
        return super.checkPPPoEState();
    }

    @Override
    public void startNetcard() {
        enableEthernet();
    }

    /**
     * Binds each sysfs GPIO node to a path and node name. Writes go straight to the node. Reads go
     * either to the node or to a cached snapshot of the debugfs GPIO listing, depending on the
     * pin.
     */
    private enum GpioPin implements ToggleCallback {
        XT_OUT_5V_EN("/sys/devices/soc.0/xt_dev.72/", "xt_out_5v_en"),
        XT_ID_GPIO2("/sys/devices/soc.0/xt_dev.72/", "xt_id_gpio2"),
        XT_ADSL_EN("/sys/devices/soc.0/xt_dev.72/", "xt_adsl_en"),
        XT_TRACKER_EN("/sys/devices/soc.0/xt_dev.72/", "xt_tracker_en"),
        XT_VBAT_OUT_EN("/sys/devices/soc.0/xt_dev.72/", "xt_vbat_out_en"),
        XT_GPIO_CPU2("/sys/devices/soc.0/xt_dev.72/", "xt_gpio_cpu2"),
        XT_GPIO_REDLIGHT("/sys/devices/soc.0/xt_dev.72/", "xt_gpio_redlight"),
        XT_GPIO_CPU1("/sys/devices/soc.0/xt_dev.72/", "xt_gpio_cpu1"),
        XT_DSL_VBAT_EN("/sys/devices/soc.0/xt_dev.72/", "xt_dsl_vbat_en"),
        XT_GPIO_SWITCH("/sys/devices/soc.0/xt_dev.72/", "xt_gpio_switch"),
        XT_TRACKER_POWER_EN("/sys/devices/soc.0/xt_dev.72/", "xt_tracker_power_en"),
        XT_ID_5V_EN("/sys/devices/soc.0/xt_dev.72/", "xt_id_5v_en"),
        XT_ID_GPIO1("/sys/devices/soc.0/xt_dev.72/", "xt_id_gpio1");


        /**
         * Shared snapshot of filtered /d/gpio lines that readState searches.
         * gpioStatusInfoUpdateTime records when refreshStatus last rebuilt it.
         */
        static final List<String> gpioStatusInfo;
        static long gpioStatusInfoUpdateTime;

        private final String identificationByName;
        private final String gpioNodeName;

        static {
            gpioStatusInfo = new ArrayList<>();
        }

        private GpioPin(String basicPath, String gpioNodeName) {
            // Full node path, e.g. "/sys/devices/soc.0/xt_dev.72/" + "xt_adsl_en".
            this.identificationByName = basicPath + gpioNodeName;
            this.gpioNodeName = gpioNodeName;
        }

        @TargetApi(Build.VERSION_CODES.KITKAT)
        private static synchronized void refreshStatus() {
            gpioStatusInfo.clear();
            String gpioList = BusyBox.readFile("/d/gpio");
            // Splits on the platform line separator, falling back to "\r\n" when the property is
            // absent.
            String[] gpioArray = gpioList.split(Objects.requireNonNull(System.getProperty("line.separator", "\r\n")));
            for (String i : gpioArray) {
                // Keeps non-empty lines that name an xt_ node or a scan node and carry an "lo" or
                // "hi" level.
                if (!TextUtils.isEmpty(i) && (i.contains("(xt_") || i.contains("scan"))
                        && (i.contains("lo") || i.contains("hi"))) {
                    gpioStatusInfo.add(i.trim());
                }
            }
            gpioStatusInfoUpdateTime = SystemClock.elapsedRealtime();
        }

        @Override
        public synchronized String getPath() {
            return identificationByName;
        }

        @Override
        public synchronized void setValue(boolean state) {
            // XT_VBAT_OUT_EN is never written low. Turning it off is a silent no-op, so
            // switchOffPins leaves that pin on after every function is powered off.
            if (GpioPin.this == GpioPin.XT_VBAT_OUT_EN && !state)
                return;
            BusyBox.writeFile(state ? "1" : "0", getPath());
        }

        public synchronized boolean checkValue(String aim) {
            // Compares the node's raw contents with aim, ignoring case. An empty or null aim
            // throws before the file is read.
            if (TextUtils.isEmpty(aim)) {
                throw new IllegalArgumentException("aim can't be null or blank");
            } else {
                boolean result = aim.equalsIgnoreCase(BusyBox.readFile(getPath()));
                return result;
            }
        }

        boolean readState(String matcher) {
            // These three nodes are read directly from sysfs and count as on when they read "1".
            // Every other pin is looked up in the debugfs snapshot.
            if (gpioNodeName.equalsIgnoreCase(GpioPin.XT_DSL_VBAT_EN.gpioNodeName) || gpioNodeName.equalsIgnoreCase(GpioPin.XT_TRACKER_POWER_EN.gpioNodeName) || gpioNodeName.equalsIgnoreCase(GpioPin.XT_TRACKER_EN.gpioNodeName)) {
                return checkValue("1");
            } else {
                long updateTimeSpan = SystemClock.elapsedRealtime() - gpioStatusInfoUpdateTime;
                // Precondition: refreshStatus must have run within the last 3000 ms. The timestamp
                // starts at 0, so on a running device a read before any refresh throws.
                if (updateTimeSpan > 3000) {
                    throw new IllegalStateException("please update gpio status info first");
                }
                // Returns true when any cached line containing the node name ends with "hi". No
                // matching line counts the same as "lo" and returns false.
                for (int i = 0; i < gpioStatusInfo.size(); i++) {
                    if (!TextUtils.isEmpty(gpioStatusInfo.get(i))
                            && gpioStatusInfo.get(i).contains(matcher)
                    ) {
                        if (gpioStatusInfo.get(i).endsWith("hi")) {
                            SenterLog.wtf("SDK GPIO", "GPIO [" + matcher + "] is hi");
                            return true;
                        }
                    }
                }
                SenterLog.wtf("SDK GPIO", "GPIO [" + matcher + "] is lo");
                return false;
            }

        }

        @Override
        public synchronized Boolean isEnabled() {
            return readState(gpioNodeName);
        }

    }

    /**
     * Barcode scanner bound to /dev/ttyHSL1 at 9600 baud. Its power and scan trigger are driven by
     * writing "on"/"off" to the scanner's sysfs nodes, and ownership comes from
     * PowerStatement.Barcode.
     */
    private ScannerDevice scanner = new ScannerDevice() {

        // True when the scan trigger may currently be on. It starts true, so the first startScan
        // always writes "off" before "on".
        private boolean enabled = true;
        // Trigger mode is fixed to pin triggering: setTriggerMode throws and apply does nothing.
        ScannerDevice.ScanControl scanControl = new ScannerDevice.ScanControl() {

            @Override
            public ScannerDevice.TriggerMode getTriggerMode() {
                return ScannerDevice.TriggerMode.TriggerByPin;
            }

            @Override
            public void setTriggerMode(ScannerDevice.TriggerMode triggerMode) {
                throw new UnsupportedOperationException();
            }

            @Override
            public boolean isTriggerSet() {
                return false;
            }

            @Override
            public void apply() {
            }
        };

        @Override
        public String getSerialPortPath() {
            return "/dev/ttyHSL1";
        }

        @Override
        public int getBaudRate() {
            return 9600;
        }

        @Override
        public ScannerDevice.ScanControl getScanControl() {
            return scanControl;
        }

        @Override
        public void powerOn() {
            // Stops the trigger before powering up, so the module does not start scanning as soon
            // as it gets power.
            stopScan();
            BusyBox.writeFile("on", "/sys/devices/soc.0/scan_se955.71/power_status");
        }

        @Override
        public void powerOff() {
            BusyBox.writeFile("off", "/sys/devices/soc.0/scan_se955.71/power_status");
            // Set true so the next startScan first writes "off" and waits 20 ms, giving the
            // trigger an off-to-on transition after a power cycle.
            enabled = true;
        }

        @Override
        public void startScan() {
            // When the trigger may already be on, it is turned off and held off for 20 ms before
            // being turned on again.
            if (enabled) {
                stopScan();
                SystemClock.sleep(20L);
            }
            BusyBox.writeFile("on", "/sys/devices/soc.0/scan_se955.71/start_scan");
            enabled = true;
        }

        @Override
        public void stopScan() {
            BusyBox.writeFile("off", "/sys/devices/soc.0/scan_se955.71/start_scan");
            enabled = false;
        }

        @Override
        public boolean isLocked() {
            // Delegates to Barcode.isOwned, which returns the result of protectionMutex.tryLock()
            // under statusLock.
            return PowerStatement.Barcode.isOwned();
        }

        // Obtains the Barcode function. The returned set is empty unless obtain fails, in which case
        // it holds the blocking functions.
        @Override
        public Set<DeviceFunction> obtainFunctions() {
            if (!PowerStatement.Barcode.obtain()) {
                return new HashSet<>(checkCurrentFunctionsCollisionWith(DeviceFunction.Barcode));
            }
            Set<DeviceFunction> result = new HashSet<>();
            return result;
        }

        @Override
        public void release() {
            PowerStatement.Barcode.release();
        }

    };

    /**
     * One constant per powerable function. Each holds the target level of every GpioPin (ON, OFF
     * or IGNORE) and a SocketMutex that marks the function as in use. Callers obtain before
     * powerOn, and powerOff releases. Collision checks use the symmetric CollisionPolicy map.
     */
    private enum PowerStatement {
        Xdsl(DeviceFunction.Xdsl, SwitchMode.ON, SwitchMode.OFF, SwitchMode.ON, SwitchMode.OFF, SwitchMode.OFF, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.OFF, SwitchMode.IGNORE, SwitchMode.OFF, SwitchMode.IGNORE, SwitchMode.IGNORE),
        Lookfor(DeviceFunction.Lookfor, SwitchMode.OFF, SwitchMode.ON, SwitchMode.ON, SwitchMode.OFF, SwitchMode.OFF, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE),
        Dmm(DeviceFunction.Dmm, SwitchMode.OFF, SwitchMode.ON, SwitchMode.ON, SwitchMode.ON, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.OFF, SwitchMode.IGNORE, SwitchMode.IGNORE),
        TelePhone(DeviceFunction.Telephone, SwitchMode.OFF, SwitchMode.ON, SwitchMode.ON, SwitchMode.ON, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.OFF, SwitchMode.IGNORE, SwitchMode.IGNORE),
        Pon(DeviceFunction.Pon, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE),
        CableTester(DeviceFunction.CableTester, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE),
        Onu(DeviceFunction.Onu, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE),
        Onu2Pin(DeviceFunction.Onu2Pin, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.OFF, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE),
        RedLight(DeviceFunction.RedLight, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE),
        Fsm(DeviceFunction.Fsm, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE),
        Barcode(DeviceFunction.Barcode, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE),
        Route(DeviceFunction.Route, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE);

        private final DeviceFunction statementedFunction;
        /**
         * Exactly one entry per GpioPin, filled by the constructor and checked there.
         */
        private final Map<GpioPin, SwitchMode> pinsStates = new HashMap<>();
        /**
         * Named "FunctionPowerStatementFlag." plus the function name, e.g.
         * "FunctionPowerStatementFlag.Xdsl". isLocked reports it held by anyone, and isHeldHere
         * reports it held by this instance.
         */
        private final SocketMutex protectionMutex;

        /**
         * Positional pin order differs from GpioPin's declaration order. The first mode after the
         * function is XT_ID_GPIO2, not XT_OUT_5V_EN. For example, Xdsl's first ON drives
         * XT_ID_GPIO2 high. Keep the put calls and enum arguments in step when reordering.
         */
        private PowerStatement(DeviceFunction enable, SwitchMode xt_idGpio2, SwitchMode xt_adslEn, SwitchMode xt_out5vEn, SwitchMode xt_trackerEn, SwitchMode xt_gpioCpu2, SwitchMode xt_gpioRedlight, SwitchMode xt_gpioCpu1, SwitchMode xt_vbatOutEn, SwitchMode xt_dslVbatEn, SwitchMode xt_gpioSwitch, SwitchMode xt_trackerPowerEn, SwitchMode xt_id5vEn, SwitchMode xt_idGpio1) {
            this.statementedFunction = enable;
            pinsStates.put(GpioPin.XT_ID_GPIO2, xt_idGpio2);
            pinsStates.put(GpioPin.XT_ADSL_EN, xt_adslEn);
            pinsStates.put(GpioPin.XT_OUT_5V_EN, xt_out5vEn);
            pinsStates.put(GpioPin.XT_TRACKER_EN, xt_trackerEn);
            pinsStates.put(GpioPin.XT_GPIO_CPU2, xt_gpioCpu2);
            pinsStates.put(GpioPin.XT_GPIO_REDLIGHT, xt_gpioRedlight);
            pinsStates.put(GpioPin.XT_GPIO_CPU1, xt_gpioCpu1);
            pinsStates.put(GpioPin.XT_VBAT_OUT_EN, xt_vbatOutEn);
            pinsStates.put(GpioPin.XT_DSL_VBAT_EN, xt_dslVbatEn);
            pinsStates.put(GpioPin.XT_GPIO_SWITCH, xt_gpioSwitch);
            pinsStates.put(GpioPin.XT_TRACKER_POWER_EN, xt_trackerPowerEn);
            pinsStates.put(GpioPin.XT_ID_5V_EN, xt_id5vEn);
            pinsStates.put(GpioPin.XT_ID_GPIO1, xt_idGpio1);
            protectionMutex = new SocketMutex("FunctionPowerStatementFlag." + enable.name());

            // Since the map is keyed by GpioPin, this fails only if a GpioPin constant is added
            // without a matching constructor parameter. Enum initialisation then throws.
            if (pinsStates.size() != GpioPin.values().length) {
                throw new IllegalArgumentException();
            }
        }
        /**
         * Returns the locked statements that policy marks false against p. For example, with
         * Lookfor locked by another process, Xdsl's map holds Lookfor=false, so Xdsl's result is
         * {Lookfor}. If Xdsl itself is locked elsewhere, Xdsl appears too, because its self-entry
         * is false.
         */
        public static Set<PowerStatement> getCollisions(PowerStatement p) {
            Set<PowerStatement> result = new HashSet<>();
            try {
                statusLock.lock();
                // A function already held here reports no collisions, so re-obtaining or powering
                // it again is never blocked.
                if (p.isHeldHere()) {
                    return Collections.unmodifiableSet(new HashSet<PowerStatement>());
                }

                Map<PowerStatement, Boolean> policy = new HashMap<>();
                // Copies p's policy row. Onu2Pin has no row and sits in no column, so its row is
                // empty and it never collides.
                policy.putAll(CollisionPolicy.getPolicyMap().get(p));
                for (PowerStatement eachP : policy.keySet()) {
                    // 只收集策略值为false且当前已被锁定的功能
                    if (policy.get(eachP) == null || policy.get(eachP)) {
                        continue;
                    }
                    if (eachP == p && p.isHeldHere()) {
                        continue;
                    }
                    if (!eachP.isLocked()) {
                        continue;
                    }
                    result.add(eachP);
                }
            } finally {
                statusLock.release();
            }
            return Collections.unmodifiableSet(result);
        }

        /**
         * Every statement whose mutex is locked by anyone, including this process.
         */
        private static Set<PowerStatement> getActiveStatements() {
            Set<PowerStatement> set = new HashSet<>();
            for (PowerStatement fPs : PowerStatement.values()) {
                if (fPs.isLocked()) {
                    set.add(fPs);
                } else {
                    continue;
                }
            }
            return Collections.unmodifiableSet(set);
        }

        /**
         * Writes only the pin at ordinal 5 (XT_GPIO_CPU2) from this statement's table. IGNORE
         * leaves it untouched.
         */
        private void setPinFive() {
            for (int i = 0; i < GpioPin.values().length; i++) {
                if (i != 5) {
                    continue;
                }
                GpioPin v = GpioPin.values()[i];
                SwitchMode aim = pinsStates.get(v);
                if (aim == SwitchMode.ON) {
                    v.setValue(true);
                } else if (aim == SwitchMode.OFF) {
                    v.setValue(false);
                } else {
                    break;
                }
            }
        }

        /**
         * Writes ON and OFF pins in GpioPin order, skipping ordinal 5 (XT_GPIO_CPU2) and IGNORE
         * entries. It does not check or take ownership.
         */
        private void applyPinStates() {
            for (int i = 0; i < GpioPin.values().length; i++) {
               // 跳过第5个pin（XT_GPIO_CPU2）
               if (i == 5){
                   continue;
               }
                GpioPin v = GpioPin.values()[i];
                SwitchMode aim = pinsStates.get(v);
                if (aim == SwitchMode.ON) {
                    v.setValue(true);
                } else if (aim == SwitchMode.OFF) {
                    v.setValue(false);
                } else {
                    continue;
                }
            }
        }

        /**
         * Locked by any holder, in this or another process.
         */
        public boolean isLocked() {
            try {
                statusLock.lock();
                return protectionMutex.isLocked();
            } finally {
                statusLock.release();
            }
        }

        public synchronized boolean isOwned() {
            try {
                statusLock.lock();
                return protectionMutex.tryLock();
            } finally {
                statusLock.release();
            }
        }

        /**
         * True only when this instance holds the mutex's socket.
         */
        public boolean isHeldHere() {
            try {
                statusLock.lock();
                return protectionMutex.hasSocket();
            } finally {
                statusLock.release();
            }
        }

        /**
         * If the function is already held here, getCollisions returns empty and this returns true.
         * Otherwise a collision returns false before any locking is tried. With no collision, the
         * result is whatever protectionMutex.lockSocket() reports.
         */
        public synchronized boolean obtain() {
            try {
                statusLock.lock();
                // getCollisions takes statusLock again, which the reentrant FileLocker allows
                // without a second file lock.
                Set<PowerStatement> set = getCollisions(this);
                if (set.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (PowerStatement fps : set) {
                        sb.append(" ");
                        sb.append(fps.name());
                    }
                    SenterLog.info(logTag, "obtain:" + statementedFunction.name() + " failed with collision :" + sb);
                    return false;
                }
                // Already holding the mutex here counts as success, without locking again.
                if (protectionMutex.hasSocket()) {
                    SenterLog.info(logTag, "obtain:" + statementedFunction.name() + " is locked here");
                    return true;
                }
                SenterLog.error(logTag, "obtain:" + statementedFunction.name() + " is not locked here");
                boolean result = protectionMutex.lockSocket();
                SenterLog.info(logTag, "obtain:" + statementedFunction.name() + " reLock success? " + result);
                return result;
            } finally {
                statusLock.release();
            }
        }

        /**
         * Unlocks only when held here, so releasing an unobtained or already released function
         * does nothing.
         */
        public synchronized void release() {
            try {
                statusLock.lock();
                if (protectionMutex.hasSocket()) {
                    protectionMutex.unlock();
                }
            } finally {
                statusLock.release();
            }
        }

        /**
         * Pins are switched off before release because switchOffPins does nothing unless the
         * function is still held here. Reversing the two calls would leave the pins on.
         */
        public synchronized void powerOff() {
            try {
                statusLock.lock();
                SenterLog.info(logTag, "takeEffectOff:" + statementedFunction.name());
                switchOffPins();
                release();
            } finally {
                statusLock.release();
            }
        }

        /**
         * Drives this statement's ON pins low unless another locked statement also lists the pin
         * as ON. OFF and IGNORE pins are left as they are. Without ownership it only prints a
         * stack trace and returns.
         */
        public synchronized void switchOffPins() {
            try {
                statusLock.lock();
                if (!isHeldHere()) {
                    new IllegalStateException("function is not obtained here").printStackTrace();
                    return;
                }
                // Copied because getActiveStatements returns an unmodifiable set, and this
                // statement is removed so it never counts as its own sharer.
                Set<PowerStatement> acts = new HashSet<>(PowerStatement.getActiveStatements());
                acts.remove(this);
                for (GpioPin v : GpioPin.values()) {
                    SwitchMode tpState = pinsStates.get(v);
                    if (tpState == SwitchMode.ON) {
                        // 仅当其他激活的功能都不使用该pin时才将其关闭
                        boolean flag = false;
                        for (PowerStatement pv : acts) {
                            if (pv.pinsStates.get(v) == SwitchMode.ON) {
                                flag = true;
                                break;
                            }
                        }
                        if (flag) {
                            //跳过
                        } else {
                            v.setValue(false);
                        }
                    }
                }
            } finally {
                statusLock.release();
            }

        }

        /**
         * Obtains the function if it is not already held, throwing IllegalStateException when
         * obtain fails. It then writes the pin table in GpioPin order. Telephone gets no pin
         * writes here; telephoneOn0 and telephoneOn1 set them.
         */
        public synchronized void powerOn() {
            try {
                statusLock.lock();
                SenterLog.info(logTag, "takeEffectOn:" + statementedFunction.name());
                if (!isHeldHere() && !obtain()) {
                    throw new IllegalStateException();
                } else {
                    // 开启gpio
                    if (DeviceFunction.Telephone == this.statementedFunction) {

                    } else {
                        for (GpioPin v : GpioPin.values()) {
                            SwitchMode tpState = pinsStates.get(v);
                            if (tpState == SwitchMode.ON) {
                                v.setValue(true);
                            } else if (tpState == SwitchMode.OFF) {
                                v.setValue(false);
                            } else {
                                continue;
                            }
                        }
                    }
                }
            } finally {
                statusLock.release();
            }

        }

        /**
         * Row-wise compatibility table. Each row's flags line up with allKeysInOrder. S leaves the
         * pair unset, F forbids running together, and T allows it. The static block turns the rows
         * into an immutable, symmetric map from each statement to its partners.
         */
        private enum CollisionPolicy {
            P1(PowerStatement.Xdsl, C.S, C.S, C.S, C.S, C.S, C.S, C.S, C.S, C.S, C.S, C.F),
            P2(PowerStatement.Lookfor, C.S, C.S, C.S, C.S, C.S, C.S, C.S, C.S, C.S, C.F, C.F),
            P3(PowerStatement.Dmm, C.S, C.S, C.S, C.S, C.S, C.S, C.S, C.S, C.F, C.F, C.F),
            P4(PowerStatement.TelePhone, C.S, C.S, C.S, C.S, C.S, C.S, C.S, C.F, C.F, C.F, C.F),
            P5(PowerStatement.RedLight, C.S, C.S, C.S, C.S, C.S, C.S, C.F, C.T, C.T, C.T, C.T),
            P6(PowerStatement.Pon, C.S, C.S, C.S, C.S, C.S, C.F, C.T, C.T, C.T, C.T, C.T),
            P7(PowerStatement.CableTester, C.S, C.S, C.S, C.S, C.F, C.F, C.T, C.T, C.T, C.T, C.T),
            P8(PowerStatement.Onu, C.S, C.S, C.S, C.F, C.T, C.T, C.T, C.T, C.T, C.T, C.F),
            P9(PowerStatement.Barcode, C.S, C.S, C.S, C.T, C.F, C.F, C.T, C.F, C.F, C.T, C.T),
            P10(PowerStatement.Fsm, C.S, C.S, C.F, C.F, C.T, C.T, C.T, C.F, C.F, C.T, C.F),
            P11(PowerStatement.Route, C.S, C.F, C.F, C.F, C.T, C.T, C.T, C.F, C.F, C.T, C.F);

            public static final Map<PowerStatement, Map<PowerStatement, Boolean>> info;
            private final int[] flags;
            private final PowerStatement functionPowerStatement;

            static {
                Map<PowerStatement, Map<PowerStatement, Boolean>> results = new HashMap<>();
                // Column order for each row's 11 flags, the reverse of the row order. In P9
                // (Barcode), for example, index 4 is F and maps to CableTester, so Barcode and
                // CableTester exclude each other.
                PowerStatement[] allKeysInOrder = new PowerStatement[]{
                        PowerStatement.Route,
                        PowerStatement.Fsm,
                        PowerStatement.Barcode,
                        PowerStatement.Onu,
                        PowerStatement.CableTester,
                        PowerStatement.Pon,
                        PowerStatement.RedLight,
                        PowerStatement.TelePhone,
                        PowerStatement.Dmm,
                        PowerStatement.Lookfor,
                        PowerStatement.Xdsl
                };
                for (PowerStatement ps : PowerStatement.values()) {
                    results.put(ps, new HashMap<PowerStatement, Boolean>());
                }
                for (CollisionPolicy cp : CollisionPolicy.values()) {
                    PowerStatement p = cp.functionPowerStatement;
                    int[] val = cp.flags;
                    for (int i = 0; i < val.length; i++) {
                        Boolean cv = null;
                        // S (8) adds no entry. Any value other than S, F (0) or T (1) throws
                        // during class initialisation.
                        if (val[i] == C.S) {
                            continue;
                        } else if (val[i] == C.F) {
                            cv = false;
                        } else if (val[i] == C.T) {
                            cv = true;
                        } else {
                            throw new IllegalArgumentException();
                        }
                        // Writes both directions, so a pair needs only one row to set it. A later
                        // row that names the same pair overwrites the earlier value in both maps.
                        results.get(p).put(allKeysInOrder[i], cv);
                        results.get(allKeysInOrder[i]).put(p, cv);
                    }
                }

                // Every PowerStatement, including Onu2Pin, gets an unmodifiable inner map, so
                // getPolicyMap().get(p) is never null.
                for (PowerStatement ps : PowerStatement.values()) {
                    results.put(ps, Collections.unmodifiableMap(results.get(ps)));
                }

                info = Collections.unmodifiableMap(results);
            }

            private CollisionPolicy(final PowerStatement functionPowerStatement, final int... specedFlags) {
                this.functionPowerStatement = functionPowerStatement;
                flags = specedFlags;
            }

            public static synchronized Map<PowerStatement, Map<PowerStatement, Boolean>> getPolicyMap() {
                return info;
            }
        }
    }

    /**
     * Mutual exclusion that spans threads, through a fair ReentrantLock, and processes, through a
     * FileLock on one shared file. lock and release must be paired on the same thread. Only the
     * outermost lock and release touch the file lock.
     */
    private static final class FileLocker {
        private static final File lockFile;
        private static final ReentrantLock threadLock;
        private FileChannel lockChannel;
        private FileLock fileLock;
        private FileOutputStream lockStream;


        FileLocker() {
            ensureLockFile();
        }

        /**
         * Creates the lock file through shell commands when it is missing, and widens its owner
         * and permissions when it is not writable. Command results are not checked.
         */
        private static void ensureLockFile() {
            if (!lockFile.exists()) {
                CommandRunner.run("mkdir /data2/sdk/");
                CommandRunner.run("touch /data2/sdk/FunctionPowerStatementCheck");
            }
            if (!lockFile.canWrite()) {
                CommandRunner.run("chown system:1000 /data2/sdk /data2/sdk/FunctionPowerStatementCheck");
                CommandRunner.run("chmod 755 /data2/sdk");
                CommandRunner.run("chmod -R 777 /data2/sdk/FunctionPowerStatementCheck");
            }
        }

        public void lock() {
            SenterLog.error(logTag, "CheckLocker lock:");
            threadLock.lock();
            // Nested calls only bump the hold count. The file lock is taken once, when this thread
            // first enters.
            if (threadLock.getHoldCount() == 1) {
                if (fileLock != null) {
                    throw new IllegalStateException("fileLock!=null");
                }
                // 先清除中断标记，获取文件锁后再恢复
                boolean tagInterrupted = Thread.interrupted();
                // 获取文件锁失败时不断重试
                while (true) {
                    // The interrupt flag is cleared first because a FileChannel is interruptible.
                    // Locking on an interrupted thread would close the channel with
                    // ClosedByInterruptException. The flag is restored after a successful lock.
                    try {
                        if (lockStream == null) {
                            // Opening the stream creates or truncates the file; only its lock is
                            // used, never its contents.
                            lockStream = new FileOutputStream(lockFile);
                        }
                        if (lockChannel == null || !lockChannel.isOpen()) {
                            lockChannel = lockStream.getChannel();
                        }
                        // Blocks until no other process holds a lock on the file.
                        fileLock = lockChannel.lock();
                        if (tagInterrupted) {
                            Thread.currentThread().interrupt();
                        }
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // On any failure the file is re-checked, late interrupts are folded into
                        // the saved flag, and the channel and stream are closed and nulled, so the
                        // next pass reopens both. The loop retries without delay until a lock is
                        // obtained.
                        if (fileLock == null) {
                            ensureLockFile();
                            tagInterrupted = Thread.interrupted() || tagInterrupted;
                            try {
                                if (lockChannel != null) {
                                    lockChannel.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                lockChannel = null;
                            }
                            try {
                                if (lockStream != null) {
                                    lockStream.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                lockStream = null;
                            }
                        }
                    }
                }
            }
        }

        /**
         * Throws if the lock is not held, or not held by the calling thread. The file lock is
         * dropped only when the outermost hold is released.
         */
        public void release() {
            SenterLog.error(logTag, "CheckLocker release:");
            if (!threadLock.isLocked()) {
                throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
            } else if (!threadLock.isHeldByCurrentThread()) {
                throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
            } else if (threadLock.getHoldCount() == 1 && fileLock != null) {
                // Repeats until the lock reports invalid, so a release that throws is retried.
                while (fileLock.isValid()) {
                    try {
                        fileLock.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                fileLock = null;
            }
            threadLock.unlock();

        }

        static {
            lockFile = new File(DeviceFiles.path("/data2/sdk/FunctionPowerStatementCheck"));
            // Fair ordering makes threads in this process take the lock in arrival order.
            threadLock = new ReentrantLock(true);
        }
    }

    /**
     * Flag values read by CollisionPolicy's static block: S=8 adds no entry, F=0 forbids the pair,
     * and T=1 allows it.
     */
    private static final class C {
        private static final int S = 8;
        private static final int F = 0;
        private static final int T = 1;
    }

    static {
        // Created at class initialisation, so the lock file is created or fixed up before any
        // PowerStatement check runs.
        statusLock = new FileLocker();

        logTag = "b.d.v.q.i";
    }

}
