/*
 * Drives scanner, PON and red-light power pins by writing 1 or 0 to sysfs nodes, and forwards
 * PPPoE, DHCP and Ethernet commands as requests over a local socket client. Each PowerFunction
 * lists, per GpioPin, whether the pin goes ON when the function is enabled, and owns a SocketMutex
 * that decides which process holds the function. obtain grants a function only when no conflicting
 * function is held, and takeEffectOn or takeEffectOff then raises or lowers the listed pins,
 * lowering only pins that no other active function still lists. Conflicts come from the
 * PowerFunctionRelation table, and every check and change runs under the static CheckLocker, which
 * pairs a fair in-process ReentrantLock with an exclusive file lock so that threads and processes
 * see one consistent set of holders. The scanner handle wraps Barcode ownership and drives two
 * extra back GPIO lines itself; PPPoE credentials are read from a file through a shell, and GPS is
 * queried through LocationManager and toggled by broadcast.
 */
package app.device.system;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.SystemClock;
import android.os.SystemProperties;

import app.device.system.PppoeControl.ToggleCallback;
import app.device.system.PppoeControl.ToggleCallback.SwitchMode;
import app.device.system.SystemOper.DeviceFunction;
import app.device.system.SystemOper.OnuPinMode;
import app.device.system.SystemOper.ScannerDevice;
import app.device.system.SystemOper.ScannerDevice.ScanControl;
import app.device.system.SystemOper.ScannerDevice.TriggerMode;

import com.ralvivan.support.netmanage.bean.InnerPPPoEAccount;
import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateType;
import com.ralvivan.support.util.BusyBox;
import com.ralvivan.support.util.CommandRunner;
import com.ralvivan.support.util.SenterLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 管理各功能对应的电源引脚，禁止存在冲突的功能同时开启，并通过文件锁在进程间同步。
 */
class PowerControl4 extends PppoeControl {
    /**
     * Single lock shared by every PowerFunction method; creating it at class load runs
     * prepareFiles, so the lock file is checked before the first lock() call.
     */
    private final static CheckLocker locker = new CheckLocker();
    private static final String TAG = "b.d.v.q.l";
    /**
     * Scanner handle backed by PowerFunction.Barcode: ownership and the Barcode pins (_3V3_EN,
     * BACK_GPIO2, SCAN_EN) come from that enum constant, while BACK_GPIO1 and the extra BACK_GPIO2
     * toggling are written here directly.
     */
    private ScannerDevice pinHandler1 = new ScannerDevice() {

        // True when this handler last left BACK_GPIO2 low or has not raised it yet; stopScan reads
        // it to decide whether the pin must be raised first. Only writes made through this handler
        // update it.
        private boolean gpio2Off=true;

        // Triggering is fixed to the pin: the mode cannot be changed, apply does nothing and
        // isTriggerSet reports false.
        ScanControl scanControl = new ScanControl() {

            @Override
            public TriggerMode getTriggerMode() {
                return TriggerMode.TriggerByPin;

            }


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

        };

        @Override
        public boolean isLocked() {
            return PowerFunction.Barcode.isLockedHere();
        }

        @Override
        public void powerOn() {
            startScan();//开启扫描 gpio
            // Obtains Barcode if it is not already held here, then raises its ON pins; on failure
            // it throws IllegalStateException, so BACK_GPIO1 below is never raised while
            // BACK_GPIO2 stays high from startScan.
            PowerFunction.Barcode.takeEffectOn();
            GpioPin.BACK_GPIO1.setValue(true);
        }

        @Override
        public void release() {
            // Drops Barcode ownership without writing any pin; powerOff is the path that also
            // lowers the pins.
            PowerFunction.Barcode.release();
        }

        @Override
        public void powerOff() {
            // Lowers Barcode's ON pins that no other active function also lists, then releases
            // ownership; if Barcode is not held here the pins are left as they are and only the
            // release is attempted.
            PowerFunction.Barcode.takeEffectOff();
            // BACK_GPIO1 is not in Barcode's pin table, so it is lowered here explicitly.
            GpioPin.BACK_GPIO1.setValue(false);
            // Marks BACK_GPIO2 as low so the next stopScan pulses it first.
            gpio2Off=true;
        }

        @Override
        public Set<DeviceFunction> obtainFunctions() {
            // The returned set is empty unless obtain() fails, in which case it holds the blocking functions.
            // isLocked() tells whether Barcode is held here.
            if (!PowerFunction.Barcode.obtain()) {
                // Barcode has an empty row in PowerFunctionRelation, so this lookup yields an
                // empty set; a failed obtain, which can then only come from lockSocket returning
                // false, also returns empty.
                return new HashSet<>(checkCurrentFunctionsCollisionWith(DeviceFunction.Barcode));
            }
            return new HashSet<>();
        }

        @Override
        public ScanControl getScanControl() {
            return scanControl;
        }

        @Override
        public void startScan() {
            GpioPin.BACK_GPIO2.setValue(true);
            gpio2Off=false;
        }

        @Override
        public void stopScan() {
            // 若扫描 gpio 未开启，先开启并稍作等待再关闭
            if(gpio2Off){
                startScan();
                // Holds BACK_GPIO2 high for 20 ms so each stopScan produces a high-to-low
                // transition, even when the pin was already low.
                SystemClock.sleep(20);
            }
            GpioPin.BACK_GPIO2.setValue(false);
            gpio2Off=true;
        }

        @Override
        public String getSerialPortPath() {
            // Scanner serial link: /dev/ttyMSM2, with getBaudRate giving 9600.
            return "/dev/ttyMSM2";
        }

        @Override
        public int getBaudRate() {
            return 9600;
        }
    };

    @Override
    public ScannerDevice getBarcodeScannerHandle() {
        return pinHandler1;
    }


    @Override
    public boolean isNeedDealWithScreenAction() {
        return true;
    }

    @Override
    public void duplexPonPowerOn() {

    }

    @Override
    public void stopDhcpService() {
        sendStopDhcp();
    }
    
    @Override
    public void startDhcp() {
        SenterLog.error("SystemCtlST327V6", "startDHCP in");
        // Stops any DHCP client before starting a new one; both results are ignored, so a failed
        // stop still lets the start request go out.
        sendStopDhcp();
        sendStartDhcp();
    }

    /**
     * Duplex PON is not supported here: the duplex methods do nothing and report a null path and 0
     * baud.
     */
    @Override
    public String duplexPonSerialPortPath() {
        return null;
    }

    @Override
    public void duplexPonPowerOff() {

    }

    @Override
    public String ponSerialPortPath() {
        return "/dev/ttyMSM0";
    }

    @Override
    public int duplexPonBaudRate() {
        return 0;
    }

    @Override
    public void startNetcard() {
        // The boolean result of the request is discarded, so callers cannot tell whether Ethernet
        // was enabled; stopNetcard below behaves the same way.
        sendEnableEthernet();

    }

    @Override
    public void stopNetcard() {
        sendDisableEthernet();

    }

    @Override
    public int startPPPoEDialWith(String _username, String _password) {
        SenterLog.error("SystemCtlST327V6", "startPPPoE in");
        try {
            OperateBean bean = new OperateBean();
            bean.setType(OperateType.startPPPoE);
            bean.setInnerPpPoEAccount(new InnerPPPoEAccount(_username, _password));
            // Waits up to 40 s for the dial reply and returns its message code unchanged; -239 is
            // returned only when the request throws IOException.
            return LocalSocketClient.request(bean, OperateResultBean.class, 1000 * 40).getMsgCode();
        } catch (IOException e) {
            e.printStackTrace();
            return -239;
        }
    }

    @Override
    public int checkPPPoEState() {
        // Software versions at or below 136 report 1 without contacting the service; an
        // unparseable version gives 0 and so also takes this branch.
        if (getSoftwareVersion() <= 136)
            return 1;

        // Stays 3 when the state request throws IOException, which is then the reported state.
        int pppoeSate = 3;
        try {
            OperateBean bean = new OperateBean();
            bean.setType(OperateType.getPppoeState);
            pppoeSate = LocalSocketClient.request(bean, OperateResultBean.class, 1000 * 5).getMsgCode();
        } catch (IOException e) {
            e.printStackTrace();
            return pppoeSate;
        }
        return pppoeSate;
    }

    @Override
    public void stopPPPoEDial() {
        sendStopPppoe();
    }

    /**
     * Builds an integer from the second and third dot-separated fields as second * 100 + third;
     * for the default "L4501903.01.01.CN" both fields are "01", giving 101. A missing field or
     * non-numeric text yields 0.
     */
    private int getSoftwareVersion() {
        int swVersion = 0;
        String version = SystemProperties.get("ro.software.version", "L4501903.01.01.CN");
        try {
            String year = version.split("\\.")[1];
            String month = version.split("\\.")[2];
            swVersion = Integer.parseInt(year) * 100 + Integer.parseInt(month);
        } catch (Exception e) {
            return swVersion;
        }
        return swVersion;
    }

    /**
     * Each send helper builds an OperateBean with one OperateType, waits up to the given
     * milliseconds for the reply and returns isOk(); an IOException is printed and reported as
     * false.
     */
    private boolean sendDisableEthernet() {
        try {
            OperateBean bean = new OperateBean();
            bean.setType(OperateType.disableEthernet);
            return LocalSocketClient.request(bean, OperateResultBean.class, 1000 * 10).isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean sendEnableEthernet() {
        try {
            OperateBean bean = new OperateBean();
            bean.setType(OperateType.enableEthernet);
            // Enabling Ethernet gets a 20 s timeout, twice the 10 s used by the other helpers.
            return LocalSocketClient.request(bean, OperateResultBean.class, 1000 * 20).isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean sendStartDhcp() {
        SenterLog.error("SystemCtlST327V6", "stopAllDhcpProcess in");
        try {
            OperateBean bean = new OperateBean();
            bean.setType(OperateType.startDHCP);
            return LocalSocketClient.request(bean, OperateResultBean.class, 1000 * 10).isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean sendStopDhcp() {
        SenterLog.error("SystemCtlST327V6", "stopAllDhcpProcess in");
        try {
            OperateBean bean = new OperateBean();
            bean.setType(OperateType.stopDHCP);
            return LocalSocketClient.request(bean, OperateResultBean.class, 1000 * 10).isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean sendStopPppoe() {
        SenterLog.error("SystemCtlST327V6", "stopAllDhcpProcess in");
        try {
            OperateBean bean = new OperateBean();
            bean.setType(OperateType.stopPPPoE);
            return LocalSocketClient.request(bean, OperateResultBean.class, 1000 * 10).isOk();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String[] getPppoeUserNameAndPassword() {
        String[] username_password = new String[]{"", ""};
        // Reads /data/aimInfo by running cat; output lines at the start that echo the command
        // itself are dropped first.
        List<String> list = CommandRunner.run("cat /data/aimInfo");
        while (list.size() > 0 && list.get(0).contains("cat /data/aimInfo")) {
            list.remove(0);
        }
        // No output, or a null first line, means no credentials: null is returned rather than the
        // empty pair.
        if (0 == list.size()) {
            return null;
        }
        if (list.get(0) == null)
            return null;
        // Only the first remaining line is parsed: after collapsing whitespace it must split into
        // exactly four tokens "user <name> password <pw>", keywords in any case; "USER u1
        // password p1" yields {"u1", "p1"}. A line starting with whitespace splits into an empty
        // first token plus four and is rejected, as is a name or password containing spaces.
        String userLine = list.get(0);
        if (userLine.toUpperCase().contains("user".toUpperCase())) {
            String[] stringArray = userLine.replaceAll("\\s+", " ").split(" ");
            if (stringArray.length != 4) {
                return null;
            }
            if (stringArray[0].toLowerCase().equals("user".toLowerCase())) {
                username_password[0] = stringArray[1];
                if (stringArray[2].toLowerCase().equals("password".toLowerCase())) {
                    username_password[1] = stringArray[3];
                    return username_password;
                } else {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public boolean getPrivateStoargeArea(Context aContext) {
        // Returns whether the GPS location provider is currently enabled.
        LocationManager locationManager = (LocationManager) aContext.getSystemService(android.content.Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public boolean getPrivateStoargeAreaC(Context aContext) {
        // Asks a receiver to disable GPS by broadcast, also reaching apps in the stopped state;
        // sendBroadcast does not wait for receivers, so the result is the provider state at the
        // moment of the check that follows.
        Intent Action_close_GPS = new Intent("senter.system.action.CLOSE_GPS");
        Action_close_GPS.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        aContext.sendBroadcast(Action_close_GPS);
        return !getPrivateStoargeArea(aContext);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    @Override
    public boolean getPrivateStoargeAreaD(Context aContext) {
        // Same as the close variant but for enabling, returning true when GPS reads as enabled at
        // the time of the check.
        Intent Action_Open_GPS = new Intent("senter.system.action.OPEN_GPS");
        Action_Open_GPS.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        aContext.sendBroadcast(Action_Open_GPS);
        return getPrivateStoargeArea(aContext);
    }

    @Override
    public void onuPowerOnWith(OnuPinMode onuMode) {
    }

    @Override
    public void onuPowerOffWith(OnuPinMode onuMode) {

    }

    @Override
    public void redLightOff() {
        // Lowers GPIO_REDLIGHT unless another active function also lists it, then releases
        // RedLight; the pin is left alone if RedLight is not held here.
        PowerFunction.RedLight.takeEffectOff();

    }

    @Override
    public void ponPowerOff() {
        // Lowers OPT_EN and UART4_3V3_EN when no other active function lists them, then releases
        // Pon.
        PowerFunction.Pon.takeEffectOff();

    }

    @Override
    public void redLightOn() {

        // Obtains RedLight if needed and raises GPIO_REDLIGHT; throws IllegalStateException when
        // it cannot be obtained, for example while another process holds RedLight.
        PowerFunction.RedLight.takeEffectOn();
    }

    @Override
    public void ponPowerOn() {
        // Raises OPT_EN and UART4_3V3_EN after obtaining Pon; Pon and RedLight are marked
        // compatible, so both can be on together.
        PowerFunction.Pon.takeEffectOn();

    }

    @Override
    public Set<DeviceFunction> checkCurrentFunctionsCollisionWith(DeviceFunction function) {
        // Maps the DeviceFunction to each PowerFunction declaring it and merges their collisions
        // back into DeviceFunctions; one with no PowerFunction gives an empty set. With Pon held
        // by another process, asking about Pon returns {Pon}.
        Set<DeviceFunction> collisionsSet = new HashSet<DeviceFunction>();
        for (PowerFunction powerFunction : PowerFunction.values()) {
            if (powerFunction.statementedFunction == function) {
                for (PowerFunction collisionPowerFunction : PowerFunction.getCollisions(powerFunction)) {
                    collisionsSet.add(collisionPowerFunction.statementedFunction);
                }
            }
        }
        return Collections.unmodifiableSet(collisionsSet);
    }

    /**
     * Two-level lock: the fair ReentrantLock serialises threads of this process and lets a thread
     * re-enter, while the FileLock on f is taken only at the outermost lock() and dropped at the
     * matching outermost unlock(), so nested PowerFunction calls hold the file lock once.
     */
    private static final class CheckLocker {
        private static final ReentrantLock fileLock = new ReentrantLock(true);// 同一进程内多个线程之间加互斥锁
        private static final File f = new File(DeviceFiles.path("/data2/sdk/FunctionPowerStatementCheck"));
        /**
         * Stream and channel stay open between holds and are reused; unlock() clears only lock,
         * and lock() reopens stream and channel after a failed attempt.
         */
        private FileChannel fileChannel;
        private FileLock lock;
        private FileOutputStream stream;

        CheckLocker() {
            prepareFiles();
        }

        /**
         * Creates the directory and file through shell commands when f is missing, and loosens
         * owner and mode when f is not writable; it runs again after each failed file-lock
         * attempt.
         */
        private static void prepareFiles() {

            if (!f.exists()) {
                // mkdir
                CommandRunner.run("mkdir /data2/sdk/");
                CommandRunner.run("touch /data2/sdk/FunctionPowerStatementCheck");
            }

            if (!f.canWrite()) {
                CommandRunner.run("chown system:1000 /data2/sdk /data2/sdk/FunctionPowerStatementCheck");
                CommandRunner.run("chmod 755 /data2/sdk");
                CommandRunner.run("chmod -R 777 /data2/sdk/FunctionPowerStatementCheck");
            }
        }

        public void lock() {
            SenterLog.error(TAG, "CheckLocker lock:");
            fileLock.lock();
            // Only the outermost acquisition touches the file lock; nested calls by the same
            // thread just raise the hold count.
            if (fileLock.getHoldCount() == 1) {
                // A file lock still present at the outermost hold means an earlier unlock did not
                // clear it, which breaks the pairing rule.
                if (lock != null) throw new IllegalStateException("fileLock!=null");
                // Clears and remembers the interrupt flag before locking, because
                // FileChannel.lock() on an interrupted thread closes the channel and throws
                // ClosedByInterruptException instead of blocking; the flag is restored after
                // success.
                boolean b = Thread.interrupted();
                // 获取文件锁失败时清理后重试
                while (true) {
                    try {
                        if (stream == null)
                            stream = new FileOutputStream(f);
                        if (fileChannel == null || !fileChannel.isOpen())
                            fileChannel = stream.getChannel();
                        lock = fileChannel.lock(); // 进程间互斥锁
                        if (b)
                            Thread.currentThread().interrupt();
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs only when this attempt failed: the file is prepared again, an
                        // interrupt raised meanwhile is recorded in b, and stream and channel are
                        // closed and nulled so the next pass opens fresh ones. The loop repeats
                        // until a lock is obtained or an unchecked exception escapes.
                        if (lock == null) {
                            prepareFiles();
                            if (Thread.interrupted())
                                b = true;
                            try {
                                if (fileChannel != null)
                                    fileChannel.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            fileChannel = null;
                            try {
                                if (stream != null)
                                    stream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            stream = null;
                        }
                    }
                }
            }
        }

        public void unlock() {
            SenterLog.error(TAG, "CheckLocker release:");
            // Both checks require a matching lock() on the calling thread before unlock().
            if (!fileLock.isLocked())
                throw new IllegalStateException("此锁定对象未被锁定，却有线程要对其进行释放");
            if (!fileLock.isHeldByCurrentThread())
                throw new IllegalStateException("当前线程未获取到此锁定对象，却要对其进行释放");

            // The file lock is released only at the outermost hold (count 1) and retried until it
            // reports invalid; the ReentrantLock is unlocked last, so no other thread of this
            // process enters while the file lock is still held.
            if (!(fileLock.getHoldCount() > 1))
                if (lock != null) {
                    while (lock.isValid())
                        try {
                            lock.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    lock = null;
                }
            fileLock.unlock();
        }
    }

    /**
     * Each constant is a sysfs node at dir plus name; setValue writes "1" or "0" and isEnabled is
     * true only when the text read equals "1". Methods synchronize on the constant, so reads and
     * writes of one pin from this process do not interleave, and the PowerFunction constructor
     * parameters follow this declaration order.
     */
    private enum GpioPin implements ToggleCallback {
        _3V3_EN("/sys/senter_ctrl/", "3v3_en"),
        _5IN1_GPIO("/sys/senter_ctrl/", "5in1_gpio"),
        _5IN_BAT_EN("/sys/senter_ctrl/", "5in_bat_en"),
        BACK_5V_EN("/sys/senter_ctrl/", "back_5v_en"),
        BACK_GPIO1("/sys/senter_ctrl/", "back_gpio1"),
        BACK_GPIO2("/sys/senter_ctrl/", "back_gpio2"),
        BAT_BACK_EN("/sys/senter_ctrl/", "bat_back_en"),
        DEMO_OTG_EN("/sys/senter_ctrl/", "demo_otg_en"),
        GPIO_REDLIGHT("/sys/senter_ctrl/", "gpio_redlight"),
        LAN1_3V3_EN("/sys/senter_ctrl/", "lan1_3v3_en"),
        LAN1_SW("/sys/senter_ctrl/", "lan1_sw"),
        OPT_EN("/sys/senter_ctrl/", "opt_en"),
        SCAN_EN("/sys/senter_ctrl/", "scan_en"),
        UART4_3V3_EN("/sys/senter_ctrl/", "uart4_3v3_en"),
        USB_SEL("/sys/senter_ctrl/", "usb_sel"),
        USB_SS_EN("/sys/senter_ctrl/", "usb_ss_en"),
        USW_PD("/sys/senter_ctrl/", "usw_pd"),
        USW_SEL("/sys/senter_ctrl/", "usw_sel"),
        WIFI_PWR_EN("/sys/senter_ctrl/", "wifi_pwr_en"),;
        private final String identificationByName;
        private final String gpioNodeName;

        private GpioPin(final String aDir, final String aGpioNodeName) {
            this.identificationByName = aDir + aGpioNodeName;
            this.gpioNodeName = aGpioNodeName;
        }

        @Override
        public synchronized String getPath() {
            return identificationByName;
        }

        @Override
        public synchronized void setValue(boolean b) {
            BusyBox.writeFile(b ? "1" : "0", this.getPath());
        }

        @Override
        public synchronized Boolean isEnabled() {
            String v = BusyBox.readFile(this.getPath());
            return "1".equalsIgnoreCase(v);
        }
    }

    /**
     * ON pins are raised by takeEffectOn and lowered by switchOffOwnPins, IGNORE pins are never
     * written, and OFF pins are lowered by takeEffectOn. Read by position: Pon lists OPT_EN and
     * UART4_3V3_EN, RedLight lists GPIO_REDLIGHT, and Barcode lists _3V3_EN, BACK_GPIO2 and
     * SCAN_EN.
     */
    private enum PowerFunction {
        // 各引脚按 GpioPin 的顺序列出功能开启时的目标状态
        Pon(DeviceFunction.Pon, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, "Pon"),
        RedLight(DeviceFunction.RedLight, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, "RedLight"),
        /**
         * The final argument names the SocketMutex, so Barcode's mutex is
         * "FunctionPowerStatementFlag.Scan".
         */
        Barcode(DeviceFunction.Barcode, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.ON, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, SwitchMode.IGNORE, "Scan");

        private final DeviceFunction statementedFunction;
        private final Map<GpioPin, ToggleCallback.SwitchMode> pinsStates = new HashMap<GpioPin, ToggleCallback.SwitchMode>();
        private final SocketMutex protectionMutex;

        private PowerFunction(final DeviceFunction aStatementedFunction, ToggleCallback.SwitchMode state3V3En, ToggleCallback.SwitchMode state5in1Gpio, ToggleCallback.SwitchMode state5inBatEn, ToggleCallback.SwitchMode stateBack5vEn, ToggleCallback.SwitchMode stateBackGpio1, ToggleCallback.SwitchMode stateBackGpio2, ToggleCallback.SwitchMode stateBatBackEn, ToggleCallback.SwitchMode stateDemoOtgEn, ToggleCallback.SwitchMode stateGpioRedlight, ToggleCallback.SwitchMode stateLan13v3En, ToggleCallback.SwitchMode stateLanSw, ToggleCallback.SwitchMode stateOptEn, ToggleCallback.SwitchMode stateScanEn, ToggleCallback.SwitchMode stateUart43v3En, ToggleCallback.SwitchMode stateUsbSel, ToggleCallback.SwitchMode stateUsbSsEn, ToggleCallback.SwitchMode stateUswPd, ToggleCallback.SwitchMode stateUswSel, ToggleCallback.SwitchMode stateWifiPwrEn, final String aLockName) {
            this.statementedFunction = aStatementedFunction;
            pinsStates.put(GpioPin._3V3_EN, state3V3En);
            pinsStates.put(GpioPin._5IN1_GPIO, state5in1Gpio);
            pinsStates.put(GpioPin._5IN_BAT_EN, state5inBatEn);
            pinsStates.put(GpioPin.BACK_5V_EN, stateBack5vEn);
            pinsStates.put(GpioPin.BACK_GPIO1, stateBackGpio1);
            pinsStates.put(GpioPin.BACK_GPIO2, stateBackGpio2);
            pinsStates.put(GpioPin.BAT_BACK_EN, stateBatBackEn);
            pinsStates.put(GpioPin.DEMO_OTG_EN, stateDemoOtgEn);
            pinsStates.put(GpioPin.GPIO_REDLIGHT, stateGpioRedlight);
            pinsStates.put(GpioPin.LAN1_3V3_EN, stateLan13v3En);
            pinsStates.put(GpioPin.LAN1_SW, stateLanSw);
            pinsStates.put(GpioPin.OPT_EN, stateOptEn);
            pinsStates.put(GpioPin.SCAN_EN, stateScanEn);
            pinsStates.put(GpioPin.UART4_3V3_EN, stateUart43v3En);
            pinsStates.put(GpioPin.USB_SEL, stateUsbSel);
            pinsStates.put(GpioPin.USB_SS_EN, stateUsbSsEn);
            pinsStates.put(GpioPin.USW_PD, stateUswPd);
            pinsStates.put(GpioPin.USW_SEL, stateUswSel);
            pinsStates.put(GpioPin.WIFI_PWR_EN, stateWifiPwrEn);
            this.protectionMutex = new SocketMutex("FunctionPowerStatementFlag." + aLockName);
            // Fails class initialisation if any GpioPin lacks an entry, for example when a pin
            // constant is added without a matching parameter and put.
            if (pinsStates.size() != GpioPin.values().length) {
                throw new IllegalArgumentException();
            }
        }

        /**
         * Returns the functions whose current holding blocks aFP: only relations marked false
         * count, and a function held in this process reports no collisions, so obtaining it again
         * is allowed. RedLight queried while Pon is held elsewhere is unaffected because
         * RedLight–Pon is true, but RedLight held by another process gives {RedLight}.
         */
        public static Set<PowerFunction> getCollisions(PowerFunction aFP) {
            Set<PowerFunction> collisionsSet = new HashSet<PowerFunction>();
            try {
                locker.lock();
                if (aFP.isLockedHere())
                    return Collections.unmodifiableSet(new HashSet<PowerFunction>());
                // Functions with an empty relation row, such as Barcode, never collide.
                Map<PowerFunction, Boolean> aFPRelation = new HashMap<PowerFunction, Boolean>(PowerFunctionRelation.getRelations().get(aFP));
                for (PowerFunction relationPF : aFPRelation.keySet()) {
                    Boolean b = aFPRelation.get(relationPF);
                    if (b != null && !b) {
                        // The self-entry, false for Pon and RedLight, counts as a collision only
                        // when the function is held but not by this process.
                        if (relationPF == aFP && relationPF.isLockedHere())
                            continue;
                        if (relationPF.isLocked()) {
                            collisionsSet.add(relationPF);
                        }
                    }
                }
            } finally {
                locker.unlock();
            }
            return Collections.unmodifiableSet(collisionsSet);
        }

        /**
         * Collects each function held by any process, per isLocked; switchOffOwnPins uses it to
         * find pins another function still lists.
         */
        private static Set<PowerFunction> getActiveFunctions() {
            Set<PowerFunction> activeFunctions = new HashSet<PowerFunction>();
            for (PowerFunction aPowerFunction : values()) {
                if (aPowerFunction.isLocked()) {
                    activeFunctions.add(aPowerFunction);
                }
            }
            return Collections.unmodifiableSet(activeFunctions);
        }

        /**
         * Held by any process, as reported by protectionMutex.isLocked(); isLockedHere instead
         * asks hasSocket(), meaning held by this process.
         */
        public boolean isLocked() {
            try {
                locker.lock();
                return protectionMutex.isLocked();
            } finally {
                locker.unlock();
            }
        }

        synchronized public boolean isLockedElsewhere() {
            {
                try {
                    locker.lock();
                    return protectionMutex.tryLock();
                } finally {
                    locker.unlock();
                }
            }
        }

        public boolean isLockedHere() {
            {
                try {
                    locker.lock();
                    return protectionMutex.hasSocket();
                } finally {
                    locker.unlock();
                }
            }
        }

        synchronized public boolean obtain() {
            try {
                locker.lock();
                {

                    // 获取aPowserStatementd PowserStatement前，先做如下判断：如果此PowserStatement已经获取过，则直接返回true.
                    // 若果没有被获取过  则判断将要占用的PowserStatement是否与占用的有冲突，有冲突则获取失败，返回false
                    // 若果没有冲突或冲突的功能暂未被占用，则弹出占用此功能对应的占用位置。
                    // ！！注意，此方法并未实际操作电源变化。
                    {// block
                        // getCollisions returns empty when this process already holds the
                        // function, so a repeated obtain here reaches the hasSocket branch and
                        // returns true.
                        Set<PowerFunction> aCollisions = getCollisions(this);
                        if (aCollisions.size() > 0) {
                            StringBuilder sb = new StringBuilder();
                            for (PowerFunction aPowerFunction : aCollisions) {
                                sb.append(" ").append(aPowerFunction.name());
                            }
                            SenterLog.info(TAG, "obtain:" + statementedFunction.name() + " failed with collision :" + sb);
                            return false;
                        }
                    }

                    if (protectionMutex.hasSocket()) {
                        SenterLog.info(TAG, "obtain:" + statementedFunction.name() + " is locked here");
                        return true;
                    } else {
                        SenterLog.error(TAG, "obtain:" + statementedFunction.name() + " is not locked here");
                        // lockSocket's result is returned as is; false leaves the function not
                        // held here.
                        boolean re = protectionMutex.lockSocket();
                        SenterLog.info(TAG, "obtain:" + statementedFunction.name() + " reLock success? " + re);
                        return re;
                    }
                }

            } finally {
                locker.unlock();
            }
        }

        synchronized public void release() {
            try {
                locker.lock();
                // Unlock is skipped when hasSocket() is false, as when the function was never
                // obtained here.
                if (protectionMutex.hasSocket())
                    protectionMutex.unlock();
            } finally {
                locker.unlock();
            }
        }

        synchronized public void takeEffectOff() {
            try {
                locker.lock();
                SenterLog.info(TAG, "takeEffectOff:" + statementedFunction.name());
                // Pins are lowered before release because switchOffOwnPins does nothing once the
                // function is no longer held here.
                switchOffOwnPins();
                release();
            } finally {
                locker.unlock();
            }
        }

        synchronized public void switchOffOwnPins() {
            try {
                locker.lock();
                // Not holding the function leaves every pin untouched; the exception is only
                // printed, not thrown.
                if (!isLockedHere()) {
                    new IllegalStateException("function is not obtained here").printStackTrace();
                    return;
                }

                // A pin stays high if any other active function also lists it as ON. Turning Pon
                // off while RedLight is active still lowers OPT_EN and UART4_3V3_EN, since
                // RedLight lists only GPIO_REDLIGHT.
                Set<PowerFunction> functionsWithOutSelf = new HashSet<PowerFunction>(getActiveFunctions());
                functionsWithOutSelf.remove(this);

                // 仅关闭其他已开启功能未使用的引脚
                boolean collisionAny;
                for (GpioPin aGpioPin : GpioPin.values()) {
                    if (pinsStates.get(aGpioPin) == SwitchMode.ON) {
                        collisionAny = false;
                        for (PowerFunction aF : functionsWithOutSelf) {
                            if (aF.pinsStates.get(aGpioPin) == SwitchMode.ON) {
                                collisionAny = true;
                                break;
                            }
                        }
                        if (!collisionAny) {
                            aGpioPin.setValue(false);
                        }
                    }
                }

            } finally {
                locker.unlock();
            }
        }

        synchronized public void takeEffectOn() {
            try {
                locker.lock();
                SenterLog.info(TAG, "takeEffectOn:" + statementedFunction.name());
                // The function must be held before any pin is written; when it is neither held
                // here nor obtainable, IllegalStateException is thrown and no pin changes. IGNORE
                // entries are skipped, so pins of other functions keep their state.
                if (isLockedHere() || obtain()) {
                    for (GpioPin aGpioPin : GpioPin.values()) {
                        SwitchMode aTargetMode = pinsStates.get(aGpioPin);
                        if (aTargetMode == SwitchMode.ON) {// 开
                            aGpioPin.setValue(true);
                        } else if (aTargetMode == SwitchMode.OFF) {// 关
                            aGpioPin.setValue(false);
                        }
                    }
                } else {
                    throw new IllegalStateException();
                }

            } finally {
                locker.unlock();
            }
        }

        /**
         * Each constant gives one function's relation flags against the columns in pinFunctions
         * order (Pon, RedLight), and the static block mirrors every flag in both directions.
         */
        private enum PowerFunctionRelation {
            P5(PowerFunction.RedLight, 8, 0),
            P6(PowerFunction.Pon, 0, 1),;

            public static final Map<PowerFunction, Map<PowerFunction, Boolean>> info;

            static {
                Map<PowerFunction, Map<PowerFunction, Boolean>> tp = new HashMap<PowerFunction, Map<PowerFunction, Boolean>>();
                PowerFunction[] pinFunctions = new PowerFunction[]{Pon, RedLight};
                for (PowerFunction aPF : PowerFunction.values())
                    tp.put(aPF, new HashMap<PowerFunction, Boolean>());

                for (PowerFunctionRelation aPFR : PowerFunctionRelation.values()) {//遍历关联信息，填充关系
                    PowerFunction aPF = aPFR.functionPowerStatement;
                    int[] flags = aPFR.fs;
                    // P6(Pon, 0, 1) sets Pon–Pon to false and Pon–RedLight plus RedLight–Pon to
                    // true; P5(RedLight, 8, 0) skips the Pon column and sets RedLight–RedLight to
                    // false; Barcode keeps an empty row. Later constants overwrite earlier ones
                    // for the same pair, a flag other than 0, 1 or 8 fails class initialisation,
                    // and more flags than columns overflow pinFunctions.
                    for (int i = 0; i < flags.length; i++) {
                        PowerFunction aPF2 = pinFunctions[i];
                        Boolean relation = null;
                        if (flags[i] == 0) relation = false;
                        else if (flags[i] == 1) relation = true;
                        else if (flags[i] == 8) continue;// pass
                        else throw new IllegalArgumentException();
                        tp.get(aPF).put(aPF2, relation);
                        tp.get(aPF2).put(aPF, relation);
                    }
                }

                // Rows and the outer map are wrapped unmodifiable, so callers of getRelations must
                // copy before changing a row, as getCollisions does.
                for (PowerFunction aPF : PowerFunction.values())//关系信息unmodifiable
                    tp.put(aPF, Collections.unmodifiableMap(tp.get(aPF)));

                //信息unmodifiable
                info = Collections.unmodifiableMap(tp);
            }

            private final PowerFunction functionPowerStatement;// 此关系所描述的电源功能
            private final int[] fs;// 与 Pon、RedLight 的关系：0 冲突，1 兼容，8 不设定

            private PowerFunctionRelation(final PowerFunction asSelfInfoForFunction, final int... asRelationInfoForAutoSetInfo) {
                this.functionPowerStatement = asSelfInfoForFunction;
                this.fs = asRelationInfoForAutoSetInfo;
            }

            synchronized public static Map<PowerFunction, Map<PowerFunction, Boolean>> getRelations() {
                return info;
            }
        }
    }
}
