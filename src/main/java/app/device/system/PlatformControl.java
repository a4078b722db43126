/*
 * Declares the operations the app needs from each device platform: methods named for powering
 * units on and off, serial port paths and baud rates, PPPoE and DHCP control, icon broadcasts and
 * storage checks. The nested PlatformControlBase implements every method except the four duplex
 * PON ones. Most of its methods throw IllegalAccessError naming the call, so a platform class
 * overrides only what its hardware supports. Lifecycle and status methods get harmless defaults
 * instead: init, clearState and release do nothing, isUnsupported is false, and getStorageFile
 * returns a fixed path. Callers can therefore run these on any platform without checking first.
 */
package app.device.system;

import android.content.Context;

import java.io.File;
import java.util.Set;

/**
 * Declares per-platform hardware and network operations. PlatformControlBase gives no default for
 * duplexPonSerialPortPath, duplexPonBaudRate, duplexPonPowerOn or duplexPonPowerOff, so every
 * concrete platform must implement them.
 */
interface PlatformControl {
    /**
     * IllegalAccessError is an Error, not an Exception, so a caller's catch (Exception) block does
     * not stop these throws. A call to an operation the platform leaves at its default ends the
     * calling thread unless something catches Throwable or Error.
     */
    public static abstract class PlatformControlBase implements PlatformControl {
        @Override
        public void gpioCpu2On() {
            throw new IllegalAccessError("platform error: invalid call  gpioCpu2On");
        }

        @Override
        public void telephoneOn1() {
            throw new IllegalAccessError("platform error: invalid call  telephoneOn1");
        }

        @Override
        public void onuPowerOff() {
            throw new IllegalAccessError("platform error: invalid call  onuPowerOff");
        }

        @Override
        public void startDhcp() {
            // The message spells the name startDHCP, so a log search for the exact method name
            // startDhcp will not find it.
            throw new IllegalAccessError("platform error: invalid call  startDHCP");
        }

        @Override
        public String[] getPppoeUserNameAndPassword() {
            throw new IllegalAccessError("platform error: invalid call  getPppoeUserNameAndPassword");
        }

        @Override
        public void onuPowerOn() {
            throw new IllegalAccessError("platform error: invalid call  onuPowerOn");
        }

        @Override
        public File getStorageFile() {
            // Returns a fixed path instead of throwing, so callers get a non-null File even when
            // the platform does not override this.
            return new File("/noneFileInThisPath");
        }

        @Override
        public void lookforOn() {
            throw new IllegalAccessError("platform error: invalid call  lookforOn");
        }

        @Override
        public boolean checkEth0Powered() {
            throw new IllegalAccessError("platform error: invalid call  checkEth0Powered");
        }

        @Override
        public void startPPPoEDial() {
            throw new IllegalAccessError("platform error: invalid call  startPPPoEDial");
        }

        @Override
        public String ponSerialPortPath() {
            throw new IllegalAccessError("platform error: invalid call  ponSerialPortPath");
        }

        @Override
        public String cableTesterSerialPortPath() {
            throw new IllegalAccessError("platform error: invalid call  cableTesterSerialPortPath");
        }

        @Override
        public void telephoneOff() {
            throw new IllegalAccessError("platform error: invalid call  telephoneOff");
        }

        @Override
        public void redLightOn() {
            throw new IllegalAccessError("platform error: invalid call  redLightOn");
        }

        /**
         * Empty rather than throwing, so clearState can be called on every platform. The same
         * holds for release and init below.
         */
        @Override
        public void clearState() {
        }

        @Override
        public int getPPPoEError() {
            throw new IllegalAccessError("platform error: invalid call  getPPPoEError");
        }

        @Override
        public boolean isUnsupported() {
            // Defaults to false, so a platform counts as supported unless its class overrides
            // this.
            return false;
        }

        @Override
        public void release() {
        }

        @Override
        public void fsmPowerOff() {
            throw new IllegalAccessError("platform error: invalid call  fsmPowerOff");
        }

        @Override
        public void modemPowerOff() {
            throw new IllegalAccessError("platform error: invalid call  modemPowerOff");
        }

        @Override
        public Set<SystemOper.DeviceFunction> checkCurrentFunctionsCollisionWith(SystemOper.DeviceFunction aimFunctionToRun) {
            throw new IllegalAccessError("platform error: invalid call  checkCurrentFunctionsCollisionWith");
        }

        @Override
        public void stopPPPoEDial() {
            throw new IllegalAccessError("platform error: invalid call  stopPPPoEDial");
        }

        @Override
        public void init(Context context) {
        }

        @Override
        public void pppoePicState(Context context, boolean  state) {
            throw new IllegalAccessError("platform error: invalid call  pppoePicState");
        }

        @Override
        public void onuPowerOnWith(SystemOper.OnuPinMode mode) {
            // The message reads onuPowerOn, the same text as the no-argument method, so only the
            // stack trace shows which overload was called.
            throw new IllegalAccessError("platform error: invalid call  onuPowerOn");
        }

        @Override
        public void setPPPoEParams(String user,String password){
            throw new IllegalAccessError("platform error: invalid call  setPPPoEParams");
        }

        @Override
        public void tdrPower(boolean state){
            throw new IllegalAccessError("platform error: invalid call  tdrPower");
        }

        @Override
        public int startPPPoEDialWith(String account, String password){
            // The message names startPPPoEDial, so in logs this overload looks the same as the
            // no-argument dial method.
            throw new IllegalAccessError("platform error: invalid call  startPPPoEDial");
        }

        @Override
        public void netcardPicState(Context context, boolean  state){
            throw new IllegalAccessError("platform error: invalid call  netcardPicState");
        }

        @Override
        public void onuPowerOffWith(SystemOper.OnuPinMode mode) {
            // The message names onuPowerOff, the same as the no-argument method, so the stack
            // trace is needed to tell the two apart.
            throw new IllegalAccessError("platform error: invalid call  onuPowerOff");
        }
        @Override
        public boolean getPrivateStoargeArea(Context context){
            // The three other variants, with suffixes C, D and N, reuse this exact message text,
            // so the suffix shows only in the stack trace.
            throw new IllegalAccessError("platform error: invalid call  getPrivateStoargeArea");
        }
        @Override
        public boolean isTelephoneMicNeedPowerOn() {
            throw new IllegalAccessError("platform error: invalid call  isTelephoneMicNeedPowerOn");
        }

        @Override
        public boolean getPrivateStoargeAreaC(Context context){
            throw new IllegalAccessError("platform error: invalid call  getPrivateStoargeArea");
        }

        @Override
        public int telephoneBaudRate() {
            throw new IllegalAccessError("platform error: invalid call  telephoneBaudRate");
        }

        @Override
        public boolean getPrivateStoargeAreaD(Context context){
            throw new IllegalAccessError("platform error: invalid call  getPrivateStoargeArea");
        }

        @Override
        public void dmmPowerOn() {
            throw new IllegalAccessError("platform error: invalid call  dmmPowerOn");
        }

        @Override
        public void fsmPowerOn() {
            throw new IllegalAccessError("platform error: invalid call  fsmPowerOn");
        }

        @Override
        public void ponPowerOff() {
            throw new IllegalAccessError("platform error: invalid call  ponPowerOff");
        }

        @Override
        public void modemPowerOn() {
            throw new IllegalAccessError("platform error: invalid call  modemPowerOn");
        }

        @Override
        public void stopNetcard(){
            throw new IllegalAccessError("platform error: invalid call  stopNetcard");
        }

        @Override
        public void cableTesterOn() {
            throw new IllegalAccessError("platform error: invalid call  cableTesterOn");
        }

        @Override
        public void gpioCpu2Off() {
            throw new IllegalAccessError("platform error: invalid call  gpioCpu2Off");
        }

        @Override
        public void cableTesterOff() {
            throw new IllegalAccessError("platform error: invalid call  cableTesterOff");
        }

        @Override
        public boolean getPrivateStoargeAreaN(){
            throw new IllegalAccessError("platform error: invalid call  getPrivateStoargeArea");
        }

        @Override
        public void lookforOff() {
            throw new IllegalAccessError("platform error: invalid call  lookforOff");
        }

        @Override
        public void telephoneOn0() {
            throw new IllegalAccessError("platform error: invalid call  telephoneOn0");
        }

        @Override
        public void ponPowerOn() {
            throw new IllegalAccessError("platform error: invalid call  ponPowerOn");
        }

        @Override
        public String telephoneSerialPortPath() {
            throw new IllegalAccessError("platform error: invalid call  telephoneSerialPortPath");
        }

        @Override
        public void dmmPowerOff() {
            throw new IllegalAccessError("platform error: invalid call  dmmPowerOff");
        }

        @Override
        public SystemOper.ScannerDevice getBarcodeScannerHandle() {
            throw new IllegalAccessError("platform error: invalid call  getBarcodeScannerHandle");
        }

        @Override
        public void redLightOff() {
            throw new IllegalAccessError("platform error: invalid call  redLightOff");
        }

        @Override
        public int checkPPPoEState() {
            throw new IllegalAccessError("platform error: invalid call  checkPPPoEState");
        }

        @Override
        public void startNetcard(){
            throw new IllegalAccessError("platform error: invalid call  startNetcard");
        }

        @Override
        public void stopDhcpService() {
            throw new IllegalAccessError("platform error: invalid call  stopDhcpService");
        }

        @Override
        public boolean isNeedDealWithScreenAction() {
            throw new IllegalAccessError("platform error: invalid call  isNeedDealWithScreenAction");
        }
    }

    void cableTesterOff();

    void cableTesterOn();

    /**
     * Together with duplexPonBaudRate, duplexPonPowerOn and duplexPonPowerOff, this has no
     * default. A concrete class that leaves one out fails to compile instead of throwing at run
     * time.
     */
    String duplexPonSerialPortPath();

    void clearState();

    void dmmPowerOff();

    void dmmPowerOn();

    /**
     * Returns the running functions that conflict with the given one. PppoeControl's version
     * reports none.
     */
    Set<SystemOper.DeviceFunction> checkCurrentFunctionsCollisionWith(SystemOper.DeviceFunction deviceFunction);

    boolean checkEth0Powered();

    /**
     * PppoeControl derives its code from the ppp0 operstate file and the init.svc.pppd_aim_pppoe
     * property.
     */
    int checkPPPoEState();

    String cableTesterSerialPortPath();

    void fsmPowerOff();

    void fsmPowerOn();

    int duplexPonBaudRate();

    SystemOper.ScannerDevice getBarcodeScannerHandle();

    /**
     * PppoeControl returns the net.gprs.ppp-exit property as a number. It returns 0 when the
     * property is empty or not all digits.
     */
    int getPPPoEError();

    /**
     * The base default returns a fixed placeholder path rather than null.
     */
    File getStorageFile();

    boolean getPrivateStoargeAreaC(Context context);

    /**
     * PppoeControl returns a two-element array {user, password}. It returns null, not the empty
     * pair, when the stored line is not exactly four words in the form "user U password P".
     */
    String[] getPppoeUserNameAndPassword();

    boolean getPrivateStoargeArea(Context context);

    boolean getPrivateStoargeAreaD(Context context);

    boolean getPrivateStoargeAreaN();

    void gpioCpu2Off();

    void gpioCpu2On();

    void init(Context context);

    boolean isNeedDealWithScreenAction();

    boolean isTelephoneMicNeedPowerOn();

    /**
     * True tells the caller that the platform is unsupported. The base default is false.
     */
    boolean isUnsupported();

    void lookforOff();

    void lookforOn();

    void modemPowerOff();

    void modemPowerOn();

    void netcardPicState(Context context, boolean state);

    void onuPowerOff();

    void onuPowerOffWith(SystemOper.OnuPinMode mode);

    void onuPowerOn();

    void onuPowerOnWith(SystemOper.OnuPinMode mode);

    void pppoePicState(Context context, boolean state);

    void ponPowerOff();

    void ponPowerOn();

    /**
     * Serial port paths for the PON, telephone and cable tester units are separate methods. Each
     * throws by default until a platform supplies its path.
     */
    String ponSerialPortPath();

    void release();

    void redLightOff();

    void redLightOn();

    /**
     * PppoeControl writes these values into the same file that getPppoeUserNameAndPassword parses.
     * Values without spaces therefore read back unchanged.
     */
    void setPPPoEParams(String user, String password);

    void startDhcp();

    void startNetcard();

    void startPPPoEDial();

    /**
     * Returns an int where startPPPoEDial returns nothing. Neither class shown here implements it,
     * so the base throw applies.
     */
    int startPPPoEDialWith(String user, String password);

    void stopNetcard();

    void stopPPPoEDial();

    /**
     * PppoeControl answers 9600 unless a subclass overrides it.
     */
    int telephoneBaudRate();

    void telephoneOff();

    void telephoneOn0();

    void telephoneOn1();

    String telephoneSerialPortPath();

    void tdrPower(boolean power);

    void duplexPonPowerOn();

    void duplexPonPowerOff();

    /**
     * PppoeControl implements startDhcp but not this method, so its subclasses must override it or
     * any call throws.
     */
    void stopDhcpService();
}
