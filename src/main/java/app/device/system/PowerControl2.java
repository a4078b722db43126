/*
 * Provides power and network control for one device model. Each peripheral is a PowerFunction that
 * carries a wanted level for each of thirteen sysfs GPIO nodes and a SocketMutex named after it. A
 * function must be obtained before it drives its pins; obtain consults the symmetric PowerRule
 * coexistence table and refuses while an incompatible function is held. Turning a function off
 * drives low only those of its pins that no other held function still marks ON. Every check and
 * change runs inside FileLocker, which pairs a fair in-process ReentrantLock with an exclusive
 * FileChannel lock on a shared file. Ethernet, DHCP and PPPoE requests go to a local socket
 * service, and the PPPoE account is parsed from a file read through the shell.
 */
package app.device.system;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.TextUtils;

import app.device.system.PppoeControl.ToggleCallback;
import app.device.system.PppoeControl.ToggleCallback.SwitchMode;
import app.device.system.SystemOper.DeviceFunction;
import app.device.system.SystemOper.OnuPinMode;
import app.device.system.SystemOper.ScannerDevice;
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

class PowerControl2 extends PppoeControl {
    private static final String LOG_TAG = "b.d.v.q.j";
    /**
     * Single shared locker used by every PowerFunction query and change; its constructor runs
     * ensureLockFile, so the lock file is checked once when this class is initialised.
     */
    private final static FileLocker fileLocker = new FileLocker();
    /**
     * Barcode scanner driven through the scan engine's power_status and start_scan sysfs nodes; it
     * reports /dev/ttyHSL1 at 9600 baud for its serial link.
     */
    private ScannerDevice scanner = new ScannerDevice() {
        // Trigger control fixed to pin triggering: it never reports a trigger as set, apply does
        // nothing, and setTriggerMode throws UnsupportedOperationException.
        ScannerDevice.ScanControl triggerControl = new ScannerDevice.ScanControl() {

            @Override
            public boolean isTriggerSet() {
                return false;
            }

            @Override
            public void setTriggerMode(TriggerMode triggerMode) {
                throw new UnsupportedOperationException();
            }

            @Override
            public void apply() {

            }

            @Override
            public TriggerMode getTriggerMode() {
                return TriggerMode.TriggerByPin;
            }
        };
        // True when the scan line may still be on. It starts true, so the first startScan writes
        // off before on; powerOff sets it and stopScan clears it.
        private boolean scanFlag = true;

        @Override
        public ScannerDevice.ScanControl getScanControl() {
            return triggerControl;
        }

        // Uses the Barcode mutex's hasSocket state, which is the same test obtain uses to treat
        // the function as already held here.
        @Override
        public boolean isLocked() {
            return PowerFunction.Barcode.isLocked();
        }

        @Override
        public Set<DeviceFunction> obtainFunctions() {
            // The returned set is empty unless obtain() fails, in which case it holds the blocking functions.
            if (!PowerFunction.Barcode.obtain()) {
                // Collisions are computed again rather than taken from obtain, so the set reflects
                // the holders at this second check. From the table, Barcode is blocked by a held
                // Route, Fsm, CableTester, Pon, TelePhone or Dmm.
                return new HashSet<>(checkCurrentFunctionsCollisionWith(DeviceFunction.Barcode));
            }
            return new HashSet<>();
        }

        // Cuts scanner power and marks the scan line as possibly on, so the next startScan writes
        // it off first.
        @Override
        public void powerOff() {
            BusyBox.writeFile("off", "/sys/devices/soc/soc:scan_se955/power_status");
            scanFlag = true;
        }

        // stopScan writes off to start_scan and clears scanFlag before power_status is written on,
        // so the engine is powered with the scan line low.
        @Override
        public void powerOn() {
            stopScan();
            BusyBox.writeFile("on", "/sys/devices/soc/soc:scan_se955/power_status");
        }

        // Only releases the Barcode mutex. Barcode marks every pin IGNORE, so it has no pins to
        // drive low.
        @Override
        public void release() {
            PowerFunction.Barcode.release();
        }

        @Override
        public int getBaudRate() {
            return 9600;
        }

        @Override
        public String getSerialPortPath() {
            return "/dev/ttyHSL1";
        }

        @Override
        public void stopScan() {
            BusyBox.writeFile("off", "/sys/devices/soc/soc:scan_se955/start_scan");
            scanFlag = false;
        }

        // When the line may be on, it is written off and left for 20 ms, so every on write follows
        // an off write. For example, two startScan calls in a row give on, off, 20 ms wait, on.
        @Override
        public void startScan() {
            if (scanFlag) {
                stopScan();
                SystemClock.sleep(20);
            }
            BusyBox.writeFile("on", "/sys/devices/soc/soc:scan_se955/start_scan");
            scanFlag = true;
        }
    };

    @Override
    public boolean isNeedDealWithScreenAction() {
        return true;
    }

    @Override
    public void init(Context context) {
        // Forces persist.ethdhcp.enabled to 0 through setprop, and only when the trimmed current
        // value differs from "0".
        String ethdhcp5 = SystemPropertyUtil.getSysProp("persist.ethdhcp.enabled").trim();
        if (!"0".equals(ethdhcp5)) {
            CommandRunner.run("setprop persist.ethdhcp.enabled  0");
        }
    }

    /**
     * This model has no duplex PON: the path is null, the baud rate is 0 and both power calls do
     * nothing.
     */
    @Override
    public String duplexPonSerialPortPath() {
        return null;
    }

    @Override
    public void duplexPonPowerOn() {

    }

    @Override
    public int duplexPonBaudRate() {
        return 0;
    }

    /**
     * Reported unsupported whenever the Xdsl function's mutex reports held, whichever process
     * holds it.
     */
    @Override
    public boolean isUnsupported() {
        return PowerFunction.Xdsl.isHeld();
    }

    @Override
    public void duplexPonPowerOff() {

    }

    /**
     * ONU3Pin drives the Onu pin set and ONU2Pin the Onu2Pin set; any other mode does nothing.
     * Onu2Pin has no entry in the coexistence table, so obtaining it never meets a collision.
     */
    @Override
    public void onuPowerOnWith(OnuPinMode onuMode) {
        switch (onuMode) {
            case ONU3Pin:
                PowerFunction.Onu.takeEffectOn();
                break;
            case ONU2Pin:
                PowerFunction.Onu2Pin.takeEffectOn();
                break;
            default:
                break;
        }
    }

    @Override
    public String ponSerialPortPath() {
        return "/dev/ttyHSL0";
    }

    /**
     * Same device node that the barcode scanner reports for its serial link.
     */
    @Override
    public String telephoneSerialPortPath() {
        return "/dev/ttyHSL1";
    }

    @Override
    public String cableTesterSerialPortPath() {
        // The cable tester shares the PON serial port, /dev/ttyHSL0.
        return ponSerialPortPath();
    }

    @Override
    public void onuPowerOffWith(OnuPinMode onuMode) {
        switch (onuMode) {
            case ONU3Pin:
                PowerFunction.Onu.takeEffectOff();
                break;
            case ONU2Pin:
                PowerFunction.Onu2Pin.takeEffectOff();
                break;
            default:
                break;
        }
    }

    @Override
    public ScannerDevice getBarcodeScannerHandle() {
        return scanner;
    }

    @Override
    @TargetApi(19)
    public boolean getPrivateStoargeArea(Context context) {
        // True when the GPS location provider is enabled.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    @TargetApi(12)
    public boolean getPrivateStoargeAreaD(Context context) {
        // Asks another component, by broadcast that also reaches stopped packages, to turn GPS on.
        // sendBroadcast does not wait for receivers, so the returned value is the GPS state at the
        // moment of the check.
        Intent gpsIntent = new Intent("senter.system.action.OPEN_GPS");
        gpsIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(gpsIntent);
        return getPrivateStoargeArea(context);
    }

    @Override
    @TargetApi(12)
    public boolean getPrivateStoargeAreaC(Context context) {
        // Same as the open call but for turning GPS off; the return is true when GPS already reads
        // as off.
        Intent gpsIntent = new Intent("senter.system.action.CLOSE_GPS");
        gpsIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(gpsIntent);
        return !getPrivateStoargeArea(context);
    }

    @Override
    public boolean getPrivateStoargeAreaN() {
        // True while either the two-pin or the three-pin ONU function is held.
        return PowerFunction.Onu2Pin.isHeld() || PowerFunction.Onu.isHeld();
    }

    @Override
    public void onuPowerOff() {
        // The ONU on/off pair that takes no pin mode drives the Route power function.
        PowerFunction.Route.takeEffectOff();
    }

    @Override
    public void onuPowerOn() {
        PowerFunction.Route.takeEffectOn();
    }

    @Override
    public void telephoneOn0() {
        // takeEffectOn obtains Telephone but skips pin writes for it. applyPinFive then drives
        // only XT_GPIO_CPU2, which Telephone marks ON, and telephoneOn1 drives the remaining pins.
        PowerFunction.TelePhone.takeEffectOn();
        PowerFunction.TelePhone.applyPinFive();
    }

    @Override
    public void telephoneOn1() {
        // Writes every Telephone pin except XT_GPIO_CPU2 and does not obtain the function itself;
        // telephoneOn0 is the call that obtains it.
        PowerFunction.TelePhone.applyAllPinStates();
    }

    @Override
    public void telephoneOff() {
        PowerFunction.TelePhone.takeEffectOff();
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
    public void redLightOn() {
        PowerFunction.RedLight.takeEffectOn();
    }

    @Override
    public void redLightOff() {
        PowerFunction.RedLight.takeEffectOff();
    }

    @Override
    public void gpioCpu2On() {
        // Writes XT_GPIO_CPU2 directly, outside any power function. No mutex or coexistence check
        // is involved, and a later takeEffectOn or releasePins may overwrite the pin.
        GpioPin.XT_GPIO_CPU2.setValue(true);
    }

    @Override
    public void gpioCpu2Off() {
        GpioPin.XT_GPIO_CPU2.setValue(false);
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
    public void cableTesterOn() {
        PowerFunction.CableTester.takeEffectOn();
    }

    @Override
    public void cableTesterOff() {
        PowerFunction.CableTester.takeEffectOff();
    }

    @Override
    public void modemPowerOn() {
        PowerFunction.Xdsl.takeEffectOn();
    }

    @Override
    public void modemPowerOff() {
        PowerFunction.Xdsl.takeEffectOff();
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
    public void lookforOn() {
        PowerFunction.Lookfor.takeEffectOn();
    }

    @Override
    public void lookforOff() {
        PowerFunction.Lookfor.takeEffectOff();
    }

    @Override
    public Set<DeviceFunction> checkCurrentFunctionsCollisionWith(DeviceFunction functionWillBeStarted) {
        // Collects every PowerFunction declared for the given DeviceFunction and unions the
        // DeviceFunction values of their current collisions. findCollisions takes the file lock
        // itself, and the result is empty when no constant is declared for the argument.
        final HashSet<DeviceFunction> disableFunctionSet = new HashSet<DeviceFunction>();

        for (PowerFunction powerFunction : PowerFunction.values()) {
            if (powerFunction.statementedFunction == functionWillBeStarted) {
                for (PowerFunction i : PowerFunction.findCollisions(powerFunction)) {
                    disableFunctionSet.add(i.statementedFunction);
                }
            }
        }
        return Collections.unmodifiableSet(disableFunctionSet);
    }

    @Override
    public void startPPPoEDial() {

    }

    /**
     * Each of these private helpers sends one OperateBean with a single OperateType to the local
     * socket service and returns its isOk flag. An IOException is printed and reported as false.
     * Enabling Ethernet passes a timeout argument of 20000 where the others pass 10000.
     */
    private boolean disableEthernet() {
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperateType.disableEthernet);
            OperateResultBean operateResultBean = LocalSocketClient.request(operateBean, OperateResultBean.class, 10000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    private boolean enableEthernet() {
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperateType.enableEthernet);
            OperateResultBean operateResultBean = LocalSocketClient.request(operateBean, OperateResultBean.class, 20000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean startDhcp5() {
        SenterLog.error("SystemCtlMSM8937HisenseSt327V4", "stopAllDhcpProcess in");

        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperateType.startDHCP);
            OperateResultBean operateResultBean = LocalSocketClient.request(operateBean, OperateResultBean.class, 10000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean stopDhcp() {
        SenterLog.error("SystemCtlMSM8937HisenseSt327V4", "stopAllDhcpProcess in");

        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperateType.stopDHCP);
            OperateResultBean operateResultBean = LocalSocketClient.request(operateBean, OperateResultBean.class, 10000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean stopPppoe3() {
        SenterLog.error("SystemCtlMSM8937HisenseSt327V4", "stopAllDhcpProcess in");

        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperateType.stopPPPoE);
            OperateResultBean operateResultBean = LocalSocketClient.request(operateBean, OperateResultBean.class, 10000);
            return operateResultBean.isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int startPPPoEDialWith(String username, String password) {
        SenterLog.error("SystemCtlMSM8937HisenseSt327V4", "startPPPoE in");
        try {
            OperateBean operateBean = new OperateBean();
            operateBean.setType(OperateType.startPPPoE);
            operateBean.setInnerPpPoEAccount(new InnerPPPoEAccount(username, password));
            OperateResultBean operateResultBean = LocalSocketClient.request(operateBean, OperateResultBean.class, 100000);
            return operateResultBean.getMsgCode();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int i_result_code = -239;
        return i_result_code;
    }

    @Override
    public void stopPPPoEDial() {
        stopPppoe3();
    }

    @Override
    public void stopNetcard() {
        disableEthernet();
    }

    @Override
    public void startNetcard() {
        enableEthernet();
    }

    @Override
    public void startDhcp() {
        SenterLog.error("SystemCtlMSM8937HisenseSt327V4", "startDHCP in");
        stopDhcp();
        startDhcp5();
    }

    @Override
    public void stopDhcpService() {
        stopDhcp();
    }

    @Override
    public String[] getPppoeUserNameAndPassword() {
        String ret[] = {"", ""};
        List<String> list;
        String testcmd = "cat /data/aimInfo";
        // Reads /data/aimInfo through the shell, and the loop below drops leading output lines
        // that echo the command itself.
        list = CommandRunner.run(testcmd);
        while (list.size() > 0) {
            if (list.get(0).contains(testcmd)) {
                list.remove(0);
                continue;
            }
            break;
        }
        // Only the first remaining line is used, and it must contain "user" in any letter case.
        if (list.size() != 0 && list.get(0) != null) {
            String tmp2 = list.get(0);
            if (tmp2.toUpperCase().contains("user".toUpperCase())) {
                // Whitespace runs collapse to single spaces before the split, so the line must
                // hold exactly four words. A line with leading spaces yields an empty first word
                // and five words in total, so it returns null.
                tmp2 = tmp2.replaceAll("\\s+", " ");
                String[] tmp = tmp2.split(" ");
                if (tmp.length != 4) {
                    return null;
                }
                // user test password abc123
                if (tmp[0].toLowerCase().equals("user".toLowerCase())) {
                    ret[0] = tmp[1];
                    if (tmp[2].toLowerCase().equals("password".toLowerCase())) {
                        ret[1] = tmp[3];
                        return ret;
                    }
                }
            }
        }
        // An empty output, a keyword mismatch or a wrong word count all end here with null, never
        // with a partly filled array.
        return null;

    }

    /**
     * Each constant names one node under the xt_dev sysfs directory. Writes go through BusyBox; a
     * level is read either from the node itself or from a filtered snapshot of /d/gpio.
     */
    private static enum GpioPin implements ToggleCallback {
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
         * Snapshot of /d/gpio lines shared by all pins, together with the elapsedRealtime of its
         * last refresh; isHigh rejects the snapshot once it is older than 3000 ms.
         */
        static final List<String> gpioStatusInfo = new ArrayList<String>();
        static long gpioStatusInfoUpdateTime;
        private final String identificationByName;
        private final String gpioNodeName;

        /**
         * identificationByName is the full node path used for reads and writes; gpioNodeName is
         * the bare name searched for in the snapshot.
         */
        GpioPin(String path, String filename) {
            identificationByName = path + filename;
            gpioNodeName = filename;
        }

        /**
         * Rebuilds the snapshot, keeping trimmed non-empty lines that mention "(xt_" or "scan" and
         * also contain "lo" or "hi". Lines are split on the system line separator, or on CRLF when
         * that property is unset.
         */
        @TargetApi(19)
        private static synchronized void updateGpioStatusInfo() {
            gpioStatusInfo.clear();
            final String all = BusyBox.readFile("/d/gpio");
            for (String name : all.split(Objects.requireNonNull(System.getProperty(
                    "line.separator", "\r\n")))) {
                if (!TextUtils.isEmpty(name) && (name.contains("(xt_") || name.contains("scan")) && (name.contains("lo") || name.contains("hi"))) {
                    gpioStatusInfo.add(name.trim());
                }
            }
            gpioStatusInfoUpdateTime = SystemClock.elapsedRealtime();
        }

        /**
         * True when the node's content equals aim, ignoring case; a null or empty aim throws
         * IllegalArgumentException.
         */
        private synchronized boolean matchesAim(String aim) {
            if (TextUtils.isEmpty(aim))
                throw new IllegalArgumentException("aim can't be null or blank");
            return aim.equalsIgnoreCase(BusyBox.readFile(getPath()));
        }

        @Override
        public synchronized String getPath() {
            return identificationByName;
        }

        @Override
        public synchronized void setValue(boolean value) {
            // XT_VBAT_OUT_EN is never driven low: a request to clear it returns without writing.
            // All other pins get "1" or "0".
            if (this == XT_VBAT_OUT_EN && !value)
                return;
            BusyBox.writeFile(value ? "1" : "0", getPath());
        }

        boolean isHigh(String aim) {
            // The update time starts at 0, so until the first refresh this throws once uptime
            // passes 3 seconds. The check runs before the direct-read branch, so it applies to
            // every pin.
            if (SystemClock.elapsedRealtime() - gpioStatusInfoUpdateTime > 3000) {
                throw new IllegalStateException("please update gpio status info first");
            }
            boolean isHigh = false;
            // These three pins ignore aim and the snapshot: they count as high when their own node
            // reads "1".
            if (this == XT_DSL_VBAT_EN || this == XT_TRACKER_POWER_EN || this == XT_TRACKER_EN) {
                return matchesAim("1");
            }
            // Any other pin is high when a snapshot line contains its name and ends with "hi".
            for (int i = 0; i < gpioStatusInfo.size(); i++) {
                String state = gpioStatusInfo.get(i);
                // 解析 时 如果有空行，会崩
                if (!TextUtils.isEmpty(state) && state.contains(aim) &&
                        state.endsWith("hi")) {
                    isHigh = true;
                    break;
                }
            }
            if (isHigh) {
                SenterLog.wtf("SDK GPIO", "GPIO [" + aim + "] is hi");
            } else {
                SenterLog.wtf("SDK GPIO", "GPIO [" + aim + "] is lo");
            }
            return isHigh;
        }

        @Override
        public synchronized Boolean isEnabled() {
            // The pin's bare node name is the snapshot key.
            return isHigh(gpioNodeName);
        }
    }

    /**
     * Serialises power bookkeeping between threads with a fair ReentrantLock and between processes
     * with an exclusive FileChannel lock. Calls may nest: only the outermost lock takes the file
     * lock and only the matching outermost unlock releases it. A second FileChannel lock on the
     * same file within one JVM would throw OverlappingFileLockException.
     */
    private final static class FileLocker {
        private static final File LOCK_FILE;
        private static final ReentrantLock threadLock = new ReentrantLock(true);

        static {
            // The path goes through DeviceFiles.path once, at class initialisation.
            LOCK_FILE = new File(DeviceFiles.path("/data2/sdk/FunctionPowerStatementCheck"));
        }

        /**
         * fileLock is non-null only while some thread holds the locker. The stream and channel
         * stay open between uses and are rebuilt only after a failed attempt.
         */
        private FileOutputStream lockStream;
        private FileChannel lockChannel;
        private FileLock fileLock;

        FileLocker() {
            ensureLockFile();
        }

        /**
         * Runs shell commands that create /data2/sdk and the lock file when LOCK_FILE is missing,
         * and that change owner and mode when it is not writable.
         */
        private static void ensureLockFile() {
            if (!LOCK_FILE.exists()) {
                CommandRunner.run("mkdir /data2/sdk/");
                CommandRunner.run("touch /data2/sdk/FunctionPowerStatementCheck");
            }
            if (!LOCK_FILE.canWrite()) {
                CommandRunner.run("chown system:1000 /data2/sdk /data2/sdk/FunctionPowerStatementCheck");
                CommandRunner.run("chmod 755 /data2/sdk");
                CommandRunner.run("chmod -R 777 /data2/sdk/FunctionPowerStatementCheck");
            }
        }


        /**
         * Blocks until both locks are held; nested calls by the holding thread return as soon as
         * the thread lock is taken.
         */
        public void lock() {
            SenterLog.error(LOG_TAG, "CheckLocker lock:");
            threadLock.lock();
            if (threadLock.getHoldCount() == 1) {
                if (fileLock != null) {
                    throw new IllegalStateException("fileLock!=null");
                }
                // FileChannel.lock on an interrupted thread throws ClosedByInterruptException and
                // closes the channel. The interrupt flag is therefore cleared for the attempt and
                // restored once the lock is held.
                boolean interTag = Thread.interrupted();

                // retry until the file lock is obtained; an IOException (e.g. closed by interrupt) starts over
                while (true) {
                    try {
                        if (lockStream == null) {
                            lockStream = new FileOutputStream(LOCK_FILE);
                        }
                        // 如果底层已经被关闭，(closed by interrupt?)
                        if (lockChannel == null || !lockChannel.isOpen()) {
                            lockChannel = lockStream.getChannel();
                        }
                        fileLock = lockChannel.lock();
                        if (interTag) {
                            Thread.currentThread().interrupt();
                        }
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after every attempt. On failure it recreates the file if needed,
                        // keeps any interrupt that arrived, and closes and discards the channel
                        // and stream so the next loop opens fresh ones.
                        if (fileLock == null) {
                            //drop not completed obtaining file lock if caused exception
                            ensureLockFile();
                            if (Thread.interrupted()) {
                                interTag = true;
                            }
                            try {
                                if (lockChannel != null) {
                                    lockChannel.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            lockChannel = null;
                            try {
                                if (lockStream != null) {
                                    lockStream.close();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            lockStream = null;
                        }
                    }
                }
            }
        }

        /**
         * Throws IllegalStateException when the thread lock is not held at all or is held by
         * another thread. At depth one the file lock is released, retrying until it is no longer
         * valid, before the thread lock is dropped, so the next thread always finds the file
         * unlocked.
         */
        public void unlock() {
            SenterLog.error(LOG_TAG, "CheckLocker release:");
            if (!threadLock.isLocked())
                throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
            if (!threadLock.isHeldByCurrentThread())
                throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");
            if (threadLock.getHoldCount() == 1 && fileLock != null) {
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

    }

    /**
     * Each constant links a DeviceFunction to a wanted level (ON, OFF or IGNORE) for every GpioPin
     * and to its own SocketMutex. isHeld reports the mutex's isLocked; isLocked reports its
     * hasSocket, which obtain logs as locked here.
     */
    private enum PowerFunction {

        Pon(DeviceFunction.Pon, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
                SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
                SwitchMode.IGNORE, SwitchMode.IGNORE, "Pon"),

        CableTester(DeviceFunction.CableTester, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
                SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
                SwitchMode.IGNORE, SwitchMode.IGNORE, "CableTester"),

        RedLight(DeviceFunction.RedLight, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
                SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
                SwitchMode.IGNORE, SwitchMode.IGNORE, "RedLight"),

        Lookfor(DeviceFunction.Lookfor, SwitchMode.OFF, SwitchMode.ON, SwitchMode.ON, SwitchMode.OFF, SwitchMode.OFF,
                SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON,
                SwitchMode.IGNORE, SwitchMode.IGNORE, "Lookfor"),

        Xdsl(DeviceFunction.Xdsl, SwitchMode.ON, SwitchMode.OFF, SwitchMode.ON, SwitchMode.OFF, SwitchMode.OFF,
                SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.OFF, SwitchMode.IGNORE,
                SwitchMode.OFF, SwitchMode.IGNORE, SwitchMode.IGNORE, "Xdsl"),

        Onu(DeviceFunction.Onu, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE,
                SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
                SwitchMode.ON, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE,
                SwitchMode.IGNORE, SwitchMode.IGNORE, "Onu"),

        Onu2Pin(DeviceFunction.Onu2Pin, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.OFF, SwitchMode.IGNORE, SwitchMode.IGNORE,
                SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE,
                SwitchMode.IGNORE, SwitchMode.IGNORE, "Onu2Pin"),

        Barcode(DeviceFunction.Barcode, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
                SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
                SwitchMode.IGNORE, SwitchMode.IGNORE, "Barcode"),

        TelePhone(DeviceFunction.Telephone, SwitchMode.OFF, SwitchMode.ON, SwitchMode.ON, SwitchMode.ON, SwitchMode.ON,
                SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.OFF,
                SwitchMode.IGNORE, SwitchMode.IGNORE, "Telephone"),

        Dmm(DeviceFunction.Dmm, SwitchMode.OFF, SwitchMode.ON, SwitchMode.ON, SwitchMode.ON, SwitchMode.ON,
                SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.OFF,
                SwitchMode.IGNORE, SwitchMode.IGNORE, "Dmm"),

        Fsm(DeviceFunction.Fsm, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.ON,
                SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE,
                SwitchMode.IGNORE, SwitchMode.IGNORE, "Fsm"),

        Route(DeviceFunction.Route, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE,
                SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE,
                SwitchMode.IGNORE, SwitchMode.IGNORE, "Route");

        private final SocketMutex __protectionMutex;
        private final DeviceFunction statementedFunction;
        private final Map<GpioPin, SwitchMode> pinsStates = new HashMap<>();

        /**
         * The arguments s0 to s12 follow the put order below, not GpioPin ordinal order; for
         * example, s4 is XT_GPIO_CPU2 and s7 is XT_VBAT_OUT_EN. The size check throws if one pin
         * is mapped twice and another is left out.
         */
        PowerFunction(DeviceFunction function, SwitchMode s0, SwitchMode s1, SwitchMode s2, SwitchMode s3, SwitchMode s4,
                      SwitchMode s5, SwitchMode s6, SwitchMode s7, SwitchMode s8, SwitchMode s9, SwitchMode s10,
                      SwitchMode s11, SwitchMode s12, String functionName) {

            statementedFunction = function;
            pinsStates.put(GpioPin.XT_ID_GPIO2, s0);
            pinsStates.put(GpioPin.XT_ADSL_EN, s1);
            pinsStates.put(GpioPin.XT_OUT_5V_EN, s2);
            pinsStates.put(GpioPin.XT_TRACKER_EN, s3);
            pinsStates.put(GpioPin.XT_GPIO_CPU2, s4);
            pinsStates.put(GpioPin.XT_GPIO_REDLIGHT, s5);
            pinsStates.put(GpioPin.XT_GPIO_CPU1, s6);
            pinsStates.put(GpioPin.XT_VBAT_OUT_EN, s7);
            pinsStates.put(GpioPin.XT_DSL_VBAT_EN, s8);
            pinsStates.put(GpioPin.XT_GPIO_SWITCH, s9);
            pinsStates.put(GpioPin.XT_TRACKER_POWER_EN, s10);
            pinsStates.put(GpioPin.XT_ID_5V_EN, s11);
            pinsStates.put(GpioPin.XT_ID_GPIO1, s12);
            __protectionMutex = new SocketMutex("FunctionPowerStatementFlag." + functionName);
            if (pinsStates.size() != GpioPin.values().length)
                throw new IllegalArgumentException();
        }

        /**
         * Returns empty when the function is already locked here, so re-obtaining it is never
         * blocked. Otherwise it adds each held function that the PowerRule row marks unable to
         * coexist. A function can block itself when its own diagonal cell is 0: a Pon held
         * elsewhere blocks Pon.
         */
        public static Set<PowerFunction> findCollisions(PowerFunction statementedFunction) {
            final HashSet<PowerFunction> collisionFunctions = new HashSet<>();
            try {
                fileLocker.lock();
                if (statementedFunction.isLocked()) {
                    return Collections.unmodifiableSet(new HashSet<PowerFunction>());
                }
                Map<PowerFunction, Boolean> canWorkingWithFunctionOccupied = new HashMap<PowerFunction, Boolean>(
                        PowerRule.getPowerInfo().get(statementedFunction));
                for (PowerFunction checkFunction : canWorkingWithFunctionOccupied.keySet()) {
                    Boolean canWork = canWorkingWithFunctionOccupied.get(checkFunction);
                    if (canWork != null && !canWork && (checkFunction != statementedFunction || !checkFunction.isLocked()) &&
                            checkFunction.isHeld())
                        collisionFunctions.add(checkFunction);
                }
            } finally {
                fileLocker.unlock();
            }
            return Collections.unmodifiableSet(collisionFunctions);

        }

        private static Set<PowerFunction> getActiveFunctions() {
            // Every function whose mutex currently reports held; each isHeld call takes the file
            // lock again.
            final HashSet<PowerFunction> activeFunctionSet = new HashSet<PowerFunction>();
            for (PowerFunction powerFunction : PowerFunction.values()) {
                if (powerFunction.isHeld())
                    activeFunctionSet.add(powerFunction);
            }
            return Collections.unmodifiableSet(activeFunctionSet);
        }

        private void applyPinFive() {
            // Drives only the pin at ordinal 5, XT_GPIO_CPU2, to this function's ON or OFF level;
            // IGNORE leaves the pin unchanged.
            for (int i = 0, len = GpioPin.values().length; i < len; i++) {
                if (i == 5) {
                    GpioPin gpioPin = GpioPin.values()[i];
                    boolean enabled;
                    SwitchMode pinState = pinsStates.get(gpioPin);
                    if (pinState == SwitchMode.ON) {
                        enabled = true;
                    } else if (pinState == SwitchMode.OFF) {
                        enabled = false;
                    } else
                        return;
                    gpioPin.setValue(enabled);
                    break;
                }
            }
        }

        private void applyAllPinStates() {
            // Drives every pin except ordinal 5 and skips IGNORE pins, so together with
            // applyPinFive each pin is written at most once.
            for (int i = 0, len = GpioPin.values().length; i < len; i++) {
                if (i == 5)
                    continue;
                GpioPin gpioPin = GpioPin.values()[i];
                SwitchMode pinState = pinsStates.get(gpioPin);
                if (pinState == SwitchMode.ON) {
                    gpioPin.setValue(true);
                } else if (pinState == SwitchMode.OFF) {
                    gpioPin.setValue(false);
                }
            }
        }

        public boolean isHeld() {
            try {
                fileLocker.lock();
                return __protectionMutex.isLocked();

            } finally {
                fileLocker.unlock();
            }
        }

        public synchronized boolean isFree() {
            try {
                // Returns the result of the mutex's tryLock.
                fileLocker.lock();
                return __protectionMutex.tryLock();

            } finally {
                fileLocker.unlock();
            }
        }

        public boolean isLocked() {
            try {
                fileLocker.lock();
                return __protectionMutex.hasSocket();

            } finally {
                fileLocker.unlock();
            }
        }

        public synchronized boolean obtain() {
            try {
                // Succeeds when nothing incompatible is held and the mutex is, or becomes, held
                // here. A function already locked here passes the collision check, because
                // findCollisions returns empty for it; lockSocket is tried only when hasSocket is
                // false.
                fileLocker.lock();

                Set<PowerFunction> collisions = findCollisions(PowerFunction.this);
                if (collisions.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (PowerFunction function : collisions) {
                        sb.append(" ").append(function.name());
                    }
                    SenterLog.info(LOG_TAG, "obtain:" + statementedFunction.name() + " failed with collision :" + sb);
                    return false;
                }
                if (__protectionMutex.hasSocket()) {
                    SenterLog.info(LOG_TAG, "obtain:" + statementedFunction.name() + " is locked here");
                    return true;
                } else {
                    SenterLog.error(LOG_TAG, "obtain:" + statementedFunction.name() + " is not locked here");
                    final boolean success = __protectionMutex.lockSocket();
                    SenterLog.info(LOG_TAG, "obtain:" + statementedFunction.name() + " reLock success? " + success);
                    return success;
                }
            } finally {
                fileLocker.unlock();
            }
        }

        public synchronized void release() {
            try {
                // Unlocks only when this instance has the mutex's socket; otherwise the call does
                // nothing.
                fileLocker.lock();

                if (__protectionMutex.hasSocket()) {
                    __protectionMutex.unlock();
                }
            } finally {
                fileLocker.unlock();
            }
        }

        public synchronized void takeEffectOff() {
            try {
                fileLocker.lock();

                SenterLog.info(LOG_TAG, "takeEffectOff:" + statementedFunction.name());
                // releasePins must run before release, because it aborts once the function is no
                // longer locked here; in the reverse order the pins would stay powered.
                releasePins();
                release();
            } finally {
                fileLocker.unlock();
            }
        }

        public synchronized void releasePins() {
            try {
                fileLocker.lock();

                // When the function is not locked here, a stack trace is printed and no pin
                // changes.
                if (!isLocked()) {
                    new IllegalStateException("function is not obtained here").printStackTrace();
                    return;
                }
                final Set<PowerFunction> activeFunctions = new HashSet<PowerFunction>(getActiveFunctions());
                // This function is removed so that its own ON marks cannot keep its pins up.
                activeFunctions.remove(this);
                GpioPin[] gpioPins = GpioPin.values();
                for (GpioPin gpioPin : gpioPins) {
                    // Pins this function does not mark ON are left alone. For example, turning Pon
                    // off while Onu is held drives XT_GPIO_CPU1 low but keeps XT_VBAT_OUT_EN,
                    // which Onu also marks ON.
                    if (pinsStates.get(gpioPin) == SwitchMode.ON) {
                        boolean pinInUsing = false;
                        for (PowerFunction i : activeFunctions)
                            if (i.pinsStates.get(gpioPin) == SwitchMode.ON) {
                                pinInUsing = true;
                                break;
                            }
                        if (!pinInUsing)
                            gpioPin.setValue(false);
                    }
                }
            } finally {
                fileLocker.unlock();
            }
        }

        public synchronized void takeEffectOn() {
            try {
                fileLocker.lock();

                SenterLog.info(LOG_TAG, "takeEffectOn:" + statementedFunction.name());
                // Obtains the function when it is not already locked here, and throws
                // IllegalStateException if that fails.
                if (!isLocked() && !obtain())
                    throw new IllegalStateException();

                // Other functions get ON pins written high and OFF pins low in GpioPin order.
                // Telephone is skipped because telephoneOn0 and telephoneOn1 drive its pins.
                if (DeviceFunction.Telephone != statementedFunction) {
                    final GpioPin[] gpioPins = GpioPin.values();
                    for (GpioPin gpioPin : gpioPins) {
                        SwitchMode pinState = pinsStates.get(gpioPin);
                        if (pinState == SwitchMode.ON) {
                            gpioPin.setValue(true);
                        } else if (pinState == SwitchMode.OFF) {
                            gpioPin.setValue(false);
                        }
                    }
                }
            } finally {
                fileLocker.unlock();
            }

        }

        /**
         * Coexistence table in lower-triangular form. The levels in each rule index columns in the
         * rowFunctions order of the static block, and each set cell is copied both ways. For
         * example, P9's fourth entry, 1, lets Barcode and Onu coexist, and P10's third entry, 0,
         * forbids Fsm with Barcode.
         */
        private enum PowerRule {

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
            P11(Route, 8, 0, 0, 0, 1, 1, 1, 0, 0, 1, 0),;
            public static final Map<PowerFunction, Map<PowerFunction, Boolean>> info;

            static {
                Map<PowerFunction, Map<PowerFunction, Boolean>> tempInfo = new HashMap<PowerFunction, Map<PowerFunction, Boolean>>();
                // Column order for levels. Onu2Pin is absent, so its map stays empty and it never
                // takes part in a collision.
                PowerFunction[] rowFunctions = new PowerFunction[]{Route, Fsm, Barcode, Onu, CableTester, Pon,
                        RedLight, TelePhone, Dmm, Lookfor, Xdsl};

                for (PowerFunction powerFunction : PowerFunction.values()) {
                    tempInfo.put(powerFunction, new HashMap<PowerFunction, Boolean>());
                }

                for (PowerFunction.PowerRule rule : PowerFunction.PowerRule.values()) {
                    final PowerFunction rowPowerFunction = rule.functionPowerStatement;
                    int[] levels = rule.levels;
                    for (int i = 0; i < levels.length; i++) {
                        Boolean can;
                        if (levels[i] == 0) {
                            can = false;
                        } else if (levels[i] == 1) {
                            can = true;
                        } else if (levels[i] == 8) {
                            continue;
                        } else {
                            // A level other than 0, 1 or 8 throws during class initialisation.
                            throw new IllegalArgumentException();
                        }
                        // Written both ways, so if two rows set the same pair the later row wins.
                        // Diagonal cells such as P1's last entry, Xdsl with Xdsl, are 0 for eight
                        // functions. They are unset for Barcode, Fsm and Route, which therefore
                        // never block themselves.
                        tempInfo.get(rowPowerFunction).put(rowFunctions[i], can);
                        tempInfo.get(rowFunctions[i]).put(rowPowerFunction, can);
                    }
                }
                // Each inner map and then the outer map are wrapped read-only; findCollisions
                // copies a row before iterating over it.
                for (PowerFunction powerFunction : PowerFunction.values()) {
                    tempInfo.put(powerFunction, Collections.unmodifiableMap(tempInfo.get(powerFunction)));
                }
                info = Collections.unmodifiableMap(tempInfo);
            }

            private final PowerFunction functionPowerStatement;
            private final int[] levels;

            //level 0--can't coexist,1--can coexist,8--not set in this row
            PowerRule(PowerFunction rowPowerFunction, int... levels) {
                functionPowerStatement = rowPowerFunction;
                this.levels = levels;
            }

            public static synchronized Map<PowerFunction, Map<PowerFunction, Boolean>> getPowerInfo() {
                return info;
            }
        }
    }

}
