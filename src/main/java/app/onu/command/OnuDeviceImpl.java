/*
 * Adapts a generic ONU configuration base class to one device's command set. Most operations first
 * call the matching base-class method, then fetch a command by its CommandId ordinal from the
 * OnuModuleManager that initHandlers stores, and invoke it with their arguments. initHandlers must
 * run before any other device call, because the manager field stays null until then. Setters that
 * change device settings usually end with saveDatabaseIfNeeded, which checks a fixed cutoff
 * against the firmware build date read from device info. Registration progress is tracked by two
 * flags: register clears them and getRegisterStatus sets them, so stages already passed are not
 * checked again.
 */
package app.onu.command;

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
import com.ralvivan.support.util.LogConfig;
import com.ralvivan.support.util.SenterLog;

import app.onu.acs.config.BaseOnuConfig;
import app.support.device.onu.module.command.CommandDefaults;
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
 * Final device binding. The command manager and the two registration flags are per-instance
 * mutable state, and no method synchronizes access to them.
 */
public final class OnuDeviceImpl extends BaseOnuConfig {
    /**
     * Log tag used by setPonType and getLLIDReleated.
     */
    private final String tag = OnuDeviceImpl.class.getName();
    /**
     * Set only by initHandlers. Every command lookup dereferences it, so a call made before
     * initHandlers throws NullPointerException.
     */
    private OnuModuleManager invoker;

    /**
     * Latches to true once getRegisterStatus sees LOID authentication SUCCESS. Only register sets
     * it back to false, so later status polls skip the OLT stage.
     */
    private boolean loidAuthPassed = false;
    /**
     * Latches to true once getRegisterStatus finds the TR069 WAN connected. Only register clears
     * it, so the five-second settle wait in getRegisterStatus happens once per registration.
     */
    private boolean tr069WanConnected = false;

    /**
     * The power controller kept by the base class is used by reset to power-cycle V1.0 hardware.
     */
    public OnuDeviceImpl(Context context, PowerControllerFactory.PowerController powerController) {
        super(context, powerController);
    }

    /**
     * Wraps a fine-grained REGISTER_STATE in a RegisterProcess whose getRegisterProcess maps it to
     * a coarse stage. The switch runs on every call against the captured final state. Any state
     * not listed here yields a null stage, so callers must handle null.
     */
    private AcsRegStatus.RegisterProcess createRegisterProcess(final AcsRegStatus.REGISTER_STATE registerState) {
        return new AcsRegStatus.RegisterProcess(registerState) {
            @Override
            public AcsRegStatus.REGISTER_PROCESS getRegisterProcess() {
                // 配轻所在的进度
                switch (registerState) {
                // Example: a REGISTER_POK result reports START, the earliest stage.
                case REGISTER_POK:
                    return AcsRegStatus.REGISTER_PROCESS.START;

                // All OLT outcomes report the REGISTER_OLT stage, including the LOID failure
                // variants set by getRegisterStatus and REGISTER_OLT_OK. The exact failure stays
                // available from the wrapped state.
                case REGISTER_OLT:
                case REGISTER_OLT_FAIL:
                case REGISTER_OLT_TIMEOUT:
                case REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST:
                case REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR:
                case REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT:
                case REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE:
                case REGISTER_OLT_OK:
                    // OLT注册阶段
                    return AcsRegStatus.REGISTER_PROCESS.REGISTER_OLT;

                // Both success and failure of the management channel map to one stage;
                // getRegisterStatus produces REGISTER_CHANNEL_FAIL for it.
                case REGISTER_CHANNEL_OK:
                case REGISTER_CHANNEL_FAIL:
                    return AcsRegStatus.REGISTER_PROCESS.DOWN_MANAGER_CHANNEL;

                // REGISTER_OLT_OK_CONNECT_ITMS belongs to the ACS stage, not the OLT stage, even
                // though its name starts with OLT_OK.
                case REGISTER_OLT_OK_CONNECT_ITMS:
                case REGISTER_NOACCOUNT_LIMITED:
                case REGISTER_NOACCOUNT_NOLIMITED:
                case REGISTER_NOMATCH_LIMITED:
                case REGISTER_NOMATCH_NOLIMITED:
                case REGISTER_NOUSER_LIMITED:
                case REGISTER_NOUSER_NOLIMITED:
                case REGISTER_REGISTED:
                case REGISTER_TIMEOUT:
                    // ACS注册阶段
                    return AcsRegStatus.REGISTER_PROCESS.REGISTER_ACS;

                // States about pushing services down, including timeouts and
                // REGISTER_NOAUTH_NORESULT, share one stage.
                case REGISTER_DOWN_INIT:
                case REGISTER_DOWN_BUSINESS_NO:
                case REGISTER_NOAUTH_NORESULT:
                case REGISTER_DOWN_BUSINESS_FAIL:
                case REGISTER_DOWN_BUSINESS_TIMEOUT:
                case REGISTER_DOWN_TIMEOUT:
                case REGISTER_OK_DOWN_BUSINESS:
                    return AcsRegStatus.REGISTER_PROCESS.DOWN_BUSINESS;

                // Only REGISTER_OK reports SUCCESS.
                case REGISTER_OK:
                    return AcsRegStatus.REGISTER_PROCESS.SUCCESS;

                default:
                    return null;
                }
            }
        };
    }

    /**
     * Parses text in the pattern two-digit year, month, day, underscore, hour, minute, the same
     * pattern getDate uses for the firmware stamp. An unparseable input gives
     * Date(Long.MAX_VALUE), which compares later than any device date.
     */
    private static Date parseDate(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd_HHmm", Locale.CHINA);
        try {
            return simpleDateFormat.parse(date);
        } catch (ParseException e) {
            return new Date(Long.MAX_VALUE);
        }
    }

    /**
     * 保存到数据库，需要的话
     */
    private boolean saveDatabaseIfNeeded() throws IOException, InterruptedException {
        // The check is true when the cutoff is at or before the device's build date. Such firmware
        // skips the save command and counts as saved. Older firmware runs EG_SET_SAVE_DB and
        // returns its result. Each call goes through getDate, which queries device info again.
        boolean afterCutoff = parseDate("170423_0000").compareTo(getDate()) <= 0;
        if (afterCutoff) {
            return true;
        } else {
            CommandDefaults cmdSaveDb = invoker.findItem(CommandId.EG_SET_SAVE_DB.ordinal());
            return invoker.invoke(cmdSaveDb);
        }
    }

    /**
     * 是否熔丝Pon
     */
    private boolean isFusePonEnabled() {
        // Returns the device's fuse-PON flag. An IOException or InterruptedException is printed
        // and falls back to true, so a failed query is treated as fuse PON on.
        CommandDefaults cmdGetFusePon = invoker.findItem(CommandId.EG_GET_FUSE_PON.ordinal());
        try {
            return invoker.invoke(cmdGetFusePon);
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * 初始化命令处理对象
     */
    @Override
    public void initHandlers(OnuModuleManager invoker) {
        // A null manager is ignored and any manager set earlier is kept; in that case no command
        // groups are registered.
        if (invoker == null) return;
        this.invoker = invoker;

        // Each group is handed the same manager. All later findItem lookups by CommandId ordinal
        // depend on these registrations.
        new CommandGroup01().registerCommand(invoker);
        new CommandGroup02().registerCommand(invoker);
        new CommandGroup03().registerCommand(invoker);
        new CommandGroup04().registerCommand(invoker);
        new CommandGroup05().registerCommand(invoker);
        new CommandGroup06().registerCommand(invoker);
        new CommandGroup07().registerCommand(invoker);
        new CommandGroup08().registerCommand(invoker);
        new CommandGroup09().registerCommand(invoker);
        new CommandGroup10().registerCommand(invoker);
        new CommandGroup11().registerCommand(invoker);
        new CommandGroup12().registerCommand(invoker);
        new CommandGroup13().registerCommand(invoker);
        new CommandGroup14().registerCommand(invoker);
        new CommandGroup15().registerCommand(invoker);
        new CommandGroup16().registerCommand(invoker);
        new CommandGroup17().registerCommand(invoker);
        new CommandGroup18().registerCommand(invoker);
        new CommandGroup19().registerCommand(invoker);
        new CommandGroup20().registerCommand(invoker);
        new CommandGroup21().registerCommand(invoker);
        new CommandGroup22().registerCommand(invoker);
        new CommandGroup23().registerCommand(invoker);
        new CommandGroup24().registerCommand(invoker);
        new CommandGroup25().registerCommand(invoker);
        new CommandGroup26().registerCommand(invoker);
        new CommandGroup27().registerCommand(invoker);
        new CommandGroup28().registerCommand(invoker);
        new CommandGroup29().registerCommand(invoker);
        new CommandGroup30().registerCommand(invoker);
        new CommandGroup31().registerCommand(invoker);
        new CommandGroup32().registerCommand(invoker);
        new CommandGroup33().registerCommand(invoker);
        new CommandGroup34().registerCommand(invoker);
        new CommandGroup35().registerCommand(invoker);
        new CommandGroup36().registerCommand(invoker);
        new CommandGroup37().registerCommand(invoker);
        new CommandGroup38().registerCommand(invoker);
        new CommandGroup39().registerCommand(invoker);
        new CommandGroup40().registerCommand(invoker);
        new CommandGroup41().registerCommand(invoker);
        new CommandGroup42().registerCommand(invoker);
        new CommandGroup43().registerCommand(invoker);
        new CommandGroup44().registerCommand(invoker);
        new CommandGroup45().registerCommand(invoker);
        new CommandGroup46().registerCommand(invoker);
        new CommandGroup47().registerCommand(invoker);
        new CommandGroup48().registerCommand(invoker);
        new CommandGroup49().registerCommand(invoker);
        new CommandGroup50().registerCommand(invoker);
        new CommandGroup51().registerCommand(invoker);
        new CommandGroup52().registerCommand(invoker);
        new CommandGroup53().registerCommand(invoker);
        new CommandGroup54().registerCommand(invoker);
        new CommandGroup55().registerCommand(invoker);
        new CommandGroup56().registerCommand(invoker);
        new CommandGroup57().registerCommand(invoker);
        new CommandGroup58().registerCommand(invoker);
        new CommandGroup59().registerCommand(invoker);
        new CommandGroup60().registerCommand(invoker);
        new CommandGroup61().registerCommand(invoker);
        new CommandGroup62().registerCommand(invoker);
        new CommandGroup63().registerCommand(invoker);
        new CommandGroup64().registerCommand(invoker);
        new CommandGroup65().registerCommand(invoker);
        new CommandGroup66().registerCommand(invoker);
        new CommandGroup67().registerCommand(invoker);
        new CommandGroup68().registerCommand(invoker);
        new CommandGroup69().registerCommand(invoker);
        new CommandGroup70().registerCommand(invoker);
        new CommandGroup71().registerCommand(invoker);
        new CommandGroup72().registerCommand(invoker);
        new CommandGroup73().registerCommand(invoker);
        new CommandGroup74().registerCommand(invoker);
        new CommandGroup75().registerCommand(invoker);
        new CommandGroup76().registerCommand(invoker);
    }

    /**
     * Switches the PON type. It sets the boot partition, sets the WAN aggregation mode, rewrites
     * the stored ITMS OUI and serial for the new type, then waits and resets. The result combines
     * the partition and WAN-mode commands with reset. reset returns true whenever it returns at
     * all, so a failed ITMS write does not change the outcome.
     */
    @Override
    public boolean setPonType(OnuConst.PonType ponType) throws IOException, InterruptedException {
        super.setPonType(ponType);

        // 设置下一次启动的分区
        CommandDefaults activePartitionCommand = invoker.findItem(CommandId.EG_ACTIVE_PARTITION.ordinal());
        boolean partitionOk = invoker.invoke(activePartitionCommand, ponType);

        // 设置WAN汇聚模式
        CommandDefaults wanTypeCommand = invoker.findItem(CommandId.EG_SET_PSP_SET_RDPAWANTYPE.ordinal());
        boolean wanTypeOk = invoker.invoke(wanTypeCommand, ponType);

        try {
            // itmsAuthInfoDao belongs to the base class. Only the first stored record is
            // rewritten; an empty or null result is logged and the ITMS step is skipped.
            List<ItmsAuthInfo> authInfos = itmsAuthInfoDao.queryAll();
            if (authInfos == null || authInfos.size() == 0) {
                SenterLog.wtf(tag, "没有找到相关的ITMS配置");
            } else {
                ItmsAuthInfo mitmsAuthInfo = authInfos.get(0);
                String oui = mitmsAuthInfo.manufacturerOUI;
                String itag = mitmsAuthInfo.serialNumber;
                // EPON and GPON each replace the OUI with their fixed value. Any other type keeps
                // the OUI from the stored record.
                switch (ponType) {
                default:
                    break;
                case EPON:
                    oui = "001A07";
                    break;
                case GPON:
                    oui = "001A06";
                    break;
                }
                // The serial is rebuilt as the fixed prefix, then the OUI, then the last six
                // characters of the old serial. Example: OUI 001A06 with an old serial ending
                // ABC123 gives 53454001A06ABC123. The old serial must have at least six
                // characters; otherwise substring throws, and only SQLException is caught here.
                itag = "53454" + oui + itag.substring(itag.length() - 6);
                mitmsAuthInfo.manufacturerOUI = oui;
                mitmsAuthInfo.serialNumber = itag;
                // setItmsAuthInfo may skip the device write depending on the factory flag and
                // firmware date. Its result is discarded.
                setItmsAuthInfo(mitmsAuthInfo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // 重启系统
        Thread.sleep(5000);
        // The five-second pause separates the writes above from the reset, which may power-cycle
        // the unit.
        boolean resetOk = reset();

        return partitionOk && wanTypeOk && resetOk;
    }

    /**
     * Always uses a fixed TFTP server address.
     */
    @Override
    public boolean updatePonType(String softVersion, OnuConst.PonType ponType) throws IOException, InterruptedException {
        return updateWithPonType(softVersion, "192.168.2.2", ponType);
    }

    /**
     * Plain update assumes GPON.
     */
    @Override
    public boolean update(String softVersion, String tftpServer) throws IOException, InterruptedException {
        return updateWithPonType(softVersion, tftpServer, OnuConst.PonType.GPON);
    }

    /**
     * Calls super.update rather than the base updateWithPonType. After issuing the TFTP update it
     * blocks for fifteen seconds, whether the command succeeded or not, before returning its
     * result.
     */
    @Override
    public boolean updateWithPonType(String softVersion, String tftpServer, OnuConst.PonType ponType) throws IOException, InterruptedException {
        super.update(softVersion, tftpServer);
        // 软件版本更新
        CommandDefaults command = invoker.findItem(CommandId.EG_TFTP_UPDATE_VERSION.ordinal());
        boolean updateOk = invoker.invoke(command, ponType, softVersion, tftpServer);
        Thread.sleep(15 * 1000);
        return updateOk;
    }

    @Override
    public boolean reboot() throws IOException, InterruptedException {
        super.reboot();
        CommandDefaults command = invoker.findItem(CommandId.EG_REBOOT.ordinal());
        return invoker.invoke(command);
    }

    /**
     * Skips the write and reports success when the device build date is at or before the cutoff.
     * With the save rule in saveDatabaseIfNeeded this gives three cases. Equal dates: both steps
     * are skipped. Later firmware: the area code is written but not saved. Older firmware: the
     * area code is skipped and saves still run.
     */
    @Override
    public boolean setAreaCode(AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        super.setAreaCode(areaCodeInfo);
        boolean notAfterCutoff = parseDate("170423_0000").compareTo(getDate()) >= 0;
        if (notAfterCutoff) {
            return true;
        }

        CommandDefaults command = invoker.findItem(CommandId.EG_SET_AREA_CODE.ordinal());
        // Any exception from the write, including IOException or an interrupt, is reported as
        // success.
        try {
            return invoker.invoke(command, areaCodeInfo);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Refuses a WAN whose service model already exists, according to the base-class check on the
     * current device list.
     */
    @Override
    public Wan.ErrorNO createWan(Wan wan) throws IOException, InterruptedException {
        // 判断是否已经存在
        List<Wan> orgWan = getWans();
        if (hasSameServiceModel(orgWan, wan)) {
            return Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
        }

        CommandDefaults createWanCommand = invoker.findItem(CommandId.EG_CREATE_WAN.ordinal());
        // A null reply is treated like FAIL. Any other non-SUCCESS code is returned as is, without
        // caching or saving.
        Wan.ErrorNO result = invoker.invoke(createWanCommand, wan);
        if (result == null || result == Wan.ErrorNO.FAIL) {
            return Wan.ErrorNO.FAIL;
        }

        //获取指定的wan名称和vlan等设置到wan
        if (result == Wan.ErrorNO.SUCCESS) {
            // Re-reads all WANs so that the first entry with the requested service model, carrying
            // the name and VLAN chosen by the device, is cached by the base class. If no entry
            // matches, nothing is cached and the result stays SUCCESS.
            CommandDefaults wanInfoCommand = invoker.findItem(CommandId.EG_GET_WAN_INFO.ordinal());
            ArrayList<Wan> wans = invoker.invoke(wanInfoCommand);
            if (wans == null || wans.size() == 0) {
                return Wan.ErrorNO.FAIL;
            }

            for (Wan created : wans) {
                if (created.getServiceModel() == wan.getServiceModel()) {
                    super.createWan(created);
                    break;
                }
            }
        }

        // 保存配置
        if (result == Wan.ErrorNO.SUCCESS) {
            // A failed save turns an otherwise successful creation into FAIL, even though the WAN
            // already exists on the device.
            boolean saved = saveDatabaseIfNeeded();
            if (!saved) {
                result = Wan.ErrorNO.FAIL;
            }
        }

        return result;
    }

    /**
     * Pure pass-through to the base probe.
     */
    @Override
    public boolean probe() throws IOException, InterruptedException {
        return super.probe();
    }

    /**
     * Requires an existing WAN with the same service model; otherwise FAIL_WAN_NO_EXIST is
     * returned with no command sent.
     */
    @Override
    public Wan.ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException {
        List<Wan> wanList = getWans();
        if (!hasSameServiceModel(wanList, wan)) {
            return Wan.ErrorNO.FAIL_WAN_NO_EXIST;
        }

        CommandDefaults command = invoker.findItem(CommandId.EG_DEL_WAN.ordinal());
        Wan.ErrorNO result = invoker.invoke(command, wan);

        //如果删除成功，从内存中删除
        if (result == Wan.ErrorNO.SUCCESS) {
            // The caller's Wan object, not the device's copy, is handed to the base class to drop
            // from its cache.
            super.deleteWan(wan);
        }

        // 保存配置
        if (result == Wan.ErrorNO.SUCCESS) {
            // As in createWan, a failed save reports FAIL after the device has already deleted the
            // WAN.
            if (!saveDatabaseIfNeeded()) {
                result = Wan.ErrorNO.FAIL;
            }
        }
        return result;
    }

    /**
     * An area code is accepted only when the fuse-PON query returns false. A failed query counts
     * as enabled, so it also rejects the area code.
     */
    @Override
    protected boolean acceptsAreaCode(AreaCodeInfo areaCodeInfo) {
        return !isFusePonEnabled();
    }

    @Override
    public boolean isConfigurable() {
        return super.isConfigurable();
    }

    @Override
    public boolean enableMap2Lan() throws IOException, InterruptedException {
        //获取lan节点
        CommandDefaults mappingLanCommand = invoker.findItem(CommandId.EG_GET_MAPPING_LAN.ordinal());
        // A null or empty LAN name from the device falls back to lan0.
        String lan = invoker.invoke(mappingLanCommand);
        if (TextUtils.isEmpty(lan)) {
            lan = "lan0";
        }

        //bind pon to lan
        CommandDefaults opticalMappingToLanCommand = invoker.findItem(CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN.ordinal());
        // The mapping result is ignored; the method's result comes entirely from the base class.
        invoker.invoke(opticalMappingToLanCommand, lan);

        return super.enableMap2Lan();
    }

    /**
     * Reads the GPON password command whatever the current PON type is.
     */
    @Override
    public String getAuthPassword() throws IOException, InterruptedException {
        CommandDefaults command = invoker.findItem(CommandId.G_GET_GPON_PASSWORD.ordinal());
        return invoker.invoke(command);
    }

    @Override
    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        // The base-class result is discarded and the device's parsed info is returned, possibly
        // null. getDate, reset and getPonType all depend on this call.
        super.getDeviceInfo();
        CommandDefaults command = invoker.findItem(CommandId.EG_GET_DEV_INFO.ordinal());
        DeviceInfo deviceInfo = invoker.invoke(command);
        return deviceInfo;
    }

    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        super.getEponAuthInfo();

        // Builds EPON credentials from the base MAC alone.
        CommandDefaults command = invoker.findItem(CommandId.EG_GET_BASE_MAC.ordinal());
        String mac = invoker.invoke(command);

        EponAuthInfo eponAuthInfo = new EponAuthInfo(mac);
        return eponAuthInfo;
    }

    @Override
    public EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException {
        super.getEponAuthStatus();
        // Gated on the PON type cached in OnuState rather than one read from the device. Any other
        // type returns null.
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.EPON) {
            return null;
        }

        CommandDefaults command = invoker.findItem(CommandId.E_GET_EPON_REG.ordinal());
        return invoker.invoke(command);
    }

    @Override
    public GponAuthInfo getGPONAuthInfo() throws IOException, InterruptedException {
        super.getGPONAuthInfo();

        // Two separate reads, serial first then password. Either may come back null and is passed
        // to GponAuthInfo unchecked.
        CommandDefaults gponSnCommand = invoker.findItem(CommandId.G_GET_GPON_SN.ordinal());
        String sn = invoker.invoke(gponSnCommand);
        CommandDefaults gponPasswordCommand = invoker.findItem(CommandId.G_GET_GPON_PASSWORD.ordinal());
        String password = invoker.invoke(gponPasswordCommand);

        return new GponAuthInfo(sn, password);
    }

    @Override
    public GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException {
        super.getGponAuthStatus();
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return null;
        }

        CommandDefaults command = invoker.findItem(CommandId.G_GET_GPON_REG.ordinal());
        return invoker.invoke(command);
    }

    /**
     * Alias of getAuthPassword.
     */
    @Override
    public String getGponPassword() throws IOException, InterruptedException {
        return getAuthPassword();
    }

    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        super.getItmsAuthInfo();

        // Each of the five fields is filled from its own command. A field stays whatever the
        // command returned, including null.
        ItmsAuthInfo itmsAuthInfo = new ItmsAuthInfo();
        CommandDefaults hardwareVersionCommand = invoker.findItem(CommandId.EG_GET_CPE_HARDWAREVERSION.ordinal());
        itmsAuthInfo.hardwareVersion = invoker.invoke(hardwareVersionCommand);
        CommandDefaults softwareVersionCommand = invoker.findItem(CommandId.EG_GET_CPE_SOFTWAREVERSION.ordinal());
        itmsAuthInfo.softwareVersion = invoker.invoke(softwareVersionCommand);
        CommandDefaults manufacturerOuiCommand = invoker.findItem(CommandId.EG_GET_CPE_MANUFACTUREROUI.ordinal());
        itmsAuthInfo.manufacturerOUI = invoker.invoke(manufacturerOuiCommand);
        CommandDefaults modelNameCommand = invoker.findItem(CommandId.EG_GET_CPE_MODELNAME.ordinal());
        itmsAuthInfo.modelName = invoker.invoke(modelNameCommand);
        CommandDefaults serialNumberCommand = invoker.findItem(CommandId.EG_GET_CPE_SN.ordinal());
        itmsAuthInfo.serialNumber = invoker.invoke(serialNumberCommand);
        return itmsAuthInfo;
    }

    @Override
    public Tr069Config getItmsConfig() throws IOException, InterruptedException {
        super.getItmsConfig();
        // Five independent reads. setItmsConfig compares each field with the requested value to
        // decide what to write.
        CommandDefaults acsUrlCommand = invoker.findItem(CommandId.EG_GET_TR069ACS_URL.ordinal());
        String url = invoker.invoke(acsUrlCommand);
        CommandDefaults acsUsernameCommand = invoker.findItem(CommandId.EG_GET_TR069ACS_USERNAME.ordinal());
        String acsUsername = invoker.invoke(acsUsernameCommand);
        CommandDefaults acsPasswordCommand = invoker.findItem(CommandId.EG_GET_TR069ACS_PASSWORD.ordinal());
        String acsPassword = invoker.invoke(acsPasswordCommand);
        CommandDefaults connectionRequestUsernameCommand = invoker.findItem(CommandId.EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
        String connectionRequestUsername = invoker.invoke(connectionRequestUsernameCommand);
        CommandDefaults connectionRequestPasswordCommand = invoker.findItem(CommandId.EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
        String connectionRequestPassword = invoker.invoke(connectionRequestPasswordCommand);

        return new Tr069Config(url, acsUsername, acsPassword, connectionRequestUsername, connectionRequestPassword);
    }

    @Override
    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        super.getItmsStatus();
        // Reads inform, connection-request and issue-result state in that order. The constructor
        // takes them as inform, issue result, connection request.
        CommandDefaults tr069StatusInformCommand = invoker.findItem(CommandId.EG_GET_TR069_STATUS_INFORM.ordinal());
        ItmsStatus.InformState informState = invoker.invoke(tr069StatusInformCommand);
        CommandDefaults tr069StatusConnreqstateCommand = invoker.findItem(CommandId.EG_GET_TR069_STATUS_CONNREQSTATE.ordinal());
        ItmsStatus.ConnReqState connReqState = invoker.invoke(tr069StatusConnreqstateCommand);
        CommandDefaults tr069StatusIssueresultCommand = invoker.findItem(CommandId.EG_GET_TR069_STATUS_ISSUERESULT.ordinal());
        ItmsStatus.IssueResult issueResult = invoker.invoke(tr069StatusIssueresultCommand);
        return new ItmsStatus(informState, issueResult, connReqState);
    }

    @Override
    public LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException {
        super.getLoidAuthInfo();
        CommandDefaults command = invoker.findItem(CommandId.EG_GET_LOID_INFO.ordinal());
        // The command must return a non-null object, since its password is read directly.
        LoidAuthInfo loidAuthInfo = invoker.invoke(command);

        String password = loidAuthInfo.getPassword();
        // A password that is literally two double-quote characters is normalised to the empty
        // string.
        if ("\"\"".equals(password)) {
            loidAuthInfo.setPassword("");
        }

        return loidAuthInfo;
    }

    @Override
    public LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException {
        super.getLoidAuthStatus();

        CommandDefaults command = null;

        // With fuse PON on, or when the fuse query fails, the shared EG command is used. Otherwise
        // the command follows the cached PON type, and any type other than EPON or GPON leaves command
        // null.
        if (isFusePonEnabled()) {
            command = invoker.findItem(CommandId.EG_GET_LOID_AUTH.ordinal());
        } else {
            // If the cached PON type is null, switching on it throws NullPointerException.
            switch (OnuState.getInstance().getPonType()) {
            case EPON:
                command = invoker.findItem(CommandId.E_GET_LOID_AUTH.ordinal());
                break;

            case GPON:
                command = invoker.findItem(CommandId.G_GET_LOID_AUTH.ordinal());
                break;
            }
        }

        return invoker.invoke(command);
    }

    @Override
    public OpticalPower getOpticalPower() throws IOException, InterruptedException {
        super.getOpticalPower();

        CommandDefaults laserRxCommand = invoker.findItem(CommandId.EG_GET_LASER_RX.ordinal());
        String rxPower = invoker.invoke(laserRxCommand);
        CommandDefaults laserTxCommand = invoker.findItem(CommandId.EG_GET_LASER_TX.ordinal());
        String txPower = invoker.invoke(laserTxCommand);

        final OpticalPower opticalPower = new OpticalPower();
        opticalPower.setRxPower(rxPower);
        opticalPower.setTxPower(txPower);
        return opticalPower;
    }

    /**
     * Walks three stages and returns at the first one not yet passed. Example: the first poll
     * finds LOID status FAIL_AUTH_PASSWORD_ERROR and returns
     * REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR, stage REGISTER_OLT. A later poll that sees SUCCESS
     * moves on to the channel check. Passed stages stay skipped until register clears the flags.
     */
    @Override
    public AcsRegStatus.RegisterProcess getRegisterStatus() throws IOException, InterruptedException {
        super.getRegisterStatus();

        SenterLog.debug("mine", "getRegisterStatus: 获取零配置状态");

        //OLT注册状态
        if (!loidAuthPassed) {
            LoidAuthStatus loidAuthStatus = getLoidAuthStatus();
            // getLoidAuthStatus must return non-null here, and so must its status, which the
            // switch and the log read.
            LoidAuthStatus.AuthStatus authStatus = loidAuthStatus.getAuthStatus();
            loidAuthPassed = authStatus == LoidAuthStatus.AuthStatus.SUCCESS;
            if (!loidAuthPassed) {
                AcsRegStatus.REGISTER_STATE registerState;
                switch (authStatus) {
                // Placing default first does not change matching. Any status not listed below, for
                // example a generic failure, maps to REGISTER_OLT_FAIL.
                default:
                    registerState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL;
                    break;
                case FAIL_AUTH_LOID_CONFLICT:
                    registerState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT;
                    break;
                case FAIL_AUTH_LOID_NOT_EXIST:
                    registerState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST;
                    break;
                case FAIL_AUTH_PASSWORD_ERROR:
                    registerState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR;
                    break;
                case FAIL_AUTH_REGISTER_COMPLETE:
                    registerState = AcsRegStatus.REGISTER_STATE.REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE;
                    break;
                }
                SenterLog.debug("mine", "getRegisterStatus: OLT注册失败-->" + authStatus.toString());
                return createRegisterProcess(registerState);
            } else {
                SenterLog.debug("mine", "getRegisterStatus: OLT注册成功");
            }
        }

        //管理通道
        if (!tr069WanConnected) {
            // Only the first WAN with the TR069 service model is examined. With no such WAN, or a
            // null list, the flag stays false and the log shows null.
            Wan tr069Wan = null;
            List<Wan> wanList = getWans();
            if (wanList != null) {
                for (Wan wan : wanList) {
                    if (wan.getServiceModel() == Wan.ServiceModel.TR069) {
                        tr069WanConnected = wan.getWanState() == Wan.WanState.Connected;
                        tr069Wan = wan;
                        break;
                    }
                }
            }
            if (!tr069WanConnected) {
                AcsRegStatus.REGISTER_STATE registerState = AcsRegStatus.REGISTER_STATE.REGISTER_CHANNEL_FAIL;
                SenterLog.debug("mine", "getRegisterStatus: 获取管理通道失败:wan-->" + (tr069Wan == null ? "null" : tr069Wan.toString()));
                return createRegisterProcess(registerState);
            } else {
                SenterLog.debug("mine", "getRegisterStatus: 获取管理通道成功:wan-->" + (tr069Wan == null ? "null" : tr069Wan.toString()));
                // Reached only on the poll that first finds the channel connected. Later polls
                // skip this block, so the five-second wait happens once per registration.
                Thread.sleep(5000);
            }
        }


        //自动下发业务 + acs服务器登录
        CommandDefaults command = invoker.findItem(CommandId.EG_GET_TR069_REGISTER_STATUS_RESULT.ordinal());
        return invoker.invoke(command);
    }

    @Override
    public OnuConst.SimulationMode getSimulationMode() throws IOException, InterruptedException {
        super.getSimulationMode();
        CommandDefaults command = invoker.findItem(CommandId.EG_GET_SIMULATION_MODE.ordinal());
        return invoker.invoke(command);
    }

    /**
     * The base-class result is discarded and a fresh list is returned each call. It is empty, not
     * null, when the device reports no WANs.
     */
    @Override
    public ArrayList<Wan> getWans() throws IOException, InterruptedException {
        super.getWans();
        ArrayList<Wan> wans = new ArrayList<>();

        CommandDefaults wanInfoCommand = invoker.findItem(CommandId.EG_GET_WAN_INFO.ordinal());
        ArrayList<Wan> wanInfos = invoker.invoke(wanInfoCommand);
        if (wanInfos == null || wanInfos.size() == 0) {
            return wans;
        }
        ArrayList<Wan> wanNames;

        // 获取实例化的WAN接口名
        CommandDefaults wanNameCommand = invoker.findItem(CommandId.EG_GET_WAN_NAME.ordinal());
        // A null name list leaves every WAN unnamed but still returned.
        wanNames = invoker.invoke(wanNameCommand);
        if (wanNames != null) {
            // For each named entry, the first info entry whose interface path is contained in the
            // named path gets the name. Containment, not equality, decides the match. For example,
            // an info path p.1 is contained in a named path p.10, so list order decides which
            // entry is named.
            for (Wan wanName : wanNames) {
                for (Wan wanInfo : wanInfos) {
                    String cache_path = wanInfo.getInterfaceName();
                    String current_path = wanName.getInterfaceName();
                    if (current_path.contains(cache_path)) {
                        wanInfo.setName(wanName.getName());
                        break;
                    }
                }
            }
        }

        wans.addAll(wanInfos);
        return wans;
    }


    @Override
    public AreaCodeInfo getAreaCodeInfo() {
        // Keeps the base-class value when the device build date is at or before the cutoff, or
        // when the read throws. Otherwise the device reply replaces it, even if that reply is
        // null.
        AreaCodeInfo areaCodeInfo = super.getAreaCodeInfo();

        try {
            boolean notAfterCutoff = parseDate("170423_0000").compareTo(getDate()) >= 0;
            if (notAfterCutoff) {
                return areaCodeInfo;
            }

            CommandDefaults command = invoker.findItem(CommandId.EG_GET_AREA_CODE.ordinal());
            areaCodeInfo = invoker.invoke(command);
        } catch (Exception e) {
            // 读取失败时沿用基类的值
        }


        return areaCodeInfo;
    }

    /**
     * Connected means the received power text is neither empty nor NA in any case. Transmit power
     * is not considered.
     */
    @Override
    public boolean isOpticalConnected() throws IOException, InterruptedException {
        super.isOpticalConnected();

        OpticalPower opticalPower = getOpticalPower();
        boolean hasPotocalPower = false;
        if (opticalPower != null) {
            String rxPower = opticalPower.getRxPower();
            hasPotocalPower = (!TextUtils.isEmpty(rxPower)) && (!"NA".equalsIgnoreCase(rxPower));
        }
        return hasPotocalPower;
    }

    @Override
    public WanStatistics getWanStatistics() throws IOException, InterruptedException {
        super.getWanStatistics();
        CommandDefaults command = invoker.findItem(CommandId.EG_GET_PON_STAT.ordinal());
        return invoker.invoke(command);
    }

    /**
     * Always reports unrestricted.
     */
    @Override
    public boolean isRestricted() {
        return false;
    }

    /**
     * Unlike the auth-status getters, which use the type cached in OnuState, this reads the type
     * from device info. A null device info throws NullPointerException.
     */
    @Override
    public OnuConst.PonType getPonType() throws IOException, InterruptedException {
        super.getPonType();
        CommandDefaults command = invoker.findItem(CommandId.EG_GET_DEV_INFO.ordinal());
        DeviceInfo deviceInfo = invoker.invoke(command);
        return deviceInfo.ponType;
    }

    @Override
    public LLIDReleated getLLIDReleated() throws IOException, InterruptedException {
        SenterLog.debug(tag, "getLLIDReleated: ");
        // Both the GPON T-CONT count and the EPON LLID are read whatever the PON type is. GEMPORT
        // is always reported as 0.
        LLIDReleated llidReleated = new LLIDReleated();
        CommandDefaults ponTcontCountCommand = invoker.findItem(CommandId.G_GET_PON_TCONT_COUNT.ordinal());
        String tconts = invoker.invoke(ponTcontCountCommand);

        CommandDefaults ponInfoLlidCommand = invoker.findItem(CommandId.E_GET_PON_INFO_LLID.ordinal());
        String llid = invoker.invoke(ponInfoLlidCommand);

        llidReleated.GEMPORT = "0";
        llidReleated.TCONTS = tconts;
        llidReleated.LLID = llid;

        return llidReleated;
    }

    /**
     * Implemented as delete then create. A missing WAN is tolerated, so modifying an absent WAN
     * behaves as creating it. Any other delete failure is returned before create runs.
     */
    @Override
    public Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException {
        Wan.ErrorNO result = deleteWan(wan);
        if (result != Wan.ErrorNO.SUCCESS && result != Wan.ErrorNO.FAIL_WAN_NO_EXIST) {
            return result;
        }

        result = createWan(wan);
        if (result == Wan.ErrorNO.SUCCESS) {
            // createWan has already saved on success, so a successful modify can run the save step
            // up to three times.
            if (!saveDatabaseIfNeeded()) {
                result = Wan.ErrorNO.FAIL;
            }
        }

        return result;
    }

    @Override
    public OtherStatistics getOtherStatistics() throws IOException, InterruptedException {
        super.getOtherStatistics();
        // Three independent reads, each stored as returned, possibly null.
        CommandDefaults temperatureCommand = invoker.findItem(CommandId.EG_GET_TEMPERATURE.ordinal());
        String temperature = invoker.invoke(temperatureCommand);

        CommandDefaults voltageCommand = invoker.findItem(CommandId.EG_GET_VOLTAGE.ordinal());
        String voltage = invoker.invoke(voltageCommand);

        CommandDefaults biasCommand = invoker.findItem(CommandId.EG_GET_BIAS.ordinal());
        String bias = invoker.invoke(biasCommand);

        final OtherStatistics otherStatistics = new OtherStatistics();
        otherStatistics.setTemperature(temperature);
        otherStatistics.setVoltage(voltage);
        otherStatistics.setBias(bias);
        return otherStatistics;
    }

    /**
     * Result is the device's heartbeat reply.
     */
    @Override
    public boolean sendHeartbeat() throws IOException, InterruptedException {
        super.sendHeartbeat();
        CommandDefaults command = invoker.findItem(CommandId.EG_HEARTBEAT.ordinal());
        return invoker.invoke(command);
    }

    @Override
    public boolean prepareRegisterConfig(LoidAuthInfo loidAuthInfo, AreaCodeInfo areaCode) throws IOException, InterruptedException {
        // Returns the base-class result. The LAN mapping runs only when logging is enabled, and
        // its outcome is ignored.
        boolean b = super.prepareRegisterConfig(loidAuthInfo, areaCode);
        if (LogConfig.isEnabled()) {
            enableMap2Lan();
        }
        return b;
    }

    @Override
    public int getMaxClients() {

        // The EG_GET_RATE reply is returned as the client limit. An IOException or interrupt gives
        // -1.
        CommandDefaults command = invoker.findItem(CommandId.EG_GET_RATE.ordinal());
        try {
            return invoker.invoke(command);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public boolean register(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        // Clearing both flags makes the next getRegisterStatus start again from the OLT stage.
        super.register(loidAuthInfo);
        // 初始化标志位
        this.loidAuthPassed = false;
        this.tr069WanConnected = false;


        //写入“用户名称”和“用户密码”
        CommandDefaults command = invoker.findItem(CommandId.EG_SET_ACS_REGISTER.ordinal());
        // The LOID credentials are written through the ACS register command, and its result is
        // returned.
        return invoker.invoke(command, loidAuthInfo);
    }

    /**
     * Always returns true unless device info or a sleep throws. Hardware whose version contains
     * V1.0 is power-cycled with one second off. All other hardware just waits five seconds after
     * the reset command.
     */
    @Override
    public boolean reset() throws IOException, InterruptedException {
        super.reset();

        // V1.0 硬件需要断电再上电
        DeviceInfo mr = getDeviceInfo();
        boolean needMlMac = false;
        if (mr != null) {
            String hardwareVersion = mr.hardwareVersion;
            needMlMac = !TextUtils.isEmpty(hardwareVersion) && hardwareVersion.contains("V1.0");
        }

        //重置
        try {
            // Any failure of the reset command is swallowed, so the power cycle or wait still
            // happens.
            CommandDefaults command = invoker.findItem(CommandId.EG_RESET.ordinal());
            invoker.invoke(command);
        } catch (Exception e) {
        }
        if (needMlMac) {
            powerController.powerOff();
            Thread.sleep(1000);
            powerController.powerOn();
        } else {
            Thread.sleep(5 * 1000);
        }
        return true;
    }

    /**
     * Reads the firmware stamp from extendVersion, trimmed, using the parseDate pattern. An empty
     * or unparseable stamp falls back to the base-class date. Every call issues a device-info
     * command.
     */
    @Override
    public Date getDate() throws IOException, InterruptedException {
        String date = getDeviceInfo().extendVersion;
        if (!TextUtils.isEmpty(date)) {
            date = date.trim();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd_HHmm", Locale.CHINA);
            try {
                return simpleDateFormat.parse(date);
            } catch (ParseException e) {
            }
        }
        return super.getDate();
    }

    /**
     * Writes the GPON password whatever the current PON type is.
     */
    @Override
    public boolean setAuthPassword(String password) throws IOException, InterruptedException {
        super.setAuthPassword(password);
        CommandDefaults cmdSetGPONPWD = invoker.findItem(CommandId.G_SET_GPON_PASSWORD.ordinal());
        return invoker.invoke(cmdSetGPONPWD, password);
    }

    /**
     * EPON credentials only reach the base class; no device command is sent, and the result is
     * always true.
     */
    @Override
    public boolean setEponAuthInfo(EponAuthInfo eponAuthInfo) throws IOException, InterruptedException {
        super.setEponAuthInfo(eponAuthInfo);
        return true;
    }

    /**
     * Returns false, before the base class is told, unless the cached PON type is GPON. Both
     * writes are always attempted. The save runs only if both succeed.
     */
    @Override
    public boolean setGPONAuthInfo(GponAuthInfo gponAuthInfo) throws IOException, InterruptedException {
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return false;
        }

        super.setGPONAuthInfo(gponAuthInfo);

        CommandDefaults gponSnCommand = invoker.findItem(CommandId.G_SET_GPON_SN.ordinal());
        boolean snOk = invoker.invoke(gponSnCommand, gponAuthInfo.getSn());
        CommandDefaults gponPasswordCommand = invoker.findItem(CommandId.G_SET_GPON_PASSWORD.ordinal());
        boolean passwordOk = invoker.invoke(gponPasswordCommand, gponAuthInfo.getPassword());

        boolean saved = snOk && passwordOk && saveDatabaseIfNeeded();

        return snOk && passwordOk && saved;
    }

    @Override
    public boolean setGponPassword(String password) throws IOException, InterruptedException {
        return setAuthPassword(password);
    }

    @Override
    public boolean setItmsAuthInfo(ItmsAuthInfo itmsAuthInfo) throws IOException, InterruptedException {
        super.setItmsAuthInfo(itmsAuthInfo);
        // Factory configurations are always written. Other ones are skipped, reported as success,
        // when the device build date is at or after this earlier cutoff. The result of
        // super.setItmsAuthInfo is ignored either way.
        boolean factoryConfig = itmsAuthInfo.isFactoryConfig();
        boolean skipWrite = !factoryConfig && parseDate("160709_2200").compareTo(getDate()) <= 0;
        if (!skipWrite) {
            CommandDefaults manufacturerOuiCommand = invoker.findItem(CommandId.EG_SET_CPE_MANUFACTUREROUI.ordinal());
            boolean ouiOk = invoker.invoke(manufacturerOuiCommand, itmsAuthInfo.manufacturerOUI);

            CommandDefaults serialNumberCommand = invoker.findItem(CommandId.EG_SET_CPE_SN.ordinal());
            boolean snOk = invoker.invoke(serialNumberCommand, itmsAuthInfo.serialNumber);

            // The save runs only when both the OUI and the serial writes succeed.
            boolean saved = ouiOk && snOk && saveDatabaseIfNeeded();

            return ouiOk && snOk && saved;
        } else {
            return true;
        }
    }

    /**
     * Reads the current ACS settings and writes only the fields for which isEqualNonEmpty reports
     * false. A skipped field counts as success. Each field is written independently, so one
     * failure does not stop the rest. The save runs only if every attempted write succeeded.
     */
    @Override
    public boolean setItmsConfig(Tr069Config tr069Config) throws IOException, InterruptedException {
        super.setItmsConfig(tr069Config);

        Tr069Config current;
        current = getItmsConfig();
        boolean urlSame = isEqualNonEmpty(current.getUrl(), tr069Config.getUrl());
        boolean urlOk = true;
        if (!urlSame) {
            CommandDefaults acsUrlCommand = invoker.findItem(CommandId.EG_SET_TR069ACS_URL.ordinal());
            urlOk = invoker.invoke(acsUrlCommand, tr069Config.getUrl());
        }

        boolean acsUserSame = isEqualNonEmpty(current.getAcsUser(), tr069Config.getAcsUser());
        boolean acsUserOk = true;
        if (!acsUserSame) {
            CommandDefaults acsUsernameCommand = invoker.findItem(CommandId.EG_SET_TR069ACS_USERNAME.ordinal());
            acsUserOk = invoker.invoke(acsUsernameCommand, tr069Config.getAcsUser());
        }

        boolean acsPasswordSame = isEqualNonEmpty(current.getAcsPassword(), tr069Config.getAcsPassword());
        boolean acsPasswordOk = true;
        if (!acsPasswordSame) {
            CommandDefaults acsPasswordCommand = invoker.findItem(CommandId.EG_SET_TR069ACS_PASSWORD.ordinal());
            acsPasswordOk = invoker.invoke(acsPasswordCommand, tr069Config.getAcsPassword());
        }

        boolean requestUserSame = isEqualNonEmpty(current.getRequestUser(), tr069Config.getRequestUser());
        boolean requestUserOk = true;
        if (!requestUserSame) {
            CommandDefaults connectionRequestUsernameCommand = invoker.findItem(CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
            requestUserOk = invoker.invoke(connectionRequestUsernameCommand, tr069Config.getRequestUser());
        }

        boolean requestPasswordSame = isEqualNonEmpty(current.getRequestPassword(), tr069Config.getRequestPassword());
        boolean requestPasswordOk = true;
        if (!requestPasswordSame) {
            CommandDefaults connectionRequestPasswordCommand = invoker.findItem(CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
            requestPasswordOk = invoker.invoke(connectionRequestPasswordCommand, tr069Config.getRequestPassword());
        }


        boolean saved = urlOk && acsUserOk && acsPasswordOk && requestUserOk && requestPasswordOk && saveDatabaseIfNeeded();

        return urlOk && acsUserOk && acsPasswordOk && requestUserOk && requestPasswordOk && saved;
    }

    @Override
    public boolean setLoidAuthInfo(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        super.setLoidAuthInfo(loidAuthInfo);
        // The whole LoidAuthInfo object goes to a single command. The save runs only when that
        // command succeeds.
        CommandDefaults command = invoker.findItem(CommandId.EG_SET_LOID_PWD.ordinal());
        boolean loidOk = invoker.invoke(command, loidAuthInfo);
        boolean saved = loidOk && saveDatabaseIfNeeded();
        return loidOk && saved;
    }

    @Override
    public boolean setSimulationMode(OnuConst.SimulationMode simulationMode) throws IOException, InterruptedException {
        super.setSimulationMode(simulationMode);
        // The base class is told first; the result is the device's reply.
        CommandDefaults command = invoker.findItem(CommandId.EG_SET_SIMULATION_MODE.ordinal());
        return invoker.invoke(command, simulationMode);
    }
}
