/*
 * Drives an ONU device through a command executor and maps its replies onto the BaseOnuConfig API.
 * Each operation looks up one or more handlers by CommandCode ordinal, invokes them with its
 * arguments and casts the untyped result to the bean, enum or boolean it expects. Several
 * operations compare the firmware build stamp from getDate with a fixed baseline. That comparison
 * decides whether area codes live on the device and whether saveDbIfNeeded sends an explicit save
 * after WAN, auth and ITMS writes. getRegisterStatus reports registration in stages and caches the
 * stages already passed in two flags, which register clears.
 */
package app.onu.command2;

import android.content.Context;
import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst.PonType;
import com.ralvivan.support.openapi.onu.OnuConst.SimulationMode;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.REGISTER_PROCESS;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.REGISTER_STATE;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus.RegisterProcess;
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
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus.AuthStatus;
import com.ralvivan.support.openapi.onu.bean.OpticalPower;
import com.ralvivan.support.openapi.onu.bean.OtherStatistics;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import com.ralvivan.support.util.LogConfig;
import com.ralvivan.support.util.SenterLog;

import app.onu.acs.config.BaseOnuConfig;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import app.onu.config.PowerControllerFactory;
import onu.device.OnuState;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Each override calls the base class first and then drives the module through commandExecutor,
 * looking commands up by CommandCode ordinal. registerCommand must have supplied an executor before
 * any of these are used.
 */
public final class OnuCommandController extends BaseOnuConfig {
    /**
     * Tag passed to SenterLog. getRegisterStatus logs under its own fixed tag instead.
     */
    private final String logTag = OnuCommandController.class.getName();

    /**
     * Set only by registerCommand. Every device operation dereferences it, so those operations
     * fail until a non-null manager has been registered.
     */
    private OnuModuleManager commandExecutor;

    /**
     * Latched once the LOID auth check in getRegisterStatus has seen SUCCESS, so later polls skip
     * that query. Only register() clears it.
     */
    private boolean registerDone = false;
    /**
     * Latched once a TR069-service WAN has been seen in Connected state, so later polls skip the
     * WAN scan and its five-second pause. Cleared by register().
     */
    private boolean tr069Connected = false;

    public OnuCommandController(Context context, PowerControllerFactory.PowerController powerController) {
        super(context, powerController);
    }

    /**
     * Wraps a REGISTER_STATE in a RegisterProcess whose phase is derived from the state. For
     * example, REGISTER_CHANNEL_FAIL gives DOWN_MANAGER_CHANNEL and
     * REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT gives REGISTER_OLT. getRegisterStatus uses it for the
     * two stages it decides locally.
     */
    private RegisterProcess buildRegisterProcess(final REGISTER_STATE registerState) {
        return new RegisterProcess(registerState) {
            @Override
            public REGISTER_PROCESS getRegisterProcess() {
                // The anonymous subclass captures registerState, so the mapping is fixed when the
                // object is built. A state not listed in any case falls to default and yields a
                // null phase.
                switch (registerState) {
                    case REGISTER_POK:
                        return REGISTER_PROCESS.START;
                    case REGISTER_OLT:
                    case REGISTER_OLT_FAIL:
                    case REGISTER_OLT_TIMEOUT:
                    case REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST:
                    case REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR:
                    case REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT:
                    case REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE:
                    case REGISTER_OLT_OK:
                        return REGISTER_PROCESS.REGISTER_OLT;
                    case REGISTER_CHANNEL_OK:
                    case REGISTER_CHANNEL_FAIL:
                        return REGISTER_PROCESS.DOWN_MANAGER_CHANNEL;
                    case REGISTER_OLT_OK_CONNECT_ITMS:
                    case REGISTER_NOACCOUNT_LIMITED:
                    case REGISTER_NOACCOUNT_NOLIMITED:
                    case REGISTER_NOMATCH_LIMITED:
                    case REGISTER_NOMATCH_NOLIMITED:
                    case REGISTER_NOUSER_LIMITED:
                    case REGISTER_NOUSER_NOLIMITED:
                    case REGISTER_REGISTED:
                    case REGISTER_TIMEOUT:
                        return REGISTER_PROCESS.REGISTER_ACS;
                    case REGISTER_DOWN_INIT:
                    case REGISTER_DOWN_BUSINESS_NO:
                    case REGISTER_NOAUTH_NORESULT:
                    case REGISTER_DOWN_BUSINESS_FAIL:
                    case REGISTER_DOWN_BUSINESS_TIMEOUT:
                    case REGISTER_DOWN_TIMEOUT:
                    case REGISTER_OK_DOWN_BUSINESS:
                        return REGISTER_PROCESS.DOWN_BUSINESS;
                    case REGISTER_OK:
                        return REGISTER_PROCESS.SUCCESS;
                    default:
                        return null;
                }
            }
        };
    }

    /**
     * Parses a build stamp in the same yyMMdd_HHmm layout that getDate reads from the device.
     * Locale is fixed, so parsing does not depend on the phone's settings.
     */
    private static Date parseVersionDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd_HHmm", Locale.CHINA);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            // An unparseable stamp becomes the latest representable Date. In every baseline
            // comparison in this class it then sorts after the device date.
            return new Date(Long.MAX_VALUE);
        }
    }

    /**
     * Returns true with no device call when the device's build date is at or after the baseline.
     * Older builds get the explicit save command, and its boolean becomes the result. Callers run
     * it only after their own writes succeeded and turn a false into their own failure.
     */
    private boolean saveDbIfNeeded() throws IOException, InterruptedException {
        final Date baseLineDate = parseVersionDate("170423_0000");
        // getDate queries device info afresh, so every call here costs at least one device round
        // trip.
        final Date thisDate = getDate();
        if (baseLineDate.compareTo(thisDate) <= 0) {
            return true;
        } else {
            OnuDefaults command = commandExecutor.findItem(CommandCode.EG_SET_SAVE_DB.ordinal());
            return (boolean) commandExecutor.invoke(command);
        }
    }

    /**
     * Asks the device whether it runs the combined PON firmware. needRestore and getLoidAuthStatus
     * both depend on this answer.
     */
    private boolean isFusePon() {
        OnuDefaults command = commandExecutor.findItem(CommandCode.EG_GET_FUSE_PON.ordinal());
        // A failed or interrupted query counts as fused. needRestore then reports false,
        // and getLoidAuthStatus uses the combined command.
        try {
            return (boolean) commandExecutor.invoke(command);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            return true;
        }
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        // A null executor is ignored, so any previously attached executor stays in use. Every
        // CommandCode looked up in this class needs its handler registered here, or findItem has
        // nothing to return.
        if (manager != null) {
            commandExecutor = manager;
            new GponRegStatusCommand().registerCommand(manager);
            new GetEponRegisterCommand().registerCommand(manager);
            new WanStatsCommand().registerCommand(manager);
            new ClearPonStatCommand().registerCommand(manager);
            new DeviceInfoCommand().registerCommand(manager);
            new SetGponSnCommand().registerCommand(manager);
            new GponSnCommand().registerCommand(manager);
            new SetGponPasswordCommand().registerCommand(manager);
            new GponPasswordCommand().registerCommand(manager);
            new GetBaseMacCommand().registerCommand(manager);
            new SetBaseMacCommand().registerCommand(manager);
            new SetLoidPassword().registerCommand(manager);
            new GetLoidInfoCommand().registerCommand(manager);
            new LoidAuthStatusCommand().registerCommand(manager);
            new LoidAuthCommand().registerCommand(manager);
            new LoidAuthParamCommand().registerCommand(manager);
            new SetManufacturerCommand().registerCommand(manager);
            new SetManufacturerOuiCommand().registerCommand(manager);
            new SetModelNameCommand().registerCommand(manager);
            new SetProductClass().registerCommand(manager);
            new SetSerialNumber().registerCommand(manager);
            new GetManufacturerCommand().registerCommand(manager);
            new GetManufacturerOuiCommand().registerCommand(manager);
            new GetModelNameCommand().registerCommand(manager);
            new CpeProductClassCommand().registerCommand(manager);
            new CpeSerialNumberCommand().registerCommand(manager);
            new GetHardwareVersionCommand().registerCommand(manager);
            new SoftwareVersionCommand().registerCommand(manager);
            new GetInformStateCommand().registerCommand(manager);
            new GetConnReqStateCommand().registerCommand(manager);
            new GetIssueResultCommand().registerCommand(manager);
            new AcsRegisterCommand().registerCommand(manager);
            new GetLaserTemperatureCommand().registerCommand(manager);
            new GetLaserVoltageCommand().registerCommand(manager);
            new GetLaserBiasCommand().registerCommand(manager);
            new LaserRxPowerCommand().registerCommand(manager);
            new LaserTxPowerCommand().registerCommand(manager);
            new HeartbeatCommand().registerCommand(manager);
            new ActivePartition().registerCommand(manager);
            new ActiveShow().registerCommand(manager);
            new ActiveShowReal().registerCommand(manager);
            new GetAreaCodeCommand().registerCommand(manager);
            new SetAreaCodeCommand().registerCommand(manager);
            new ResetFlagCommand().registerCommand(manager);
            new TftpUpdateVersionCommand().registerCommand(manager);
            new SetRdpaWanTypeCommand().registerCommand(manager);
            new SetSimulationModeCommand().registerCommand(manager);
            new GetSimulationModeCommand().registerCommand(manager);
            new GetFusePon().registerCommand(manager);
            new SetOpticalMappingToLan().registerCommand(manager);
            new GetMappingLanCommand().registerCommand(manager);
            new PullOmciCommand().registerCommand(manager);
            new OmciDebugCommand().registerCommand(manager);
            new GetRateCommand().registerCommand(manager);
            new CreateWan().registerCommand(manager);
            new DeleteWanCommand().registerCommand(manager);
            new GetRegisterStatusCommand().registerCommand(manager);
            new GetWanInfoCommand().registerCommand(manager);
            new GetWanNameCommand().registerCommand(manager);
            new LlidCommand().registerCommand(manager);
            new PonTcontCountCommand().registerCommand(manager);
            new PonTcontAllocIdCommand().registerCommand(manager);
            new RebootCommand().registerCommand(manager);
            new RestoreDefaultCommand().registerCommand(manager);
            new SaveConfigCommand().registerCommand(manager);
            new GetTr069Password().registerCommand(manager);
            new GetTr069ConnectionRequestUsername().registerCommand(manager);
            new GetTr069ConnectionRequestPassword().registerCommand(manager);
            new GetTr069Url().registerCommand(manager);
            new GetAcsUsernameCommand().registerCommand(manager);
            new SetAcsConnRequestPasswordCommand().registerCommand(manager);
            new SetAcsConnRequestUsernameCommand().registerCommand(manager);
            new SetAcsPasswordCommand().registerCommand(manager);
            new SetAcsUrlCommand().registerCommand(manager);
            new SetAcsUsernameCommand().registerCommand(manager);
            new GetAccessType().registerCommand(manager);
        }
    }

    /**
     * Switches the device to another PON type in four steps: activate the matching partition, set
     * the WAN type, rewrite the stored ITMS identity for the new type, then reset. Only the
     * partition, WAN-type and reset results decide the returned boolean. The ITMS rewrite is best
     * effort.
     */
    @Override
    public boolean setPonType(PonType ponType) throws IOException, InterruptedException {
        super.setPonType(ponType);

        boolean partitionOk;
        boolean wanTypeOk;
        boolean resetOk;

        OnuDefaults command = commandExecutor.findItem(CommandCode.EG_ACTIVE_PARTITION.ordinal());
        partitionOk = (boolean) commandExecutor.invoke(command, ponType);

        command = commandExecutor.findItem(CommandCode.EG_SET_PSP_SET_RDPAWANTYPE.ordinal());
        wanTypeOk = (boolean) commandExecutor.invoke(command, ponType);

        try {
            // itmsStore belongs to the base class. Only the first stored record is used, and an
            // empty or null result just logs and skips the rewrite.
            List<ItmsAuthInfo> itmsAuthInfos = itmsStore.queryAll();
            if (itmsAuthInfos == null || itmsAuthInfos.size() == 0) {
                SenterLog.wtf(logTag, "没有找到相关的ITMS配置");
            } else {
                ItmsAuthInfo itmsAuthInfo = itmsAuthInfos.get(0);
                String sn = itmsAuthInfo.serialNumber;
                String vendorId = itmsAuthInfo.manufacturerOUI;
                // GPON and EPON each get a fixed vendor id. Any other PON type keeps the stored
                // manufacturerOUI.
                switch (ponType) {
                    case GPON:
                        vendorId = "001A06";
                        break;
                    case EPON:
                        vendorId = "001A07";
                        break;
                }
                // Rebuilds the serial as a fixed prefix, then the vendor id, then the last six
                // characters of the old serial. For example, "XXXX123456" with GPON gives "53454"
                // + "001A06" + "123456". The old serial must have at least six characters, or
                // substring throws.
                sn = "53454" + vendorId + sn.substring(sn.length() - 6);

                itmsAuthInfo.manufacturerOUI = vendorId;
                itmsAuthInfo.serialNumber = sn;
                // Goes through this class's setItmsAuthInfo. For a non-factory record on a newer
                // build, that call returns without writing to the device.
                setItmsAuthInfo(itmsAuthInfo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Fixed five-second pause between the writes and reset(). reset itself then waits again or
        // power-cycles.
        Thread.sleep(5000);

        resetOk = reset();

        return partitionOk && wanTypeOk && resetOk;
    }

    /**
     * Upgrades and switches PON type in one TFTP command, using a fixed PC address instead of a
     * caller-supplied one.
     */
    @Override
    public boolean updatePonType(String version, PonType ponType) throws IOException, InterruptedException {
        return updateWithPonType(version, "192.168.2.2", ponType);
    }

    /**
     * Plain upgrade; the PON type passed to the TFTP command is GPON.
     */
    @Override
    public boolean update(String version, String PC_IP) throws IOException, InterruptedException {
        return updateWithPonType(version, PC_IP, PonType.GPON);
    }

    /**
     * Calls the base update, not the base updateWithPonType. Then it issues the TFTP command with
     * PON type, version and PC address in that order. The method blocks for fifteen seconds after
     * the command and returns the command's own boolean regardless of the wait.
     */
    @Override
    public boolean updateWithPonType(String version, String PC_IP, PonType ponType) throws IOException, InterruptedException {
        super.update(version, PC_IP);
        OnuDefaults command = commandExecutor.findItem(CommandCode.EG_TFTP_UPDATE_VERSION.ordinal());
        boolean bool = (boolean) commandExecutor.invoke(command, ponType, version, PC_IP);
        Thread.sleep(15000);
        return bool;
    }

    /**
     * Base bookkeeping runs before the device reboot command, whose boolean is returned.
     */
    @Override
    public boolean reboot() throws IOException, InterruptedException {
        super.reboot();
        OnuDefaults command = commandExecutor.findItem(CommandCode.EG_REBOOT.ordinal());
        return (boolean) commandExecutor.invoke(command);
    }

    /**
     * The area code is written to the device only when the device build date is strictly after the
     * baseline. Otherwise only the base class stores it and the result is true.
     */
    @Override
    public boolean setAreaCode(AreaCodeInfo areaCode) throws IOException, InterruptedException {
        super.setAreaCode(areaCode);
        final Date baseLineDate = parseVersionDate("170423_0000");
        final Date thisDate = getDate();
        boolean bool = true;
        if (baseLineDate.compareTo(thisDate) < 0) {
            OnuDefaults command = commandExecutor.findItem(CommandCode.EG_SET_AREA_CODE.ordinal());
            try {
                // Any exception from the command is swallowed, and bool keeps its initial true. A
                // thrown failure therefore reports success.
                bool = (boolean) commandExecutor.invoke(command, areaCode);
            } catch (Exception ignore) {
            }
        }
        return bool;
    }

    /**
     * Rejects a second WAN with the same service model before touching the device. The check uses
     * the merged list from getWans.
     */
    @Override
    public Wan.ErrorNO createWan(Wan wan) throws IOException, InterruptedException {
        List<Wan> wans = getWans();
        Wan matchedWan = null;
        if (hasSameServiceModel(wans, wan)) {
            return Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
        }
        OnuDefaults command = commandExecutor.findItem(CommandCode.EG_CREATE_WAN.ordinal());
        Wan.ErrorNO errorNO = (Wan.ErrorNO) commandExecutor.invoke(command, wan);
        // A null reply from the create command is treated as FAIL.
        if (errorNO == null) {
            errorNO = Wan.ErrorNO.FAIL;
        }
        if (errorNO == Wan.ErrorNO.SUCCESS) {
            // After a successful create, the device's WAN list is re-read so the base class
            // records the device's own view of the new WAN, not the caller's object.
            command = commandExecutor.findItem(CommandCode.EG_GET_WAN_INFO.ordinal());
            ArrayList<Wan> array = (ArrayList<Wan>) commandExecutor.invoke(command);
            // An empty re-read turns the success into FAIL. When the list is non-empty but no
            // entry has the requested service model, the result stays SUCCESS and the base class
            // is not updated.
            if (array == null || array.size() == 0) {
                errorNO = Wan.ErrorNO.FAIL;
            } else {
                for (Wan item : array) {
                    if (item.getServiceModel() == wan.getServiceModel()) {
                        matchedWan = item;
                        break;
                    }
                }
                if (matchedWan != null) {
                    super.createWan(matchedWan);
                }
            }
        }

        // A save failure overrides the device's SUCCESS, so a WAN can exist on the device while
        // FAIL is returned.
        if (errorNO == Wan.ErrorNO.SUCCESS) {
            if (!saveDbIfNeeded()) {
                return Wan.ErrorNO.FAIL;
            }
        }

        return errorNO;
    }

    @Override
    public boolean getDhcpState() throws IOException, InterruptedException {
        return super.getDhcpState();
    }

    /**
     * Deletion is keyed by service model. With no existing WAN of that model, the device is not
     * called and FAIL_WAN_NO_EXIST is returned.
     */
    @Override
    public Wan.ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException {
        List<Wan> wans = getWans();
        if (!hasSameServiceModel(wans, wan)) {
            return Wan.ErrorNO.FAIL_WAN_NO_EXIST;
        }
        OnuDefaults command = commandExecutor.findItem(CommandCode.EG_DEL_WAN.ordinal());
        // The command's result is returned as is. Unlike createWan, a null reply is not turned
        // into FAIL.
        Wan.ErrorNO errorNO = (Wan.ErrorNO) commandExecutor.invoke(command, wan);
        if (errorNO == Wan.ErrorNO.SUCCESS) {
            super.deleteWan(wan);
        }
        if (errorNO == Wan.ErrorNO.SUCCESS) {
            if (!saveDbIfNeeded()) {
                return Wan.ErrorNO.FAIL;
            }
        }
        return errorNO;
    }

    /**
     * Ignores the area code. Restore is needed only when the fuse query succeeds and reports a
     * non-fused build. A failed query counts as fused, so it yields false.
     */
    @Override
    protected boolean needRestore(AreaCodeInfo areacodeInfo) {
        return !isFusePon();
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable();
    }

    /**
     * Reads which LAN port the optical side is mapped to, defaulting to "lan0" when empty or null,
     * and writes that mapping back. The set command's result is ignored; the base class result is
     * returned.
     */
    @Override
    public boolean enableMap2Lan() throws IOException, InterruptedException {
        OnuDefaults command;
        command = commandExecutor.findItem(CommandCode.EG_GET_MAPPING_LAN.ordinal());
        String lan = (String) commandExecutor.invoke(command);
        if (TextUtils.isEmpty(lan)) lan = "lan0";
        command = commandExecutor.findItem(CommandCode.EG_SET_OPTICAL_MAPPING_TO_LAN.ordinal());
        commandExecutor.invoke(command, lan);
        return super.enableMap2Lan();
    }

    /**
     * Reads the GPON password. getGponPassword delegates here too.
     */
    @Override
    public String getAuthPassword() throws IOException, InterruptedException {
        OnuDefaults command = commandExecutor.findItem(CommandCode.G_GET_GPON_PASSWORD.ordinal());
        return (String) commandExecutor.invoke(command);
    }

    /**
     * The base result is discarded; the device's DeviceInfo is returned and may be null if the
     * command yields nothing. getDate, getPonType and reset all build on this call.
     */
    @Override
    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        super.getDeviceInfo();
        OnuDefaults command = commandExecutor.findItem(CommandCode.EG_GET_DEV_INFO.ordinal());
        DeviceInfo deviceInfo = (DeviceInfo) commandExecutor.invoke(command);
        return deviceInfo;
    }

    /**
     * Builds the EPON auth info from the device base MAC alone.
     */
    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        super.getEponAuthInfo();
        OnuDefaults command = commandExecutor.findItem(CommandCode.EG_GET_BASE_MAC.ordinal());
        String mac = (String) commandExecutor.invoke(command);
        EponAuthInfo eponAuthInfo = new EponAuthInfo(mac);
        return eponAuthInfo;
    }

    /**
     * Returns null without querying the device unless the shared OnuState currently reports EPON.
     */
    @Override
    public EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException {
        super.getEponAuthStatus();
        if (OnuState.getInstance().getPonType() != PonType.EPON) {
            return null;
        }
        OnuDefaults command = commandExecutor.findItem(CommandCode.E_GET_EPON_REG.ordinal());
        EponAuthStatus eponBean = (EponAuthStatus) commandExecutor.invoke(command);
        return eponBean;
    }

    /**
     * Two separate reads, serial then password, combined into one GponAuthInfo. Neither read is
     * gated on PON type.
     */
    @Override
    public GponAuthInfo getGPONAuthInfo() throws IOException, InterruptedException {
        super.getGPONAuthInfo();
        OnuDefaults command = commandExecutor.findItem(CommandCode.G_GET_GPON_SN.ordinal());
        String gponPassword;
        String gponSn = (String) commandExecutor.invoke(command);
        command = commandExecutor.findItem(CommandCode.G_GET_GPON_PASSWORD.ordinal());
        gponPassword = (String) commandExecutor.invoke(command);
        GponAuthInfo bean = new GponAuthInfo(gponSn, gponPassword);
        return bean;
    }

    /**
     * Returns null without querying the device unless OnuState reports GPON.
     */
    @Override
    public GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException {
        super.getGponAuthStatus();
        if (OnuState.getInstance().getPonType() != PonType.GPON) {
            return null;
        }
        OnuDefaults command = commandExecutor.findItem(CommandCode.G_GET_GPON_REG.ordinal());
        GponAuthStatus gponBean = (GponAuthStatus) commandExecutor.invoke(command);
        return gponBean;
    }

    @Override
    public String getGponPassword() throws IOException, InterruptedException {
        return getAuthPassword();
    }

    /**
     * Fills only hardware version, software version, manufacturer OUI, model name and serial
     * number, one device query each. Other fields keep whatever ItmsAuthInfo's constructor sets.
     */
    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        super.getItmsAuthInfo();
        OnuDefaults command;
        ItmsAuthInfo itmsAuthInfo = new ItmsAuthInfo();

        command = commandExecutor.findItem(CommandCode.EG_GET_CPE_HARDWAREVERSION.ordinal());
        itmsAuthInfo.hardwareVersion = (String) commandExecutor.invoke(command);

        command = commandExecutor.findItem(CommandCode.EG_GET_CPE_SOFTWAREVERSION.ordinal());
        itmsAuthInfo.softwareVersion = (String) commandExecutor.invoke(command);

        command = commandExecutor.findItem(CommandCode.EG_GET_CPE_MANUFACTUREROUI.ordinal());
        itmsAuthInfo.manufacturerOUI = (String) commandExecutor.invoke(command);

        command = commandExecutor.findItem(CommandCode.EG_GET_CPE_MODELNAME.ordinal());
        itmsAuthInfo.modelName = (String) commandExecutor.invoke(command);

        command = commandExecutor.findItem(CommandCode.EG_GET_CPE_SN.ordinal());
        itmsAuthInfo.serialNumber = (String) commandExecutor.invoke(command);

        return itmsAuthInfo;
    }

    /**
     * Five reads, one per TR069 field, assembled in constructor order: URL, ACS user, ACS
     * password, connection-request user, connection-request password. setItmsConfig uses this as
     * the baseline for its diff.
     */
    @Override
    public Tr069Config getItmsConfig() throws IOException, InterruptedException {
        super.getItmsConfig();
        OnuDefaults command = commandExecutor.findItem(CommandCode.EG_GET_TR069ACS_URL.ordinal());
        String acsUrl = (String) commandExecutor.invoke(command);

        command = commandExecutor.findItem(CommandCode.EG_GET_TR069ACS_USERNAME.ordinal());
        String acsUser = (String) commandExecutor.invoke(command);

        command = commandExecutor.findItem(CommandCode.EG_GET_TR069ACS_PASSWORD.ordinal());
        String acsPassword = (String) commandExecutor.invoke(command);

        command = commandExecutor.findItem(CommandCode.EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
        String connReqUser = (String) commandExecutor.invoke(command);

        command = commandExecutor.findItem(CommandCode.EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
        String connReqPassword = (String) commandExecutor.invoke(command);

        Tr069Config itmsBean = new Tr069Config(acsUrl, acsUser, acsPassword, connReqUser, connReqPassword);
        return itmsBean;
    }

    /**
     * Three status reads. The constructor takes inform state, issue result, then
     * connection-request state, which is not the order they are queried in.
     */
    @Override
    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        super.getItmsStatus();
        OnuDefaults command = commandExecutor.findItem(CommandCode.EG_GET_TR069_STATUS_INFORM.ordinal());
        ItmsStatus.InformState informState = (ItmsStatus.InformState) commandExecutor.invoke(command);

        command = commandExecutor.findItem(CommandCode.EG_GET_TR069_STATUS_CONNREQSTATE.ordinal());
        ItmsStatus.ConnReqState connReqState = (ItmsStatus.ConnReqState) commandExecutor.invoke(command);

        command = commandExecutor.findItem(CommandCode.EG_GET_TR069_STATUS_ISSUERESULT.ordinal());
        ItmsStatus.IssueResult issueResult = (ItmsStatus.IssueResult) commandExecutor.invoke(command);

        ItmsStatus itmsStatus = new ItmsStatus(informState, issueResult, connReqState);

        return itmsStatus;
    }

    /**
     * The device reports an empty LOID password as a literal pair of double quotes. That reply is
     * normalised to an empty string. The method dereferences the command result, so it relies on
     * the handler returning a bean.
     */
    @Override
    public LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException {
        super.getLoidAuthInfo();
        OnuDefaults command = commandExecutor.findItem(CommandCode.EG_GET_LOID_INFO.ordinal());
        LoidAuthInfo loidBean = (LoidAuthInfo) commandExecutor.invoke(command);
        String pwd = loidBean.getPassword();
        if ("\"\"".equals(pwd)) {
            loidBean.setPassword("");
        }
        return loidBean;
    }

    /**
     * The combined firmware has one LOID-auth command. Otherwise the GPON or EPON variant is
     * chosen from OnuState. For any other PON type, command stays null and is passed to invoke as
     * is.
     */
    @Override
    public LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException {
        super.getLoidAuthStatus();
        OnuDefaults command = null;
        if (isFusePon()) {
            command = commandExecutor.findItem(CommandCode.EG_GET_LOID_AUTH.ordinal());
        } else {
            PonType ponType = OnuState.getInstance().getPonType();
            switch (ponType) {
                case GPON:
                    command = commandExecutor.findItem(CommandCode.G_GET_LOID_AUTH.ordinal());
                    break;
                case EPON:
                    command = commandExecutor.findItem(CommandCode.E_GET_LOID_AUTH.ordinal());
                    break;
            }
        }
        LoidAuthStatus bean = (LoidAuthStatus) commandExecutor.invoke(command);
        return bean;
    }

    /**
     * Reads RX and then TX power as raw strings. isOpticalConnected interprets the RX string.
     */
    @Override
    public OpticalPower getOpticalPower() throws IOException, InterruptedException {
        super.getOpticalPower();
        OnuDefaults command = commandExecutor.findItem(CommandCode.EG_GET_LASER_RX.ordinal());
        String rx = (String) commandExecutor.invoke(command);
        command = commandExecutor.findItem(CommandCode.EG_GET_LASER_TX.ordinal());
        String tx = (String) commandExecutor.invoke(command);
        OpticalPower bean = new OpticalPower();
        bean.setRxPower(rx);
        bean.setTxPower(tx);
        return bean;
    }

    /**
     * Reports registration in three stages, checking each stage only until it has passed once:
     * LOID auth with the OLT, the TR069 management WAN, then the device's own ACS registration
     * result. For example, a LOID conflict returns REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT, whose
     * phase is REGISTER_OLT. Once both flags are set, each poll is a single device query.
     */
    @Override
    public RegisterProcess getRegisterStatus() throws IOException, InterruptedException {
        super.getRegisterStatus();
        SenterLog.debug("mine", "getRegisterStatus: 获取零配置状态");

        if (!registerDone) {
            LoidAuthStatus loidAuthStatus = getLoidAuthStatus();
            AuthStatus authBean = loidAuthStatus.getAuthStatus();
            registerDone = authBean == AuthStatus.SUCCESS;
            if (!registerDone) {
                REGISTER_STATE registerState;
                // Any failing status not listed here, including a null-free unknown value, becomes
                // the generic REGISTER_OLT_FAIL. authBean must not be null, since the switch and
                // toString dereference it.
                switch (authBean) {
                    case FAIL_AUTH_PASSWORD_ERROR:
                        registerState = REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR;
                        break;
                    case FAIL_AUTH_LOID_NOT_EXIST:
                        registerState = REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST;
                        break;
                    case FAIL_AUTH_LOID_CONFLICT:
                        registerState = REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT;
                        break;
                    case FAIL_AUTH_REGISTER_COMPLETE:
                        registerState = REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE;
                        break;
                    default:
                        registerState = REGISTER_STATE.REGISTER_OLT_FAIL;
                }

                SenterLog.debug("mine", "getRegisterStatus: OLT注册失败-->" + authBean.toString());
                return buildRegisterProcess(registerState);
            }
            SenterLog.debug("mine", "getRegisterStatus: OLT注册成功");
        }

        if (!tr069Connected) {
            List<Wan> wans = getWans();
            Wan wan_TR069 = null;
            // Only the first WAN with the TR069 service model is checked. If it exists but is not
            // Connected, the loop still stops and the stage fails.
            if (wans != null) {
                for (Wan wan : wans) {
                    if (wan.getServiceModel() == Wan.ServiceModel.TR069) {
                        tr069Connected = wan.getWanState() == Wan.WanState.Connected;
                        wan_TR069 = wan;
                        break;
                    }
                }
            }
            if (!tr069Connected) {
                REGISTER_STATE registerState = REGISTER_STATE.REGISTER_CHANNEL_FAIL;
                SenterLog.debug("mine", "getRegisterStatus: 获取管理通道失败:wan-->" + (wan_TR069 != null ? wan_TR069.toString() : "null"));
                return buildRegisterProcess(registerState);
            }
            SenterLog.debug("mine", "getRegisterStatus: 获取管理通道成功:wan-->" + (wan_TR069 != null ? wan_TR069.toString() : "null"));
            // Runs only on the poll where the management channel is first seen connected. That
            // poll waits five seconds before asking for the ACS result.
            Thread.sleep(5000);
        }
        OnuDefaults command = commandExecutor.findItem(CommandCode.EG_GET_TR069_REGISTER_STATUS_RESULT.ordinal());
        // From here on, the phase comes from the device handler rather than from
        // buildRegisterProcess.
        RegisterProcess registerStatus = (RegisterProcess) commandExecutor.invoke(command);

        return registerStatus;
    }

    @Override
    public SimulationMode getSimulationMode() throws IOException, InterruptedException {
        super.getSimulationMode();
        OnuDefaults command = commandExecutor.findItem(CommandCode.EG_GET_SIMULATION_MODE.ordinal());
        SimulationMode simulationMode = (SimulationMode) commandExecutor.invoke(command);
        return simulationMode;
    }

    /**
     * Merges two device lists: the WAN details, and a list that carries display names. An empty or
     * null details list returns a new empty list without the second query.
     */
    @Override
    public ArrayList<Wan> getWans() throws IOException, InterruptedException {
        super.getWans();
        ArrayList<Wan> infoList = new ArrayList<>();
        OnuDefaults command = commandExecutor.findItem(CommandCode.EG_GET_WAN_INFO.ordinal());
        ArrayList<Wan> wanInfos = (ArrayList<Wan>) commandExecutor.invoke(command);
        if (wanInfos == null || wanInfos.size() == 0) {
            return infoList;
        }
        command = commandExecutor.findItem(CommandCode.EG_GET_WAN_NAME.ordinal());
        ArrayList<Wan> wanNames = (ArrayList<Wan>) commandExecutor.invoke(command);
        // A name entry is applied to the first WAN whose interface name appears inside the entry's
        // interface name. For example, an entry on "veip0.1" names the WAN on "veip0". Each entry
        // names at most one WAN, and WANs with no match keep their existing name.
        if (wanNames != null) for (Wan wanName : wanNames) {
            for (Wan wan : wanInfos) {
                if (wanName.getInterfaceName().contains(wan.getInterfaceName())) {
                    wan.setName(wanName.getName());
                    break;
                }
            }
        }
        infoList.addAll(wanInfos);

        return infoList;
    }

    /**
     * The device is queried only for builds strictly after the baseline, the same rule setAreaCode
     * uses for writing. Older builds, and any exception, fall back to the base class's stored
     * value.
     */
    @Override
    public AreaCodeInfo getAreaCodeInfo() {
        AreaCodeInfo info = super.getAreaCodeInfo();
        try {
            final Date baseLineDate = parseVersionDate("170423_0000");
            final Date thisDate = getDate();
            if (baseLineDate.compareTo(thisDate) >= 0) {
                return info;
            }
            OnuDefaults command = commandExecutor.findItem(CommandCode.EG_GET_AREA_CODE.ordinal());
            return (AreaCodeInfo) commandExecutor.invoke(command);
        } catch (Exception e) {
            return info;
        }
    }

    /**
     * Connected means the RX power string is non-empty and not "NA" in any letter case. TX power
     * and the base result play no part.
     */
    @Override
    public boolean isOpticalConnected() throws IOException, InterruptedException {
        super.isOpticalConnected();
        OpticalPower laserPower = getOpticalPower();
        boolean connected = false;
        if (laserPower != null) {
            String rx = laserPower.getRxPower();
            connected = !TextUtils.isEmpty(rx) && !"NA".equalsIgnoreCase(rx);
        }
        return connected;
    }

    @Override
    public WanStatistics getWanStatistics() throws IOException, InterruptedException {
        super.getWanStatistics();
        OnuDefaults command = commandExecutor.findItem(CommandCode.EG_GET_PON_STAT.ordinal());
        WanStatistics statics = (WanStatistics) commandExecutor.invoke(command);
        return statics;
    }

    /**
     * Returns false on every call, whatever the device state.
     */
    @Override
    public boolean isConfigured() {
        return false;
    }

    /**
     * Derived from device info, ignoring the base result. A null DeviceInfo would throw here.
     */
    @Override
    public PonType getPonType() throws IOException, InterruptedException {
        super.getPonType();
        OnuDefaults command = commandExecutor.findItem(CommandCode.EG_GET_DEV_INFO.ordinal());
        DeviceInfo deviceInfo = (DeviceInfo) commandExecutor.invoke(command);
        return deviceInfo.ponType;
    }

    /**
     * Queries the TCONT count and the LLID regardless of the current PON type, and reports GEM
     * port as a constant "0". Unlike most overrides, it does not call the base class.
     */
    @Override
    public LLIDReleated getLLIDReleated() throws IOException, InterruptedException {
        SenterLog.debug(logTag, "getLLIDReleated: ");
        String TCONTS;
        String LLID;
        String GemPort;
        OnuDefaults command;
        LLIDReleated llidReleated = new LLIDReleated();

        command = commandExecutor.findItem(CommandCode.G_GET_PON_TCONT_COUNT.ordinal());
        TCONTS = (String) commandExecutor.invoke(command);
        command = commandExecutor.findItem(CommandCode.E_GET_PON_INFO_LLID.ordinal());
        LLID = (String) commandExecutor.invoke(command);
        GemPort = "0";

        llidReleated.GEMPORT = GemPort;
        llidReleated.TCONTS = TCONTS;
        llidReleated.LLID = LLID;

        return llidReleated;
    }

    /**
     * Implemented as delete then create. FAIL_WAN_NO_EXIST is accepted, so modifying a missing WAN
     * creates it. A successful run can send the save command up to three times: after the delete,
     * after the create and once more here.
     */
    @Override
    public Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException {
        Wan.ErrorNO errorNO = deleteWan(wan);
        if (errorNO == Wan.ErrorNO.SUCCESS || errorNO == Wan.ErrorNO.FAIL_WAN_NO_EXIST) {
            errorNO = createWan(wan);
            if (errorNO == Wan.ErrorNO.SUCCESS) {
                if (!saveDbIfNeeded()) {
                    return Wan.ErrorNO.FAIL;
                }
            }
        }
        return errorNO;
    }

    /**
     * Temperature, voltage and bias are read as raw strings in that order and stored unparsed.
     */
    @Override
    public OtherStatistics getOtherStatistics() throws IOException, InterruptedException {
        super.getOtherStatistics();
        OnuDefaults command;
        command = commandExecutor.findItem(CommandCode.EG_GET_TEMPERATURE.ordinal());
        String temperature = (String) commandExecutor.invoke(command);
        command = commandExecutor.findItem(CommandCode.EG_GET_VOLTAGE.ordinal());
        String voltage = (String) commandExecutor.invoke(command);
        command = commandExecutor.findItem(CommandCode.EG_GET_BIAS.ordinal());
        String bias = (String) commandExecutor.invoke(command);
        OtherStatistics otherStatistics = new OtherStatistics();
        otherStatistics.setTemperature(temperature);
        otherStatistics.setVoltage(voltage);
        otherStatistics.setBias(bias);
        return otherStatistics;
    }

    @Override
    public boolean sendHeartbeat() throws IOException, InterruptedException {
        super.sendHeartbeat();
        OnuDefaults command = commandExecutor.findItem(CommandCode.EG_HEARTBEAT.ordinal());
        return (boolean) commandExecutor.invoke(command);
    }

    /**
     * Mapping the optical side to a LAN port is added only when logging is enabled. Its result
     * does not affect the returned value.
     */
    @Override
    public boolean prepareRegisterConfig(LoidAuthInfo loidAuthInfo, AreaCodeInfo areacode)
            throws IOException, InterruptedException {
        boolean bool = super.prepareRegisterConfig(loidAuthInfo, areacode);
        if (LogConfig.isEnabled()) {
            enableMap2Lan();
        }
        return bool;
    }

    /**
     * Returns -1 when the rate query throws. A null reply would fail the int unboxing instead.
     */
    @Override
    public int getMaxClients() {
        int maxClients = -1;
        OnuDefaults command = commandExecutor.findItem(CommandCode.EG_GET_RATE.ordinal());
        try {
            maxClients = (int) commandExecutor.invoke(command);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return maxClients;
    }

    /**
     * Clears both cached stages before starting, so the next getRegisterStatus re-checks LOID auth
     * and the management WAN from scratch.
     */
    @Override
    public boolean register(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        super.register(loidAuthInfo);
        registerDone = false;
        tr069Connected = false;
        OnuDefaults command;
        command = commandExecutor.findItem(CommandCode.EG_SET_ACS_REGISTER.ordinal());
        return (boolean) commandExecutor.invoke(command, loidAuthInfo);
    }

    /**
     * Sends the device reset command, ignoring any exception it throws. Hardware whose version
     * contains "V1.0" (for example "V1.0.2") is then power-cycled with one second off. Other
     * hardware gets a five-second wait. The method returns true whenever it completes.
     */
    @Override
    public boolean reset() throws IOException, InterruptedException {
        super.reset();
        // Device info is read before the reset command, while the device can still answer.
        DeviceInfo info = getDeviceInfo();
        boolean powerCycle = false;
        if (info != null) {
            String hardwareVersion = info.hardwareVersion;
            if (!TextUtils.isEmpty(hardwareVersion)) {
                if (hardwareVersion.contains("V1.0")) {
                    powerCycle = true;
                }
            }
        }
        try {
            OnuDefaults command = commandExecutor.findItem(CommandCode.EG_RESET.ordinal());
            commandExecutor.invoke(command);
        } catch (Exception ex) {
        }
        if (powerCycle) {
            powerController.powerOff();
            Thread.sleep(1000);
            powerController.powerOn();
        } else {
            Thread.sleep(5000);
        }
        return true;
    }

    /**
     * Uses the device's extended version string as a yyMMdd_HHmm build stamp after trimming. For
     * example, " 170501_1200 " parses after trim. An empty or unparseable stamp falls back to the
     * base class date.
     */
    @Override
    public Date getDate() throws IOException, InterruptedException {
        String extendVersion = getDeviceInfo().extendVersion;
        if (!TextUtils.isEmpty(extendVersion)) {
            extendVersion = extendVersion.trim();
            SimpleDateFormat format = new SimpleDateFormat("yyMMdd_HHmm", Locale.CHINA);
            try {
                return format.parse(extendVersion);
            } catch (ParseException ex) {
            }
        }
        return super.getDate();
    }

    /**
     * Writes the GPON password and returns the command's boolean. Nothing is saved here, unlike
     * setGPONAuthInfo.
     */
    @Override
    public boolean setAuthPassword(String pwdStr) throws IOException, InterruptedException {
        super.setAuthPassword(pwdStr);
        OnuDefaults command = commandExecutor.findItem(CommandCode.G_SET_GPON_PASSWORD.ordinal());
        return (boolean) commandExecutor.invoke(command, pwdStr);
    }

    /**
     * Nothing is sent to the device; only the base class sees the info, and true is returned.
     */
    @Override
    public boolean setEponAuthInfo(EponAuthInfo bean) throws IOException, InterruptedException {
        super.setEponAuthInfo(bean);
        return true;
    }

    /**
     * Refused with false before any base or device call unless OnuState reports GPON.
     */
    @Override
    public boolean setGPONAuthInfo(GponAuthInfo gponAuthInfo) throws IOException, InterruptedException {
        PonType pt = OnuState.getInstance().getPonType();
        if (pt != PonType.GPON) {
            return false;
        }
        super.setGPONAuthInfo(gponAuthInfo);
        boolean snOk, passwordOk;
        OnuDefaults command;
        command = commandExecutor.findItem(CommandCode.G_SET_GPON_SN.ordinal());
        // Both writes run even if the serial write fails. The result and the follow-up save need
        // both to succeed.
        snOk = (boolean) commandExecutor.invoke(command, gponAuthInfo.getSn());
        command = commandExecutor.findItem(CommandCode.G_SET_GPON_PASSWORD.ordinal());
        passwordOk = (boolean) commandExecutor.invoke(command, gponAuthInfo.getPassword());
        if (snOk && passwordOk) {
            if (!saveDbIfNeeded()) {
                return false;
            }
        }
        return snOk && passwordOk;
    }

    @Override
    public boolean setGponPassword(String pwdStr) throws IOException, InterruptedException {
        return setAuthPassword(pwdStr);
    }

    /**
     * The base class always receives the record. Device writes happen only for a factory-config
     * record, or when the device build is older than a second, earlier baseline stamp. Otherwise
     * the method returns true without touching the device.
     */
    @Override
    public boolean setItmsAuthInfo(ItmsAuthInfo itmsBean) throws IOException, InterruptedException {
        super.setItmsAuthInfo(itmsBean);
        boolean factoryReset = itmsBean.isFactoryConfig();
        boolean ouiOk, snOk;
        if (!factoryReset
                && (parseVersionDate("160709_2200").compareTo(getDate()) <= 0)) {
            return true;
        }
        OnuDefaults command;
        command = commandExecutor.findItem(CommandCode.EG_SET_CPE_MANUFACTUREROUI.ordinal());
        ouiOk = (boolean) commandExecutor.invoke(command, itmsBean.manufacturerOUI);
        command = commandExecutor.findItem(CommandCode.EG_SET_CPE_SN.ordinal());
        snOk = (boolean) commandExecutor.invoke(command, itmsBean.serialNumber);
        if (ouiOk && snOk) {
            if (!saveDbIfNeeded()) {
                return false;
            }
        }
        return ouiOk && snOk;
    }

    /**
     * Compares each field with the device's current config and writes only the fields
     * isEqualNonEmpty does not match. A skipped field counts as success. The save runs only if all
     * five are successful.
     */
    @Override
    public boolean setItmsConfig(Tr069Config itmsBean) throws IOException, InterruptedException {
        super.setItmsConfig(itmsBean);
        boolean urlOk;
        boolean acsUserOk;
        boolean acsPasswordOk;
        boolean requestUserOk;
        boolean requestPasswordOk;
        OnuDefaults command;
        Tr069Config oldBean = getItmsConfig();
        urlOk = true;
        if (!isEqualNonEmpty(oldBean.getUrl(), itmsBean.getUrl())) {
            command = commandExecutor.findItem(CommandCode.EG_SET_TR069ACS_URL.ordinal());
            urlOk = (boolean) commandExecutor.invoke(command, itmsBean.getUrl());
        }
        acsUserOk = true;
        if (!isEqualNonEmpty(oldBean.getAcsUser(), itmsBean.getAcsUser())) {
            command = commandExecutor.findItem(CommandCode.EG_SET_TR069ACS_USERNAME.ordinal());
            acsUserOk = (boolean) commandExecutor.invoke(command, itmsBean.getAcsUser());
        }
        acsPasswordOk = true;
        if (!isEqualNonEmpty(oldBean.getAcsPassword(), itmsBean.getAcsPassword())) {
            command = commandExecutor.findItem(CommandCode.EG_SET_TR069ACS_PASSWORD.ordinal());
            acsPasswordOk = (boolean) commandExecutor.invoke(command, itmsBean.getAcsPassword());
        }
        requestUserOk = true;
        if (!isEqualNonEmpty(oldBean.getRequestUser(), itmsBean.getRequestUser())) {
            command = commandExecutor.findItem(CommandCode.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
            requestUserOk = (boolean) commandExecutor.invoke(command, itmsBean.getRequestUser());
        }
        requestPasswordOk = true;
        if (!isEqualNonEmpty(oldBean.getRequestPassword(), itmsBean.getRequestPassword())) {
            command = commandExecutor.findItem(CommandCode.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
            requestPasswordOk = (boolean) commandExecutor.invoke(command, itmsBean.getRequestPassword());
        }
        if (urlOk && acsUserOk && acsPasswordOk && requestUserOk && requestPasswordOk) {
            if (!saveDbIfNeeded()) {
                return false;
            }
        }
        return urlOk && acsUserOk && acsPasswordOk && requestUserOk && requestPasswordOk;
    }

    /**
     * The LOID bean goes to the device as one command. The && skips saveDbIfNeeded when that write
     * fails.
     */
    @Override
    public boolean setLoidAuthInfo(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        super.setLoidAuthInfo(loidAuthInfo);
        boolean b;
        OnuDefaults command;
        command = commandExecutor.findItem(CommandCode.EG_SET_LOID_PWD.ordinal());
        b = (boolean) commandExecutor.invoke(command, loidAuthInfo);
        b = b && saveDbIfNeeded();
        return b;
    }

    /**
     * Base class first, then the device command, whose boolean is returned. Nothing is saved
     * afterwards.
     */
    @Override
    public boolean setSimulationMode(SimulationMode simulationMode) throws IOException, InterruptedException {
        super.setSimulationMode(simulationMode);
        OnuDefaults command = commandExecutor.findItem(CommandCode.EG_SET_SIMULATION_MODE.ordinal());
        return (boolean) commandExecutor.invoke(command, simulationMode);
    }
}
