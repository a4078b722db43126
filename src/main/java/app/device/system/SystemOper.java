/*
 * Gives app code one entry point to device hardware and network control. The first getInstance
 * call reads system properties to work out the product model and builds the single SystemOper,
 * whose constructor picks a model-specific PlatformControl driver. Most public methods then
 * forward to that shared driver, some only after checking it is non-null. The two traffic readers
 * and the eth0 route and bring-up calls run busybox commands or read /proc directly instead. The
 * nested enums describe models, device functions, ONU pin modes and dial states, and ScannerDevice
 * is the abstract shape of the barcode scanner handle the driver returns.
 */
package app.device.system;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvivan.support.openapi.StNetMnger;
import com.ralvivan.support.util.BusyBox;
import com.ralvivan.support.util.CommandRunner;
import com.ralvivan.support.util.ConsoleLog;
import com.ralvivan.support.util.SenterLog;
import com.ralvivan.support.util.SystemPropertyUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 系统操作类
 */
public class SystemOper {

    /**
     * Tag for the network card start and stop log entries.
     */
    public static final String TAG = "SystemOper";

    /**
     * Set once by detectInstance and never reset in this class.
     */
    private static SystemOper instance;

    /**
     * 定义产品型号
     */
    private ProductModel productModel = null;

    /**
     * Static, but written only by the constructor, which runs once because detectInstance caches
     * the instance; every ProductModel value has a case below, so the null default is reached only
     * if a value is added without one.
     */
    private static PlatformControl driver;

    /**
     * Private, so only detectInstance builds it; ST306B and ST307 share one driver class, as do
     * ST327V3 and ST327V4.
     */
    private SystemOper(ProductModel productModel) {
        this.productModel = productModel;

        switch (productModel) {
            case ST306B:
            case ST307:
                driver = new SystemCtl7627();
                break;
            case ST317:
                driver = new SystemCtlMSM8625();
                break;
            case ST327:
                driver = new Msm8916SystemCtl();
                break;
            case ST327A:
                driver = new SystemController();
                break;
            case ST327V2:
                driver = new PowerControl();
                break;
            case ST327V3:
                driver = new PowerControl2();
                break;
            case ST327V4:
                driver = new PowerControl2();
                break;
            case ST327V5:
                driver = new PowerControl3();
                break;
            case ST327V6:
                driver = new PowerControl4();
                break;
            default:
                driver = null;
                break;
        }
    }

    /**
     * 获取当前系统实例
     *
     * @return SystemOper
     */
    public synchronized static SystemOper getInstance() {
        SystemOper ins = detectInstance();
        if (ins != null) {
            return ins;
        } else {
            // Callers get an unchecked RuntimeException rather than null; nothing is cached on
            // failure, so a later call reads the properties again and throws again unless they
            // change.
            throw new RuntimeException(
                    "Unable to detect the current product model,please contact company for updating the SDK");
        }
    }


    /**
     * 检测当前实例
     *
     * @return SystemOper
     */
    private synchronized static SystemOper detectInstance() {
        if (instance == null) {
            ProductModel productModel = null;
            // A non-empty pt.label takes priority; ro.product.name is consulted only when the
            // label is absent or empty.
            final String senterLabel = SystemPropertyUtil.getSysProp("pt.label");
            if (TextUtils.isEmpty(senterLabel)) {
                final String product = SystemPropertyUtil.getSysProp("ro.product.name");
                // A missing product name becomes an empty string, which matches none of the tests
                // below and leaves the model null.
                String tempString = (null == product) ? "" : product.toUpperCase(Locale.ENGLISH);

                // ST306B and ST307 must match at the start of the name, while the later tests
                // accept the code anywhere, so "ST309_X" gives ST317.
                if (tempString.startsWith("ST306B".toUpperCase(Locale.ENGLISH))) {
                    productModel = ProductModel.ST306B;
                } else if (tempString.startsWith("ST307".toUpperCase(Locale.ENGLISH))) {
                    productModel = ProductModel.ST307;
                } else if (tempString.contains("ST308") || tempString.contains("ST309")
                        || tempString.contains("ST317")) {
                    productModel = ProductModel.ST317;
                } else if (tempString.contains("PDA_") ? isVendorBrand()
                        : tempString.contains("ST327")) {
                    // Reached when a name containing "PDA_" has a brand containing the vendor
                    // string, or when a name without "PDA_" contains "ST327"; a "PDA_" name is
                    // never matched on "ST327" itself.
                    productModel = ProductModel.ST327;
                }
            } else {
                // The label is trimmed and upper-cased, so " st-p006 " matches ST327V2; the first
                // contains test that hits wins, and ST-3 and ST-4 are checked before the ST-P
                // codes.
                final String tempString = senterLabel.trim().toUpperCase(Locale.ENGLISH);
                if (tempString.contains("ST-3")) {
                    productModel = ProductModel.ST317;
                }
                else if (tempString.contains("ST-4")) productModel = ProductModel.ST327;
                else if (tempString.contains("ST-P005")) productModel = ProductModel.ST327A;
                else if (tempString.contains("ST-P006")) productModel = ProductModel.ST327V2;
                else if (tempString.contains("ST-P007")) productModel = ProductModel.ST327V3;
                else if (tempString.contains("ST-P008")) productModel = ProductModel.ST327V4;
                else if (tempString.contains("ST-P009")) productModel = ProductModel.ST327V5;
                else if (tempString.contains("ST-P010")) productModel = ProductModel.ST327V6;
            }
            // Unknown models are logged and not stored; a match is kept in the static field so
            // later calls skip detection.
            if (productModel == null) {
                reportUnknownModel();
                return null;
            } else {
                return (instance = new SystemOper(productModel));
            }
        } else {
            return instance;
        }
    }

    /**
     * 判断是否是厂商品牌
     *
     * @return boolean
     */
    private static boolean isVendorBrand() {
        final String brand =
                SystemPropertyUtil.getSysProp("ro.product.brand").trim().toUpperCase(Locale.ENGLISH);
        // Case-insensitive substring match, since both the trimmed brand and the constant are
        // upper-cased.
        return brand.contains("Acme".toUpperCase(Locale.ENGLISH));
    }

    /**
     * 报告一个未知的型号
     */
    private static void reportUnknownModel() {
        // Only logs; getInstance is what turns the unknown model into an exception.
        ConsoleLog.info("SDK", "无法检测到当前运行的产品型号，请联系公司更新SDK");
        ConsoleLog.info("SDK", "Unable to detect the current product model,please contact company for updating the SDK");
    }

    public void gpioCpu2Off() {
        // Like most unguarded methods here, this goes to the driver directly and would throw
        // NullPointerException if no driver were set.
        driver.gpioCpu2Off();
    }

    public void gpioCpu2On() {
        driver.gpioCpu2On();
    }

    public boolean isUnsupported() {
        // Returns false rather than throwing when there is no driver.
        return null != driver && driver.isUnsupported();
    }


    public boolean isActive() {
        return driver.isNeedDealWithScreenAction();
    }

    public boolean isEnabled() {
        // Reports the same driver flag that gates setPinMode.
        return null != driver && driver.getPrivateStoargeAreaN();
    }

    public boolean isTelephoneMicNeedPowerOn() {
        return driver.isTelephoneMicNeedPowerOn();
    }

    public void lookforOff() {
        if (driver != null) {
            driver.lookforOff();
        }
    }


    public void lookforOn() {
        if (driver != null) {
            driver.lookforOn();
        }
    }

    public void modemPowerOff() {
        driver.modemPowerOff();
    }

    public void modemPowerOn() {
        driver.modemPowerOn();
    }

    public void close() {
        driver.ponPowerOff();

    }

    public String ponSerialPortPath() {
        return driver.ponSerialPortPath();
    }

    public void redLightOff() {
        if (driver != null) {
            driver.redLightOff();
        }
    }

    public void redLightOn() {
        if (driver != null) {
            driver.redLightOn();
        }
    }

    public void startDhcp() {
        driver.startDhcp();
    }


    /**
     * 启动网卡
     */
    public void startNetcard() {
        SenterLog.error(TAG, "startNetcard");
        driver.startNetcard();
    }

    public void startPPPoEDial() {
        driver.startPPPoEDial();
    }

    /**
     * 停止网卡
     */
    public void stopNetcard() {
        SenterLog.error(TAG, "stopNetcard");
        driver.stopNetcard();
    }

    public void stopPPPoEDial() {
        driver.stopPPPoEDial();
    }

    public int telephoneBaudRate() {
        return driver.telephoneBaudRate();
    }

    public void telephoneOff() {
        if (driver != null) {
            driver.telephoneOff();
        }
    }

    public void telephoneOn0() {
        if (driver != null) {
            driver.telephoneOn0();
        }
    }

    public void telephoneOn1() {
        if (driver != null) {
            driver.telephoneOn1();
        }
    }

    public String telephoneSerialPortPath() {
        return driver.telephoneSerialPortPath();
    }

    public Set<SystemOper.DeviceFunction> checkCurrentFunctionsCollisionWith(
            SystemOper.DeviceFunction type) {
        return driver.checkCurrentFunctionsCollisionWith(type);
    }

    public void cableTesterOff() {
        if (driver != null) {
            driver.cableTesterOff();
        }
    }


    public void ponPowerOn(long interval) {
        // Powers on first, then blocks the calling thread for interval milliseconds;
        // SystemClock.sleep keeps waiting through interrupts, so a long interval stalls the caller
        // for its full length.
        driver.ponPowerOn();
        SystemClock.sleep(interval);
    }


    public void netcardPicState(Context context, boolean state) {
        driver.netcardPicState(context, state);
    }

    public void setPinMode(OnuPinMode mode) {
        // The ONU is switched off with the given pin mode only when
        // driver.getPrivateStoargeAreaN() is true; otherwise the call does nothing.
        if (driver != null && driver.getPrivateStoargeAreaN()) {
            driver.onuPowerOffWith(mode);
        }
    }


    public void setPPPoEParams(String key, String value) {
        driver.setPPPoEParams(key, value);
    }

    public void tdrPower(boolean state) {
        driver.tdrPower(state);
    }


    public boolean probe(Context ctx) {
        // probe, isPresent and isInstalled each return false without a driver and otherwise ask a
        // different driver query with the given context.
        return driver != null && driver.getPrivateStoargeAreaC(ctx);
    }

    /**
     * 获取接口流量
     *
     * @param name 网络节点
     */
    public long[] getInterfaceTraffic(StNetMnger.NetworkNode name) {

        // The node's enum name is used as the interface name in the shell commands, so a null node
        // is rejected before any command runs.
        if (name == null) {
            throw new IllegalArgumentException("node can't be null");
        }
        String face = name.name();
        CommandRunner.setRoot(false);
        // Both pipelines take the ifconfig line containing "RX bytes"; field 2 is the receive
        // counter and field 6 the transmit counter, and tr deletes the characters b, y, t, e, s
        // and colon, so "RX bytes:1234 (1.2 KiB)  TX bytes:5678 (5.5 KiB)" yields "1234" and
        // "5678".
        String[] clearInfoCommand = new String[]{"busybox ifconfig -a " + face
                + "|busybox grep 'RX bytes'|busybox awk '{print $2}'|busybox tr -d 'bytes:'",
                "busybox ifconfig -a " + face
                        + "|busybox grep 'RX bytes'|busybox awk '{print $6}'|busybox tr -d 'bytes:'"};
        List<String> rxlist = CommandRunner.run(clearInfoCommand[0]);
        List<String> txlist = CommandRunner.run(clearInfoCommand[1]);
        CommandRunner.release();
        // Missing or empty output from either command is reported as null, the same as not
        // connected.
        if (rxlist == null || txlist == null || rxlist.size() == 0 || txlist.size() == 0) {
            return null;
        }
        String rx = rxlist.get(0).trim();
        String tx = txlist.get(0).trim();
        // Any output containing "error" is treated as not connected.
        if (rx.contains("error") || tx.contains("error")) {
            SenterLog.error("网络检测", "检测到PPPOE 未 连接");
            return null;
        }
        try {
            // A value that is not a plain decimal number reaches the catch and also yields null.
            long[] result = new long[]{Long.valueOf(rx), Long.valueOf(tx)};
            SenterLog.error("网络检测", "检测到PPPOE 已 连接");
            return result;
        } catch (NumberFormatException e) {
            SenterLog.error("网络检测", "检测到PPPOE 未 连接");
            return null;
        }
    }

    /**
     * @param username 用户名
     * @param password 密码
     */
    public int startPPPoEDialWith(String username, String password) {
        return driver.startPPPoEDialWith(username, password);
    }

    public void onuPowerOn() {
        if (driver != null) {
            driver.onuPowerOn();
        }
    }

    public void pppoePicState(Context context, boolean state) {
        driver.pppoePicState(context, state);
    }

    public void onuPowerOnWith(OnuPinMode pinMode) {
        if (driver != null) {
            driver.onuPowerOnWith(pinMode);
        }
    }

    public boolean isPresent(Context ctx) {
        return driver != null && driver.getPrivateStoargeArea(ctx);
    }

    public boolean isInstalled(Context ctx) {
        return driver != null && driver.getPrivateStoargeAreaD(ctx);
    }

    public void cableTesterOn() {
        if (driver != null) {
            driver.cableTesterOn();
        }
    }

    public void onuPowerOff() {
        if (driver != null) {
            driver.onuPowerOff();
        }
    }

    public String cableTesterSerialPortPath() {
        return driver.cableTesterSerialPortPath();
    }

    public boolean checkEth0Powered() {
        return driver.checkEth0Powered();
    }

    public int checkPPPoEState() {
        return driver.checkPPPoEState();
    }

    public void deleteEth0DefaultRoute() {
        // Goes straight to BusyBox, so it behaves the same on every model and even without a
        // driver.
        BusyBox.Route.deleteDefaultRoute("eth0");
    }

    public void dmmPowerOff() {
        if (driver != null) {
            driver.dmmPowerOff();
        }
    }

    public void dmmPowerOn() {
        if (driver != null) {
            driver.dmmPowerOn();
        }
    }

    public void stopDhcpService() {
        driver.stopDhcpService();
    }

    /**
     * Runs before a static address is set, on every model.
     */
    public void resetNetwork() {
        driver.clearState();
    }

    public int duplexPonBaudRate() {
        return driver.duplexPonBaudRate();
    }

    public void duplexPonPowerOff() {
        driver.duplexPonPowerOff();
    }

    public void duplexPonPowerOn() {
        driver.duplexPonPowerOn();
    }

    public String duplexPonSerialPortPath() {
        return driver.duplexPonSerialPortPath();
    }

    public void bringUpEth0() {
        // Like deleteEth0DefaultRoute, this bypasses the driver.
        BusyBox.Ifconfig.Eth0.bringUp();
    }

    public void fsmPowerOff() {
        if (driver != null) {
            driver.fsmPowerOff();
        }
    }

    public void fsmPowerOn() {
        if (driver != null) {
            driver.fsmPowerOn();
        }
    }

    public ScannerDevice getBarcodeScannerHandle() {
        return driver.getBarcodeScannerHandle();
    }

    public File getConfigFile() {
        if (driver == null) {
            // Thrown only when no driver was chosen; the file itself comes from the driver.
            throw new IllegalStateException();
        }
        return driver.getStorageFile();
    }

    /**
     * 获取ppp流量
     */
    public long[] getPppTraffic() {
        CommandRunner.setRoot(false);
        // Each interface line in /proc/net/dev has eight receive columns before the transmit
        // columns.
        String[] contents = BusyBox.readFileLines("/proc/net/dev");
        CommandRunner.release();
        if (contents.length == 0) return null;
        for (String line : contents) {
            if (line.contains("ppp")) {
                // Only the first line containing "ppp" counts; after the colon the runs of spaces
                // are squeezed to one, so "ppp0: 1500 20 0 0 0 0 0 0 900 15 ..." gives r[0]=1500
                // received bytes and r[8]=900 transmitted bytes.
                line = line.split(":")[1].trim().replaceAll("\\s+", " ");
                String[] r = line.split(" ");
                SenterLog.error("网络检测", "检测到PPPOE 已 连接");
                return new long[]{Long.valueOf(r[0]), Long.valueOf(r[8])};
            }
        }
        // No ppp line at all means no PPPoE link, reported as null.
        SenterLog.error("网络检测", "检测到PPPOE 未 连接");
        return null;
    }

    public int getPPPoEError() {
        return driver.getPPPoEError();
    }

    /**
     * 获取拨号状态
     *
     * @return DialState
     */
    public DialState getDialState() {
        // Driver codes 1, 2 and 3 map to DialSuc, Dialing and NoDial; any other code yields null,
        // so callers must handle a null state.
        return DialState.fromCode(driver.checkPPPoEState());
    }


    public final String[] getPppoeUserNameAndPassword() {
        return driver.getPppoeUserNameAndPassword();
    }

    /**
     * Get the device model number.
     *
     * @return ProductModel
     */
    public ProductModel getProductModel() {
        // The model chosen during detection; it never changes after construction.
        return this.productModel;
    }


    /**
     * Each value needs a matching case in the constructor, or the driver stays null for that
     * model.
     */
    public enum ProductModel {
        ST306B,
        ST307,
        ST317,
        ST327,
        ST327A,
        ST327V2,
        ST327V3,
        ST327V4,
        ST327V5,
        ST327V6
    }

    /**
     * Values appear in the sets returned by checkCurrentFunctionsCollisionWith and
     * ScannerDevice.obtainFunctions.
     */
    public enum DeviceFunction {
        Route,
        Fsm,
        Dmm,
        Pon,
        Lookfor,
        RedLight,
        Xdsl,
        Onu,
        Onu2Pin,
        Telephone,
        CableTester,
        Barcode,
        Tdr,
        DuplexPon
    }

    public enum OnuPinMode {
        ONU2Pin,
        ONU3Pin
    }

    public enum DialState {
        /**
         * Each id is a code that getDialState passes from checkPPPoEState to fromCode, which maps
         * it back to the constant.
         */
        NoDial(3), Dialing(2), DialSuc(1);
        private final int id;

        DialState(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        /**
         * Package-private; returns null for codes other than 1, 2 or 3.
         */
        static DialState fromCode(int key) {
            switch (key) {
                case 1:
                    return DialSuc;
                case 2:
                    return Dialing;
                case 3:
                    return NoDial;
            }
            return null;
        }
    }

    /**
     * Type of the handle returned by getBarcodeScannerHandle; the package-private constructor
     * means only classes in app.device.system can extend it.
     */
    public static abstract class ScannerDevice {

        ScannerDevice() {
        }

        public abstract boolean isLocked();

        public abstract ScanControl getScanControl();

        public abstract Set<DeviceFunction> obtainFunctions();

        public abstract void startScan();

        public abstract void stopScan();

        public abstract void release();

        public abstract int getBaudRate();

        public abstract String getSerialPortPath();

        public abstract void powerOn();

        public abstract void powerOff();

        /**
         * Setting a trigger mode and applying it are separate abstract calls, with isTriggerSet
         * reporting whether a mode has been set.
         */
        public static abstract class ScanControl {

            public abstract TriggerMode getTriggerMode();

            public abstract void setTriggerMode(TriggerMode mode);

            public abstract boolean isTriggerSet();

            public abstract void apply();

        }

        public enum TriggerMode {
            /**
             * Deprecated but still declared first, so the ordinals of the later modes depend on it
             * staying in place.
             */
            @Deprecated DefaultTriggerByPinXorU,
            TriggerByPin,
            MotorolaSE655,
            MotorolaSE955,
            HoneywellN3680,
            HoneywellN4313,
            NewLandEm3070,
            NewLandEm3096,
            MindeouE966,
            ZebraEm1350,
            HoneywellN6603,
            ZebraSe2100
        }

    }


}
