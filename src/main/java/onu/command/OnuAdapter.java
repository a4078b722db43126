/*
 * Implements the ONU configuration on top of BaseOnuConfig by sending console commands through an
 * OnuModuleManager. registerCommand stores the manager and adds one command item per operation.
 * After that, most methods call the matching BaseOnuConfig method, look up their item by an
 * OnuCommandType ordinal, invoke it with any arguments and cast the parsed result. Several
 * operations combine more than one command, for example the GPON serial number is read in three
 * parts and the TR-069 settings are written in two steps. The PON type held by the OnuState
 * singleton decides whether the EPON-only or GPON-only commands run.
 */
package onu.command;

import android.content.Context;
import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.LLIDReleated;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.OpticalPower;
import com.ralvivan.support.openapi.onu.bean.OtherStatistics;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import app.onu.acs.config.BaseOnuConfig;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import app.onu.config.PowerControllerFactory;
import onu.device.OnuState;

import java.io.IOException;
import java.util.ArrayList;

public final class OnuAdapter extends BaseOnuConfig {
    /**
     * Set only by registerCommand with a non-null manager, and every method that calls findItem on
     * it depends on that having happened first.
     */
    private OnuModuleManager device;

    public OnuAdapter(Context ctx, PowerControllerFactory.PowerController controller) {
        super(ctx, controller);
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        // A null manager leaves device unset and registers nothing.
        if (manager != null) {
            // Each command object adds its own item to this manager, keyed by an OnuCommandType
            // ordinal as SetLoidCommand shows; the adapter only keeps the manager so it can call
            // findItem and invoke.
            device = manager;
            // 添加命令配置
            new GetOpticalStateCommand().registerCommand(device);
            new GetOtherLinkStateCommand().registerCommand(device);
            new GetAuthStatusCommand().registerCommand(device);
            new GponAuthCommand().registerCommand(device);
            new GetOpticalPowerCommand().registerCommand(device);
            new GetPonMacStatsCommand().registerCommand(device);
            new WanStatsCommand().registerCommand(device);
            new GetItmsInfoCommand().registerCommand(device);
            new SetMacAddressCommand().registerCommand(device);
            new GetMacAddressCommand().registerCommand(device);
            new SetSnPrefixCommand().registerCommand(device);
            new GetSnPrefixCommand().registerCommand(device);
            new SetSnCommand().registerCommand(device);
            new GetSnCommand().registerCommand(device);
            new SetSnPwdCommand().registerCommand(device);
            new GetSnPwdCommand().registerCommand(device);
            new SetLoidCommand().registerCommand(device);
            new LoidPasswordCommand().registerCommand(device);
            new GetLoidAuthStateCommand().registerCommand(device);
            new GetTr069OuiSnCommand().registerCommand(device);
            new GetTr069RequestInfoCommand().registerCommand(device);
            new GetTr069AcsInfoCommand().registerCommand(device);
            new GetDeviceInfoCommand().registerCommand(device);
            new GetTr069StatusCommand().registerCommand(device);
            new GetWanIndexListCommand().registerCommand(device);
            new GetWanInstanceCommand().registerCommand(device);
            new CreateWanCommand().registerCommand(device);
            new DeleteWanCommand().registerCommand(device);
            new RebootCommand().registerCommand(device);
            new ResetCommand().registerCommand(device);
            new HeartbeatCommand().registerCommand(device);
            new AcsRegisterCommand().registerCommand(device);
            new GetAcsRegisterCommand().registerCommand(device);
            new GetLanModeCommand().registerCommand(device);
            new SetLanModeCommand().registerCommand(device);
            new GetLoidAuthInfoCommand().registerCommand(device);
            new SetTr069OuiCommand().registerCommand(device);
            new SetTr069SnCommand().registerCommand(device);
            new SetTr069AcsCommand().registerCommand(device);
            new SetTr069RequestCommand().registerCommand(device);
        }
    }

    @Override
    public boolean setPonType(final OnuConst.PonType ponType) throws IOException, InterruptedException {
        // The base result is ignored, so this returns true unless the base call throws.
        super.setPonType(ponType);
        return true;
    }

    @Override
    public boolean isConfigured() {
        return super.isConfigured();
    }

    @Override
    protected boolean needRestore(AreaCodeInfo areaCodeInfo) {
        // Returns false for every area code.
        return false;
    }

    @Override
    public boolean reboot() throws IOException, InterruptedException {
        super.reboot();
        OnuDefaults item = device.findItem(OnuCommandType.EG_REBOOT.ordinal());
        // The parsed result is unboxed as a boolean, so a null result would throw
        // NullPointerException; the same applies to every boolean cast below.
        return (boolean) device.invoke(item);
    }

    @Override
    public boolean reset() throws IOException, InterruptedException {
        super.reset();
        OnuDefaults item = device.findItem(OnuCommandType.EG_RESET.ordinal());
        // The reset command's result is not checked; once the wait is over the method returns
        // true.
        device.invoke(item);
        // give the device time to come back after the reset
        Thread.sleep(5000);
        return true;
    }

    @Override
    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        super.getDeviceInfo();
        OnuDefaults item = device.findItem(OnuCommandType.EG_GET_DEVICE_INFO.ordinal());
        return (DeviceInfo) device.invoke(item);
    }

    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        super.getEponAuthInfo();
        OnuDefaults item = device.findItem(OnuCommandType.E_GET_MAC.ordinal());
        // Only the MAC is read, and the EponAuthInfo is built from it alone.
        String mac = (String) device.invoke(item);
        return new EponAuthInfo(mac);
    }

    @Override
    public EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException {
        // Returns null without querying the device when OnuState's PON type is not EPON, including
        // when that type is unset.
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.EPON) {
            return null;
        } else {
            super.getEponAuthStatus();
            OnuDefaults item = device.findItem(OnuCommandType.E_GET_AUTHSTATUS.ordinal());
            return (EponAuthStatus) device.invoke(item);
        }
    }

    @Override
    public GponAuthInfo getGPONAuthInfo() throws IOException, InterruptedException {
        // A PON type that is not GPON, or is unset, returns null without sending any command.
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return null;
        } else {
            super.getGPONAuthInfo();
            OnuDefaults prefix = device.findItem(OnuCommandType.G_GET_SN_PREFIX.ordinal());
            String prefixVal = (String) device.invoke(prefix);
            OnuDefaults snItem = device.findItem(OnuCommandType.G_GET_SN.ordinal());
            String suffixVal = (String) device.invoke(snItem);
            OnuDefaults pwdItem = device.findItem(OnuCommandType.G_GET_SN_PWD.ordinal());
            String pwd = (String) device.invoke(pwdItem);
            // The serial number is stored on the device as a prefix and a suffix that are joined
            // here: prefix "ABCD" and suffix "12345678" give "ABCD12345678". setGPONAuthInfo
            // splits it the same way.
            return new GponAuthInfo(prefixVal + suffixVal, pwd);
        }
    }

    @Override
    public GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException {
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return null;
        } else {
            super.getGponAuthStatus();
            OnuDefaults item = device.findItem(OnuCommandType.G_GET_AUTHSTATUS.ordinal());
            return (GponAuthStatus) device.invoke(item);
        }
    }

    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        super.getItmsAuthInfo();
        OnuDefaults item = device.findItem(OnuCommandType.EG_GET_ITMS_INFO.ordinal());
        ItmsAuthInfo authInfo = (ItmsAuthInfo) device.invoke(item);
        // Tr069 OUI + SN
        OnuDefaults ouisn = device.findItem(OnuCommandType.EG_GET_TR069_OUISN.ordinal());
        ItmsAuthInfo ouiSnInfo = (ItmsAuthInfo) device.invoke(ouisn);
        // Two replies fill one result: the ITMS info supplies the other fields, and the TR-069
        // OUI/SN reply overwrites serialNumber and manufacturerOUI.
        authInfo.serialNumber = ouiSnInfo.serialNumber;
        authInfo.manufacturerOUI = ouiSnInfo.manufacturerOUI;
        return authInfo;
    }

    @Override
    public Tr069Config getItmsConfig() throws IOException, InterruptedException {
        super.getItmsConfig();
        OnuDefaults item = device.findItem(OnuCommandType.EG_GET_TR069ACS_INFO.ordinal());
        Tr069Config tr069Config = (Tr069Config) device.invoke(item);
        // Tr069 request information
        OnuDefaults requestItem = device.findItem(OnuCommandType.EG_GET_TR069REQUEST_INFO.ordinal());
        Tr069Config requestConfig = (Tr069Config) device.invoke(requestItem);
        // Only the request user and password come from the second reply; every other field comes
        // from the ACS info.
        tr069Config.setRequestUser(requestConfig.getRequestUser());
        tr069Config.setRequestPassword(requestConfig.getRequestPassword());
        return tr069Config;
    }

    @Override
    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        super.getItmsStatus();
        OnuDefaults item = device.findItem(OnuCommandType.EG_GET_TR069_STATUS.ordinal());
        return (ItmsStatus) device.invoke(item);
    }

    @Override
    public LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException {
        super.getLoidAuthInfo();
        OnuDefaults item = device.findItem(OnuCommandType.EG_GET_LOID_AUTH_INFO.ordinal());
        return (LoidAuthInfo) device.invoke(item);
    }

    @Override
    public LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException {
        super.getLoidAuthStatus();
        OnuDefaults item = device.findItem(OnuCommandType.EG_GET_LOID_AUTH_STATE.ordinal());
        return (LoidAuthStatus) device.invoke(item);
    }

    @Override
    public OpticalPower getOpticalPower() throws IOException, InterruptedException {
        super.getOpticalPower();
        OnuDefaults item = device.findItem(OnuCommandType.EG_GET_OPTICAL_POWER.ordinal());
        return (OpticalPower) device.invoke(item);
    }

    @Override
    public OnuConst.SimulationMode getSimulationMode() throws IOException, InterruptedException {
        super.getSimulationMode();
        OnuDefaults item = device.findItem(OnuCommandType.EG_GET_LANMODE.ordinal());
        return (OnuConst.SimulationMode) device.invoke(item);
    }

    @Override
    public ArrayList<Wan> getWans() throws IOException, InterruptedException {
        super.getWans();
        OnuDefaults item = device.findItem(OnuCommandType.EG_GET_WAN_INDEX.ordinal());
        // Unchecked cast, so the WAN index command's parser must return a list of index strings.
        ArrayList<String> indexes = (ArrayList<String>) device.invoke(item);
        ArrayList<Wan> results = new ArrayList<>();
        // The instance item is looked up once and then invoked once per index, so an empty index
        // list gives an empty result.
        OnuDefaults instance = device.findItem(OnuCommandType.EG_GET_WAN_INSTANCE.ordinal());
        for (String index : indexes) {
            Wan wan = (Wan) device.invoke(instance, index);
            // Indexes whose instance parses to null are dropped, which means the result can be
            // shorter than the index list.
            if (wan != null) {
                results.add(wan);
            }
        }
        return results;
    }

    @Override
    public boolean isOpticalConnected() throws IOException, InterruptedException {
        super.isOpticalConnected();
        OnuDefaults item = device.findItem(OnuCommandType.EG_GET_OPTICAL_STATE.ordinal());
        return ((boolean) device.invoke(item));
    }

    @Override
    public WanStatistics getWanStatistics() throws IOException, InterruptedException {
        super.getWanStatistics();
        // get gpon information when gpon, get epon information when epon
        boolean isGPON = OnuState.getInstance().getPonType() == OnuConst.PonType.GPON;
        OnuCommandType type = isGPON ? OnuCommandType.G_GET_GEMSTAT_INFO : OnuCommandType.E_GET_PON_MAC_STAT;
        OnuDefaults item = device.findItem(type.ordinal());
        return (WanStatistics) device.invoke(item);
    }

    @Override
    public OnuConst.PonType getPonType() throws IOException, InterruptedException {
        super.getPonType();
        OnuDefaults item = device.findItem(OnuCommandType.EG_GET_ITMS_INFO.ordinal());
        // The type is decided from the ITMS model name, not from OnuState: a model name containing
        // "X460" gives EPON, and any other name gives GPON.
        ItmsAuthInfo authInfo = (ItmsAuthInfo) device.invoke(item);
        // the X460 model is treated as an EPON device
        if (authInfo.modelName.contains("X460")) {
            return OnuConst.PonType.EPON;
        }
        return OnuConst.PonType.GPON;
    }

    @Override
    public LLIDReleated getLLIDReleated() {
        // No LLID data is reported; callers get null.
        return null;
    }

    @Override
    public Wan.ErrorNO createWan(Wan wan) throws IOException, InterruptedException {
        // Reads the current WANs first and, when hasSameServiceModel matches, returns
        // FAIL_SERVICE_MODE_ALREADY_EXISTED without sending the create command.
        if (hasSameServiceModel(getWans(), wan)) {
            return Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
        }
        // create wan
        OnuDefaults item = device.findItem(OnuCommandType.EG_CREATE_WAN.ordinal());
        Wan.ErrorNO ret = (Wan.ErrorNO) device.invoke(item, wan);
        // On success the WANs are read back, and the first one with the same service model is
        // handed to the base class. This means the base class records the WAN as the device
        // reports it, not the caller's object.
        if (ret == Wan.ErrorNO.SUCCESS) {
            ArrayList<Wan> wans = getWans();
            // A success reply followed by an empty read-back is reported as FAIL.
            if (null == wans || wans.size() == 0) {
                return Wan.ErrorNO.FAIL;
            }
            for (final Wan other : wans) {
                if (other.getServiceModel() == wan.getServiceModel()) {
                    // is new added wan !
                    super.createWan(other);
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public Wan.ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException {
        super.deleteWan(wan);
        OnuDefaults item = device.findItem(OnuCommandType.EG_DEL_WAN_INSTANCE.ordinal());
        // The device deletes by interface name, so wan must carry the name that getWans reported.
        boolean ret = (boolean) device.invoke(item, wan.getInterfaceName());
        return ret ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL;
    }

    @Override
    public Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException {
        // Deleting first removes the old WAN from getWans(), so createWan's same-service-model
        // check does not reject the replacement. If the delete fails, nothing is created.
        Wan.ErrorNO ret = deleteWan(wan);
        if (ret != Wan.ErrorNO.SUCCESS) {
            return ret;
        }
        return createWan(wan);
    }

    @Override
    public OtherStatistics getOtherStatistics() throws IOException, InterruptedException {
        super.getOtherStatistics();
        OnuDefaults item = device.findItem(OnuCommandType.EG_GET_OTHER_LINK_STATE.ordinal());
        return (OtherStatistics) device.invoke(item);
    }

    @Override
    public boolean sendHeartbeat() throws IOException, InterruptedException {
        super.sendHeartbeat();
        OnuDefaults item = device.findItem(OnuCommandType.EG_HEARTBEAT.ordinal());
        return ((boolean) device.invoke(item));
    }

    @Override
    public int getMaxClients() {
        // A fixed limit; the device is not queried.
        return 100;
    }

    @Override
    public boolean register(LoidAuthInfo authInfo) throws IOException, InterruptedException {
        super.register(authInfo);
        OnuDefaults item = device.findItem(OnuCommandType.EG_SET_ACS_REGISTE.ordinal());
        // The whole LoidAuthInfo is passed to the ACS register command.
        return ((boolean) device.invoke(item, authInfo));
    }

    @Override
    public AcsRegStatus.RegisterProcess getRegisterStatus() throws IOException, InterruptedException {
        super.getRegisterStatus();
        OnuDefaults item = device.findItem(OnuCommandType.EG_GET_ACS_REGISTE.ordinal());
        return (AcsRegStatus.RegisterProcess) device.invoke(item);
    }

    @Override
    public boolean setEponAuthInfo(EponAuthInfo authInfo) throws IOException, InterruptedException {
        super.setEponAuthInfo(authInfo);
        // On GPON the MAC is not written and true is returned, after the base call has already
        // run.
        if (OnuState.getInstance().getPonType() == OnuConst.PonType.GPON) {
            return true;
        }
        OnuDefaults item = device.findItem(OnuCommandType.E_SET_MAC.ordinal());
        return ((boolean) device.invoke(item, authInfo.getMac()));
    }

    @Override
    public boolean setGPONAuthInfo(GponAuthInfo authInfo) throws IOException, InterruptedException {
        // Returns false for any PON type other than GPON, without calling the base method.
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return false;
        } else {
            super.setGPONAuthInfo(authInfo);
            String sn = authInfo.getSn();
            final String pwd = authInfo.getPassword();
            // The first four characters are the prefix and the rest is the suffix, so
            // "ABCD12345678" becomes "ABCD" and "12345678". An sn shorter than four characters
            // throws StringIndexOutOfBoundsException.
            String prefix = sn.substring(0, 4);
            String suffix = sn.substring(4);
            OnuDefaults item = device.findItem(OnuCommandType.G_SET_SN_PREFIX.ordinal());
            boolean prefixOk = (boolean) device.invoke(item, prefix);
            OnuDefaults snItem = device.findItem(OnuCommandType.G_SET_SN.ordinal());
            // The suffix is sent even if the prefix write failed; both results are combined only
            // at the end.
            boolean suffixOk = (boolean) device.invoke(snItem, suffix);
            // An empty password skips the password command, so only the two SN writes decide the
            // result.
            if (TextUtils.isEmpty(pwd)) {
                return prefixOk && suffixOk;
            } else {
                OnuDefaults pwdItem = device.findItem(OnuCommandType.G_SET_SN_PWD.ordinal());
                boolean pwdOk = (boolean) device.invoke(pwdItem, pwd);
                return prefixOk && suffixOk && pwdOk;
            }
        }
    }

    @Override
    public boolean setItmsAuthInfo(ItmsAuthInfo authInfo) throws IOException, InterruptedException {
        // If any of the three fields is empty, all three are replaced with the device's current
        // values. This costs the two reads inside getItmsAuthInfo and modifies the caller's
        // object.
        if (TextUtils.isEmpty(authInfo.hardwareVersion) || TextUtils.isEmpty(authInfo.softwareVersion) || TextUtils.isEmpty(authInfo.modelName)) {
            ItmsAuthInfo current = getItmsAuthInfo();
            authInfo.hardwareVersion = current.hardwareVersion;
            authInfo.softwareVersion = current.softwareVersion;
            authInfo.modelName = current.modelName;
        }
        super.setItmsAuthInfo(authInfo);
        final String oui = authInfo.manufacturerOUI;
        final String sn = authInfo.serialNumber;
        // A missing OUI or SN returns false without sending a command, after the base class has
        // already received the info.
        if (TextUtils.isEmpty(oui) || TextUtils.isEmpty(sn)) {
            return false;
        }
        OnuDefaults ouiItem = device.findItem(OnuCommandType.EG_SET_TR069_OUI.ordinal());
        boolean ouiRet = (boolean) device.invoke(ouiItem, oui);
        // The SN is written only after the OUI write succeeds.
        if (ouiRet) {
            OnuDefaults snItem = device.findItem(OnuCommandType.EG_SET_TR069_SN.ordinal());
            return ((boolean) device.invoke(snItem, sn));
        }
        return false;
    }

    @Override
    public boolean setItmsConfig(Tr069Config itmsConfig) throws IOException, InterruptedException {
        super.setItmsConfig(itmsConfig);
        // The ACS URL, user and password go in one command, the connection-request user and
        // password in another; the result combines both.
        OnuDefaults acsItem = device.findItem(OnuCommandType.EG_SET_TR069ACS_INFO.ordinal());
        // Both commands receive the whole config, and the second runs even if the first fails.
        boolean acsRet = (boolean) device.invoke(acsItem, itmsConfig);
        OnuDefaults requestItem = device.findItem(OnuCommandType.EG_SET_TR069REQUEST_INFO.ordinal());
        boolean requestRet = (boolean) device.invoke(requestItem, itmsConfig);
        return acsRet && requestRet;
    }

    @Override
    public boolean setLoidAuthInfo(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        super.setLoidAuthInfo(loidAuthInfo);
        String loid = loidAuthInfo.getLoid();
        String pwd = loidAuthInfo.getPassword();
        OnuDefaults loidItem = device.findItem(OnuCommandType.EG_SET_LOID.ordinal());
        boolean loidRet = (boolean) device.invoke(loidItem, loid);
        // Starts as true, so an empty password, which skips the second command, does not fail the
        // result.
        boolean pwdRet = true;
        if (!TextUtils.isEmpty(pwd)) {
            OnuDefaults pwdItem = device.findItem(OnuCommandType.EG_SET_LOID_PWD.ordinal());
            pwdRet = (boolean) device.invoke(pwdItem, pwd);
        }
        return loidRet && pwdRet;
    }

    @Override
    public boolean setSimulationMode(OnuConst.SimulationMode mode) throws IOException, InterruptedException {
        super.setSimulationMode(mode);
        OnuDefaults item = device.findItem(OnuCommandType.EG_SET_LANMODE.ordinal());
        return (boolean) device.invoke(item, mode);
    }
}
