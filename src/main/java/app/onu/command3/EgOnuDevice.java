/*
 * Adapts the generic ONU configuration API of BaseOnuConfig to one device family by turning each
 * operation into one or more device commands. registerCommand binds an OnuModuleManager and
 * registers a long list of command objects with it; each override then fetches a command by its
 * CommandId ordinal through findItem, runs it with invoke and casts the reply to the expected
 * type, so registerCommand with a non-null manager must run before any other device method. Many
 * overrides call the base-class method first and then talk to the device, and multi-step writes
 * chain set, commit and save-to-database commands in a fixed order. A short-lived WAN list cache,
 * marked dirty by every WAN write here, saves repeated device reads, and the firmware date parsed
 * from the extended version string picks between command variants and sets a shared OnuState flag.
 */
package app.onu.command3;

import android.content.Context;
import android.text.TextUtils;

import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.newonu.beans.SfpType;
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
import com.ralvivan.support.openapi.onu.bean.TnDevice;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;
import com.ralvivan.support.openapi.onu.bean.WirelessDevice;
import com.ralvivan.support.openapi.onu.bean.WlanInfo;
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
 * EG 方案的光猫设备
 */

public final class EgOnuDevice extends BaseOnuConfig {

    /**
     * Assigned only by registerCommand with a non-null argument; every device method dereferences
     * it, so a call made before registration fails with a NullPointerException.
     */
    OnuModuleManager executor;
    private final String logTag = EgOnuDevice.class.getName();//log打印使用的TAG

    // WAN cache
    // Invalidation: any write flips wansDirty; otherwise hit the device only
    // when the in-memory copy is older than cacheTimeoutMs.
    private final long cacheTimeoutMs = 3_000;
    /**
     * Starts true so the first getWans always queries the device; createWan, deleteWan, modifyWan
     * and setSimulationMode set it, and only getWans clears it after a fresh read.
     */
    private volatile boolean wansDirty = true;
    /**
     * Holds the list exactly as the device command returned it, which may be null or empty;
     * getWans treats a null cache as a miss.
     */
    private volatile ArrayList<Wan> wanCache;
    /**
     * Wall-clock millis of the last device read; with cacheTimeoutMs at 3000, a list read at
     * t=10000 is reused through t=13000 and reread from t=13001 on.
     */
    private volatile long wanCacheTime;

    /**
     * Device operations stay unusable until registerCommand supplies a command manager.
     */
    public EgOnuDevice(Context context, PowerControllerFactory.PowerController powerController) {
        super(context, powerController);
    }

    /** Parse "yyyyMMddHHmm", or return new Date(Long.MAX_VALUE) on failure. */
    private static Date parseDate(String s) {
        // SimpleDateFormat is not thread-safe, so a fresh instance per call keeps this static
        // helper from sharing one between threads.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
        try {
            return fmt.parse(s);
        } catch (ParseException e) {
            // The largest representable Date compares after every real date, so callers comparing
            // against it treat a failed parse as the latest possible time.
            return new Date(Long.MAX_VALUE);
        }
    }

    /** True if target is on or after 201804020000. */
    private boolean isOnOrAfterCutoff(Date target) {
        // compareTo returning zero or less means the cutoff is not after target, so an equal
        // instant counts as on or after; a target of new Date(Long.MAX_VALUE), which getDeviceInfo
        // keeps when the version has no parsable date, yields true.
        return parseDate("201804020000").compareTo(target) <= 0;
    }

    /**
     * 为光猫设备绑定命令执行器
     *
     * @param executor 命令执行器
     */
    @Override
    public void registerCommand(OnuModuleManager executor) {

        // A null manager returns before the assignment, so any executor bound earlier and its
        // registrations stay in place.
        if (executor == null) {
            return;
        }

        // Each command object below registers itself with this manager, and the device methods
        // later retrieve them with findItem(CommandId.X.ordinal()), so a new device operation
        // needs both a registration here and a lookup by its id below.
        this.executor = executor;
        // 注册所有EG命令
        new HeartbeatCommand().registerCommand(executor);
        new PonTypeCommand().registerCommand(executor);
        new OpticalPowerCommand().registerCommand(executor);
        new OtherStatisticsCommand().registerCommand(executor);
        new CmccGponPasswordQuery().registerCommand(executor);
        new SetCmccPasswordCommand().registerCommand(executor);
        new CommitGponOnuCommand().registerCommand(executor);
        new ItmsAuthInfoCmd().registerCommand(executor);
        new DeviceInfoCommand().registerCommand(executor);
        new DeviceInfoOperatorCommand().registerCommand(executor);
        new GetSerialNumCmd().registerCommand(executor);
        new RebootCommand().registerCommand(executor);
        new RestoreDefaultCmd().registerCommand(executor);
        new ClearCmd().registerCommand(executor);
        new SaveDbCmd().registerCommand(executor);
        new ActivePartitionCommand().registerCommand(executor);
        new TftpUpgradeCmd().registerCommand(executor);
        new OpticalStateCommand().registerCommand(executor);
        new PonRtxStatisticsCommand().registerCommand(executor);
        new WanStatisticsCommand().registerCommand(executor);
        new GponSnSetter().registerCommand(executor);
        new GponSnCommand().registerCommand(executor);
        new GponPasswordSetter().registerCommand(executor);
        new GponPasswordCommand().registerCommand(executor);
        new BaseMacCommand().registerCommand(executor);
        new LoidAuthInfoCommand().registerCommand(executor);
        new ItmsStatusCommand().registerCommand(executor);
        new DeviceAccountIssueCommand().registerCommand(executor);

        new CreateWanCmd().registerCommand(executor);
        new DeleteWanCmd().registerCommand(executor);
        new WanInfoCmd().registerCommand(executor);
        new SetWanActiveCmd().registerCommand(executor);
        new WanListCommand().registerCommand(executor);
        new ModifyTr069WanCommand().registerCommand(executor);

        new GetAuthStatusCmd().registerCommand(executor);
        new ItmsConfigCmd().registerCommand(executor);
        new GetManufacturerOuiCommand().registerCommand(executor);
        new AcsRegisterCmd().registerCommand(executor);
        new ItmsConfigCommit().registerCommand(executor);
        new Tr069AcsPasswordSetter().registerCommand(executor);
        new Tr069ConnectionRequestPasswordSetter().registerCommand(executor);
        new ConnReqUsernameCommand().registerCommand(executor);
        new AcsUrlCommand().registerCommand(executor);
        new AcsUsernameCmd().registerCommand(executor);
        new SetManufacturerOuiCmd().registerCommand(executor);
        new ManufacturerSnCommand().registerCommand(executor);
        new LoidAuthCommand().registerCommand(executor);
        new SetLoidPwdCmd().registerCommand(executor);

        new GponAuthStatusCommand().registerCommand(executor);
        new GponAuthStatusCommand2().registerCommand(executor);
        new LoidAuthStatusCommand().registerCommand(executor);
        new OltRegisterCommand().registerCommand(executor);
        new RegisterProgressCommand().registerCommand(executor);

        new AcsRegisterCompleteCommand().registerCommand(executor);

        new VoipBasicCommitCommand().registerCommand(executor);
        new SetVoipPortEnableCommand().registerCommand(executor);
        new SipPrePrxServerCommand().registerCommand(executor);

        new VoipRegistrarPortCommand().registerCommand(executor);

        new VoipRegistrarServerCommand().registerCommand(executor);

        new SetSipAuthNameCmd().registerCommand(executor);

        new SetSipDisplayNameCmd().registerCommand(executor);
        new SipProxyAddrSetCommand().registerCommand(executor);

        new SipProxyPortSetCommand().registerCommand(executor);
        new SetVoipSipProtocolCommand().registerCommand(executor);
        new SetVoipProxyAddrCommand().registerCommand(executor);

        new SipProxyPortSetter().registerCommand(executor);

        new SipPasswordSetter().registerCommand(executor);
        new CommitVoipAdvancedCommand().registerCommand(executor);
        new SetVoipSipDomainCommand().registerCommand(executor);
        new SetSipDisplayNumberCmd().registerCommand(executor);

        new VoipBasicCommonCommand().registerCommand(executor);
        new VoipEntryCommand().registerCommand(executor);
        new VoipAdvancedCommonCommand().registerCommand(executor);
        new VoipH248CommonQuery().registerCommand(executor);

        new VoipH248PhysicalTermIdQuery().registerCommand(executor);
        new VoipH248DeviceIdSetter().registerCommand(executor);
        new SetVoipEphemeralTermIdNumCommand().registerCommand(executor);
        new VoipEphemeralTermIdCommand().registerCommand(executor);
        new VoipMgControllerCommand().registerCommand(executor);
        new SetMgControllerPortCmd().registerCommand(executor);
        new SetMgPortCmd().registerCommand(executor);
        new SetPhysicalTermIdCmd().registerCommand(executor);

        new SetVoipSbmgControllerCommand().registerCommand(executor);
        new SetVoipSbmgControllerPortCommand().registerCommand(executor);

        new VoipEnableQuery().registerCommand(executor);
        new VoipStatusQuery().registerCommand(executor);
        new VoipH248Commit().registerCommand(executor);

        new GemPortCmd().registerCommand(executor);
        new GetTcontsCmd().registerCommand(executor);
        new GetLlidCommand().registerCommand(executor);

        new OpticalToLanOnCommand().registerCommand(executor);
        new OpticalToLanOffCommand().registerCommand(executor);

        new WanPppoeCommand().registerCommand(executor);
        new WanVlanCommand().registerCommand(executor);
        new ModifyWanNetInfoCommand().registerCommand(executor);
        new BaseMacSetCommand().registerCommand(executor);

        new DhcpStateSetter().registerCommand(executor);
        new DhcpStateQuery().registerCommand(executor);
        new SetWanDhcpStateCommand().registerCommand(executor);
        new DhcpEnableCommand().registerCommand(executor);
        new SetWanDhcpRelayCommand().registerCommand(executor);
        new DhcpRelayStateCommand().registerCommand(executor);

        new WlanApDisplayCmd().registerCommand(executor);
        new SetWlanApCommand().registerCommand(executor);
        new WlanInfoCommand().registerCommand(executor);
        new WlanInfoAddCommand().registerCommand(executor);
        new WlanInfoChangeCommand().registerCommand(executor);
        new WpsEnableDisplayCommand().registerCommand(executor);
        new WpsEnableCommand().registerCommand(executor);
        new WpsModeDisplayCommand().registerCommand(executor);
        new WpsModeCommand().registerCommand(executor);

        new WirelessDevicesCmd().registerCommand(executor);
        new WlanDhcpDevicesQuery().registerCommand(executor);

        new TnDeviceDisplayCommand().registerCommand(executor);
        new GetSfpModeCmd().registerCommand(executor);
        new AreaCodeCommand().registerCommand(executor);
        new AreaCodeSetCommand().registerCommand(executor);

    }

    @Override
    public boolean setPonType(OnuConst.PonType ponType) throws IOException, InterruptedException {
        // Base-class bookkeeping runs first, then the partition for the requested PON type is
        // activated on the device; that activation's boolean becomes the result unless the ITMS
        // step below replaces it.
        super.setPonType(ponType);

        OnuDefaults command = executor.findItem(CommandId.EG_ACTIVE_PARTITION.ordinal());
        boolean result = (boolean) executor.invoke(command, ponType);
        try {
            //根据激活的PonType设置不同的OUI前缀
            List<ItmsAuthInfo> itmsAuthInfos = itmsStore.queryAll();
            // Only the first stored ITMS record is rewritten; with no records the activation
            // result stands and the method goes on to the reset.
            if (itmsAuthInfos == null || itmsAuthInfos.size()==0) {
                SenterLog.wtf(logTag, "没有找到相关的ITMS配置");

            } else {

                ItmsAuthInfo itmsAuthInfo = itmsAuthInfos.get(0);
                String OUI = itmsAuthInfo.manufacturerOUI;
                String serial = itmsAuthInfo.serialNumber;

                // EPON and GPON each get a fixed OUI; any other PON type keeps the OUI already
                // stored in the record.
                switch (ponType) {
                    case EPON:
                        OUI = "534545";
                        break;
                    case GPON:
                        OUI = "534547";
                        break;
                    default:
                        break;
                }
                // The new serial is the fixed prefix, then the OUI, then the last six characters
                // of the stored serial; with a six-character OUI that is 5 + 6 + 6 = 17
                // characters.
                String newSerial = "53656";
                newSerial += OUI;
                // The range runs from length-6 to length, so the stored serial needs at least six
                // characters, otherwise substring throws StringIndexOutOfBoundsException; for a
                // 12-character serial, characters 6 to 11 are kept.
                String subStr = serial.substring(serial.length() - 6, serial.length());
                newSerial += subStr;
                itmsAuthInfo.manufacturerOUI = OUI;
                itmsAuthInfo.serialNumber = newSerial;

                // setItmsAuthInfo may first query the device to fill empty version fields, then
                // writes the OUI and serial; its boolean replaces the activation result from
                // above.
                result = setItmsAuthInfo(itmsAuthInfo);

            }

        } catch (SQLException e) {
            // A storage failure only prints the stack trace; the activation result is kept and the
            // reset below still follows.
            e.printStackTrace();
        }

        // && short-circuits, so reset and its 10-second sleep run only when the previous step
        // returned true; a false result returns at once without resetting.
        return result && reset();
    }

    @Override
    public boolean updatePonType(String imgFileName, OnuConst.PonType ponType) throws IOException, InterruptedException {
        // ponType is not used here; the image name goes on to update together with a fixed TFTP
        // server address.
        return update(imgFileName, "192.168.2.2");

    }


    @Override
    public boolean update(String upgradeImgName, String serverIp) throws IOException, InterruptedException {
        // Base bookkeeping runs first and receives both arguments.
        super.update(upgradeImgName, serverIp);
        //先升版本
        OnuDefaults command = executor.findItem(CommandId.EG_TFTP_UPDATE_VERSION.ordinal());
        // Only serverIp reaches the TFTP command. upgradeImgName goes to the base class alone.
        boolean result = (boolean) executor.invoke(command, serverIp);
        //逗留15秒
        int sleepTimes = 15 * 1000;
        // The 15-second pause follows the command whatever it returned, so every call blocks at
        // least that long; an interrupt ends the wait with InterruptedException and the command's
        // result is not returned.
        Thread.sleep(sleepTimes);
        return result;

    }


    @Override
    public boolean updateWithPonType(String upgradeImgName, String serverIp, OnuConst.PonType ponType) throws IOException, InterruptedException {
        // ponType is not used; the call behaves exactly like update with the same image name and
        // server.
        return update(upgradeImgName, serverIp);
    }


    /**
     * 设置指定WAN口的DHCP中继状态
     *
     * @param what WAN名称
     * @param b    是否启用
     * @return true表示设置成功
     * @throws IOException
     * @throws InterruptedException
     */
    @Override
    public boolean setWanDhcpRelayState(String what, boolean b) throws IOException, InterruptedException {

        OnuDefaults command = executor.findItem(CommandId.EG_SET_WAN_DHCP_REALY_STATE.ordinal());
        // invoke returns Object; the (boolean) cast unboxes it, so a null reply throws
        // NullPointerException and a reply of another type throws ClassCastException. The same
        // holds for every primitive boolean cast in this class.
        boolean result = (boolean) executor.invoke(command, what, b);
        return result;
    }

    /**
     * 设置是否使能dhcp
     *
     * @param what 是否使能
     * @return true表示设置成功
     * @throws IOException
     * @throws InterruptedException
     */
    @Override
    public boolean setDhcpState(boolean what) throws IOException, InterruptedException {

        OnuDefaults command = executor.findItem(CommandId.EG_SET_DHCP_STATE.ordinal());
        // Device-wide DHCP switch, unlike setWanDhcpState which targets one WAN by name.
        boolean result = (boolean) executor.invoke(command, what);
        return result;
    }

    /**
     * 添加wlan信息
     *
     * @param wlanInfo wlan信息实例
     * @return true表示设置成功
     * @throws IOException
     * @throws InterruptedException
     */
    @Override
    public boolean addWlanInfo(WlanInfo wlanInfo) throws IOException, InterruptedException {

        OnuDefaults command = executor.findItem(CommandId.EG_WLAN_INFO_ADD.ordinal());
        // The WlanInfo object goes to the add command as it is; changeWlanInfo uses the same shape
        // with the change command.
        return (boolean) executor.invoke(command, wlanInfo);
    }

    /**
     * 设置指定WAN口的DHCP状态
     *
     * @param what WAN名称
     * @param on   是否启用
     * @return true表示设置成功
     * @throws IOException
     * @throws InterruptedException
     */
    @Override
    public boolean setWanDhcpState(String what, boolean on) throws IOException, InterruptedException {
        OnuDefaults command = executor.findItem(CommandId.EG_SET_WAN_DHCP_STATE.ordinal());
        // The WAN name and flag go to the device in that order; the cached WAN list is not marked
        // dirty here.
        boolean result = (boolean) executor.invoke(command, what, on);
        return result;
    }

    /**
     * 重启
     *
     * @return true表示设置成功
     * @throws IOException
     * @throws InterruptedException
     */
    @Override
    public boolean reboot() throws IOException, InterruptedException {
        // Base bookkeeping runs before the reboot command is sent; only the device reply decides
        // the result.
        super.reboot();

        OnuDefaults command = executor.findItem(CommandId.EG_REBOOT.ordinal());
        return (boolean) executor.invoke(command);
    }

    @Override
    public boolean changeWlanInfo(WlanInfo wlanInfo) throws IOException, InterruptedException {
        OnuDefaults command = executor.findItem(CommandId.EG_WLAN_INFO_CHANGE.ordinal());
        return (boolean) executor.invoke(command, wlanInfo);
    }

    @Override
    public boolean clear() throws IOException, InterruptedException {
        // Base bookkeeping runs before the clear command; the device reply is the result.
        super.clear();

        OnuDefaults command = executor.findItem(CommandId.EG_CLEAR.ordinal());
        return (boolean) executor.invoke(command);
    }

    /**
     * 创建WAN连接
     *
     * @param wan 宽带网络接口实例
     * @return 错误码
     * @throws IOException
     * @throws InterruptedException
     */
    @Override
    public Wan.ErrorNO createWan(Wan wan) throws IOException, InterruptedException {
        Wan.ErrorNO errorNO;
        // A TR069 WAN is not created here: it is forced to index 1 and written with the
        // TR069-modify command, so it always lands on the first WAN instance and skips the
        // duplicate check.
        if (wan.getServiceModel() == Wan.ServiceModel.TR069) {
            wan.setIndex("1");
            wansDirty = true;
            OnuDefaults command = executor.findItem(CommandId.EG_MODIFY_TR069_WAN.ordinal());
            errorNO = (Wan.ErrorNO) executor.invoke(command, wan);
        } else {
            // getWans may answer from the 3-second cache; since each WAN write in this class marks
            // the cache dirty, the duplicate check sees writes made through this object.
            if (hasSameServiceModel(getWans(), wan)) {
                errorNO = Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
            } else {
                OnuDefaults command = executor.findItem(CommandId.EG_CREATE_WAN.ordinal());
                errorNO = (Wan.ErrorNO) executor.invoke(command, wan);
                // Marked dirty whatever errorNO says, so the next getWans rereads the device after
                // failed and successful creations alike.
                wansDirty = true;
                if (errorNO == Wan.ErrorNO.SUCCESS) {
                    // After a successful IPTV creation the raw WAN list is read back to find the
                    // IPTV interface name, and DHCP relay is switched on for the first IPTV entry
                    // found; that relay call's boolean is not checked, so SUCCESS is returned
                    // either way, and if no IPTV raw entry appears nothing further is sent.
                    if (wan.getServiceModel() == Wan.ServiceModel.IPTV) {
                        List<RawWan> rawWanList = getRawWans();
                        for (RawWan rawWan :
                                rawWanList) {
                            if (rawWan.serviceModel == Wan.ServiceModel.IPTV) {
                                setWanDhcpRelayState(rawWan.getWanInterface(), true);
                                errorNO = Wan.ErrorNO.SUCCESS;
                                break;
                            }
                        }

                    }

                }

            }
        }
        return errorNO;
    }

    @Override
    public boolean disableMap2Lan() throws IOException, InterruptedException {
        // The device reply is the result; the base-class call comes after the command and cannot
        // change it.
        OnuDefaults command = executor.findItem(CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN_OFF.ordinal());
        boolean result = (boolean) executor.invoke(command);
        super.disableMap2Lan();
        return result;
    }

    @Override
    public Wan.ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException {
        Wan.ErrorNO errorNO;
        // Checks run in order: a WAN whose service model is absent from the current list is
        // reported missing; index 1, where createWan puts the TR069 WAN, reports SUCCESS without
        // sending any command; only other indexes reach the delete command.
        if (!hasSameServiceModel(getWans(), wan)) {
            errorNO = Wan.ErrorNO.FAIL_WAN_NO_EXIST;
        } else if ("1".equals(wan.getIndex())) {
            errorNO = Wan.ErrorNO.SUCCESS;
        } else {
            OnuDefaults command = executor.findItem(CommandId.EG_DEL_WAN_INSTANCE.ordinal());
            // Marked dirty before invoke, so even if the command throws, the next getWans rereads
            // the device.
            wansDirty = true;
            errorNO = (Wan.ErrorNO) executor.invoke(command, wan);
        }
        return errorNO;
    }

    /**
     * 获取原始WAN信息列表（lan口配置模式）
     *
     * @return 原始wan信息列表
     * @throws IOException
     * @throws InterruptedException
     */
    @Override
    public List<RawWan> getRawWans() throws IOException, InterruptedException {
        // Reads the raw per-LAN WAN view straight from the device; unlike getWans this never
        // touches the cache.
        OnuDefaults command = executor.findItem(CommandId.EG_GET_LANMODE.ordinal());
        return (List<RawWan>) executor.invoke(command);
    }

    /**
     * 区域信息是否是正确的
     *
     * @param areaCodeInfo 区域信息实例
     * @return true表示区域不为空且不是通用区域
     */
    @Override
    protected boolean needRestore(AreaCodeInfo areaCodeInfo) {
        // True only for a non-null area other than Common; null and Common both give false.
        return (areaCodeInfo != null && (areaCodeInfo.getAreaCode() != AreaCodeInfo.AreaCode.Common));
    }

    @Override
    public boolean isAvailable() {
        return super.isAvailable();
    }

    /**
     * 使能光同LAN端口映射
     *
     * @return true表示使能成功
     * @throws IOException
     * @throws InterruptedException
     */
    @Override
    public boolean enableMap2Lan() throws IOException, InterruptedException {
        OnuDefaults command = executor.findItem(CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN_ON.ordinal());
        boolean result = (boolean) executor.invoke(command);
        super.enableMap2Lan();
        return result;
    }

    /**
     * 获取GPON认证密码
     *
     * @return 认证密码
     * @throws IOException
     * @throws InterruptedException
     */
    @Override
    public String getAuthPassword() throws IOException, InterruptedException {
        // The base call's return value is discarded; only the device reply is returned. Many
        // getters below follow this call-base-then-query pattern.
        super.getAuthPassword();
        OnuDefaults command = executor.findItem(CommandId.EG_GET_CMCC_GPON_ONU_PASSWORD.ordinal());
        return (String) executor.invoke(command);
    }

    /**
     * 查询设备信息，包括扩展版本、运营商和PON类型
     *
     * @return 设备信息实例
     * @throws IOException
     * @throws InterruptedException
     */
    @Override
    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        // Two device reads feed this: the extended-version query supplies version text and
        // operator, the PON-type query supplies ponType; a fresh DeviceInfo is filled from them,
        // so fields not copied here keep their defaults.
        super.getDeviceInfo();
        DeviceInfo deviceInfo = new DeviceInfo();
        OnuDefaults command = executor.findItem(CommandId.EG_GET_DEVICE_INFO_EXTENDVER.ordinal());
        DeviceInfo versionInfo = (DeviceInfo) executor.invoke(command);//获取版本信息

        command = executor.findItem(CommandId.EG_CHECK_PON_TYPE.ordinal());
        OnuConst.PonType ponType = (OnuConst.PonType) executor.invoke(command);//获取PON类型

        String extVersion = versionInfo.extendVersion;
        // Stays at the far-future sentinel unless the trimmed version splits on '_' into exactly
        // three parts and the third parses as yyyyMMddHHmm; a version with four underscore fields,
        // or a third field of letters, keeps the sentinel.
        Date extDate = new Date(Long.MAX_VALUE);
        if (!TextUtils.isEmpty(extVersion)) {
            String[] parts = extVersion.trim().split("_");
            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);

            try {
                if (parts.length == 3) {
                    extDate = fmt.parse(parts[2]);
                }
            } catch (ParseException ignored) {

            }
        }



        // After these copies the shared OnuState destroyed flag is recomputed on every call: true
        // only when the firmware date is on or after the cutoff and the operator matches the
        // expected marker ignoring case. An unparsed date stays at the sentinel, which counts as
        // after the cutoff, so the operator alone decides then. operator must be non-null or
        // equalsIgnoreCase throws.
        deviceInfo.extendVersion = versionInfo.extendVersion;
        deviceInfo.operator = versionInfo.operator;
        deviceInfo.ponType = ponType;
        //版本日期不早于截止日期且运营商为cmcc时置位
        OnuState.getInstance().setDestroyed(isOnOrAfterCutoff(extDate) && deviceInfo.operator.equalsIgnoreCase("cmcc"));

        return deviceInfo;

    }

    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        super.getEponAuthInfo();
        // EPON authentication info is only the base MAC read from the device, wrapped in a new
        // EponAuthInfo.
        OnuDefaults command = executor.findItem(CommandId.E_GET_BASE_MAC.ordinal());
        String mac = (String) executor.invoke(command);
        return new EponAuthInfo(mac);
    }

    @Override
    public EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException {
        super.getEponAuthStatus();
        // The PON type comes from the shared OnuState, not from a device query; on a non-EPON unit
        // this returns null and sends nothing, so callers must handle null.
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.EPON) {
            return null;
        }
        OnuDefaults command = executor.findItem(CommandId.E_GET_AUTHSTATUS.ordinal());
        EponAuthStatus status = (EponAuthStatus) executor.invoke(command);
        return status;
    }

    @Override
    public GponAuthInfo getGPONAuthInfo() throws IOException, InterruptedException {
        super.getGPONAuthInfo();
        OnuDefaults command = executor.findItem(CommandId.G_GET_GPON_SN.ordinal());
        String sn = (String) executor.invoke(command);
        command = executor.findItem(CommandId.G_GET_GPON_PASSWORD.ordinal());
        String password = (String) executor.invoke(command);
        return new GponAuthInfo(sn, password);
    }

    @Override
    public GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException {
        super.getGponAuthStatus();
        // Same guard as getEponAuthStatus: any non-GPON state returns null without querying the
        // device.
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return null;
        }
        // The result merges two replies: PON id and registration status come from the registration
        // query, the register-auth state from the auth query; both replies must be non-null.
        GponAuthStatus authStatus = new GponAuthStatus();
        OnuDefaults command = executor.findItem(CommandId.G_GET_AUTHSTATUS.ordinal());
        GponAuthStatus authInfo = (GponAuthStatus) executor.invoke(command);

        command = executor.findItem(CommandId.G_GET_GPON_REG.ordinal());
        GponAuthStatus regInfo = (GponAuthStatus) executor.invoke(command);
        authStatus.setPonId(regInfo.getPonId());
        authStatus.setRegStatus(regInfo.getRegStatus());
        authStatus.setRegisterAuthState(authInfo.getRegisterAuthState());
        return authStatus;
    }

    @Override
    public String getGponPassword() throws IOException, InterruptedException {
        super.getGponPassword();
        OnuDefaults command = executor.findItem(CommandId.G_GET_GPON_PASSWORD.ordinal());
        return (String) executor.invoke(command);
    }

    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        super.getItmsAuthInfo();

        // Three reads combine here: hardware version, software version and model from the ITMS
        // query, serial number and OUI from two separate queries; other fields of the new object
        // stay at their defaults.
        ItmsAuthInfo info = new ItmsAuthInfo();
        OnuDefaults command = executor.findItem(CommandId.EG_GET_DEVICE_INFO_ITMSAUTHINFO.ordinal());
        ItmsAuthInfo deviceItms = (ItmsAuthInfo) executor.invoke(command);

        command = executor.findItem(CommandId.EG_GET_DEVICE_INFO_SERIALNM.ordinal());
        String serialNm = (String) executor.invoke(command);

        command = executor.findItem(CommandId.EG_GET_CPE_MANUFACTUREROUI.ordinal());
        String OUI = (String) executor.invoke(command);

        info.hardwareVersion = deviceItms.hardwareVersion;
        info.softwareVersion = deviceItms.softwareVersion;
        info.modelName = deviceItms.modelName;
        info.serialNumber = serialNm;
        info.manufacturerOUI = OUI;

        return info;
    }

    @Override
    public Tr069Config getItmsConfig() throws IOException, InterruptedException {
        super.getItmsConfig();
        OnuDefaults command = executor.findItem(CommandId.EG_GET_ITMSCONFIG.ordinal());
        return (Tr069Config) executor.invoke(command);

    }

    @Override
    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        super.getItmsStatus();
        OnuDefaults command = executor.findItem(CommandId.EG_GET_ENTRY_CWMP.ordinal());
        // Inform state and request state come from the CWMP entry, the issue result from the
        // device-account entry; both replies must be non-null.
        ItmsStatus cwmpStatus = (ItmsStatus) executor.invoke(command, new Object[0]);

        command = executor.findItem(CommandId.EG_GET_ENTRY_DEVICE_ACCOUNT.ordinal());
        ItmsStatus accountStatus = (ItmsStatus) executor.invoke(command, new Object[0]);

        return new ItmsStatus(cwmpStatus.getInformState(), accountStatus.getIssueResult(), cwmpStatus.getReqState());

    }

    /**
     * 获取Loid认证信息
     *
     * @return Loid认证信息
     */
    @Override
    public LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException {
        super.getLoidAuthInfo();
        OnuDefaults command = executor.findItem(CommandId.EG_GET_XPON_LOID_AUTH_INFO.ordinal());
        // The LOID query receives the PON type held in OnuState, so the reply format follows what
        // the shared state says, not a fresh device read.
        LoidAuthInfo result = (LoidAuthInfo) executor.invoke(command, OnuState.getInstance().getPonType());
        String password = result.getPassword();
        // Logs only whether a password is present, never its value; result must be non-null for
        // getPassword.
        SenterLog.error(logTag, TextUtils.isEmpty(password) ? "loid password empty" : "loid password set");
        return result;
    }

    @Override
    public LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException {
        super.getLoidAuthStatus();
        OnuDefaults command = executor.findItem(CommandId.EG_GET_XPON_LOID_AUTH_STATUS.ordinal());
        LoidAuthStatus status = (LoidAuthStatus) executor.invoke(command);
        return status;
    }

    @Override
    public AreaCodeInfo.Operator getOperator() throws IOException, InterruptedException {
        // Each call runs getDeviceInfo, costing two device reads and recomputing the OnuState
        // flag; the markers are tested in a fixed order with case-sensitive contains, so a version
        // holding more than one marker returns the first match.
        String producerInfo = getDeviceInfo().extendVersion;
        if (!TextUtils.isEmpty(producerInfo)) {
            if (producerInfo.contains("CMCC")) {
                return AreaCodeInfo.Operator.CMCC;
            } else if (producerInfo.contains("CTCC")) {
                return AreaCodeInfo.Operator.CTCC;
            } else if (producerInfo.contains("CUCC")) {
                return AreaCodeInfo.Operator.CUCC;
            }
        }
        // No version text, or text without any marker, defers to the base class.
        return super.getOperator();
    }

    @Override
    public OpticalPower getOpticalPower() throws IOException, InterruptedException {
        super.getOpticalPower();
        OnuDefaults command = executor.findItem(CommandId.EG_GET_DDMI1.ordinal());
        return (OpticalPower) executor.invoke(command);
    }

    @Override
    public AcsRegStatus.RegisterProcess getRegisterStatus() throws IOException, InterruptedException {
        super.getRegisterStatus();
        SenterLog.debug(logTag, "getRegisterStatus: acs reg olt");
        OnuDefaults command = executor.findItem(CommandId.EG_GET_TR069ACS_REGISTER_OLT.ordinal());
        // Registration is checked in up to three stages, each queried only when the previous
        // reached its OK state: OLT, then the management channel, then completion. The returned
        // RegisterProcess is from the last stage queried, so the caller sees where progress
        // stopped; each reply must be non-null.
        AcsRegStatus.RegisterProcess result = (AcsRegStatus.RegisterProcess) executor.invoke(command);
        if (result.registerState == AcsRegStatus.REGISTER_STATE.REGISTER_OLT_OK) {
            SenterLog.debug(logTag, "getRegisterStatus: acs reg acsconn");
            command = executor.findItem(CommandId.EG_GET_TR069ACS_REGISTER_CONN.ordinal());
            result = (AcsRegStatus.RegisterProcess) executor.invoke(command);
            if (result.registerState == AcsRegStatus.REGISTER_STATE.REGISTER_CHANNEL_OK) {
                SenterLog.debug(logTag, "getRegisterStatus: acs reg complete");
                command = executor.findItem(CommandId.EG_GET_TR069ACS_REGISTER_COMPLETE.ordinal());
                result = (AcsRegStatus.RegisterProcess) executor.invoke(command);
                SenterLog.debug(logTag, "getRegisterStatus: acs reg return completereg");
            } else {
                SenterLog.debug(logTag, "getRegisterStatus: acs reg return tr069");
            }
        } else {
            SenterLog.debug(logTag, "getRegisterStatus: acs reg return loidauth");
        }
        return result;
    }

    @Override
    public OnuConst.SimulationMode getSimulationMode() throws IOException, InterruptedException {
        super.getSimulationMode();
        // IPTV is reported if any bound WAN serves IPTV or OTHER; unbound WANs are ignored, and an
        // empty list gives INTERNET.
        List<Wan> wanList = getWans();
        for (Wan wan : wanList) {
            if (wan.bind && (wan.serviceModel == Wan.ServiceModel.IPTV || wan.serviceModel == Wan.ServiceModel.OTHER)) {
                return OnuConst.SimulationMode.IPTV;
            }
        }
        return OnuConst.SimulationMode.INTERNET;
    }

    @Override
    public List<TnDevice> getTnDevices() throws IOException, InterruptedException {
        OnuDefaults command = executor.findItem(CommandId.EG_TN_DEVICES_DISPLAY.ordinal());
        return (List<TnDevice>) executor.invoke(command);
    }

    @Override
    public VoIP getVoIP() throws IOException, InterruptedException {
        OnuDefaults command = executor.findItem(CommandId.EG_GET_VOIPBASICCOMMON.ordinal());
        // The common-basic reply is the object finally returned; fields from the entry, advanced
        // and H.248 queries are copied onto it, so five device reads build one VoIP and each reply
        // must be non-null.
        VoIP commonVoIP = (VoIP) executor.invoke(command, new Object[0]);
        command = executor.findItem(CommandId.EG_GET_VOIPBASICENTRY0.ordinal());
        VoIP entryVoIP = (VoIP) executor.invoke(command, new Object[0]);
        command = executor.findItem(CommandId.EG_GET_VOIPADVANCEDCOMMON.ordinal());
        VoIP advancedVoIP = (VoIP) executor.invoke(command, new Object[0]);
        //VoipBasic
        commonVoIP.setVoIPAdvancedSIPDomain(advancedVoIP.getVoIPAdvancedSIPDomain());
        commonVoIP.setVoIPBasicSIPDisplayNumber(entryVoIP.getVoIPBasicSIPDisplayNumber());
        commonVoIP.setVoIPBasicSIPAuthenticationName(entryVoIP.getVoIPBasicSIPAuthenticationName());
        commonVoIP.setVoIPBasicSIPPassword(entryVoIP.getVoIPBasicSIPPassword());
        commonVoIP.setVoIPBasicSIPDisplayName(entryVoIP.getVoIPBasicSIPDisplayName());
        commonVoIP.setVoIPBasicPortEnable(entryVoIP.isVoIPBasicPortEnable());

        //VoipH248
        command = executor.findItem(CommandId.EG_GET_VOIPH248_COMMON.ordinal());
        VoIP commonH248 = (VoIP) executor.invoke(command, new Object[0]);
        command = executor.findItem(CommandId.EG_GET_VOIPH248_ENTRY0.ordinal());
        VoIP entryH248 = (VoIP) executor.invoke(command, new Object[0]);

        commonVoIP.setVoIPH248DeviceID(commonH248.getVoIPH248DeviceID());
        commonVoIP.setVoIPH248MGPort(commonH248.getVoIPH248MGPort());
        commonVoIP.setVoIPH248MGControler(commonH248.getVoIPH248MGControler());
        commonVoIP.setVoIPH248MGControlerPort(commonH248.getVoIPH248MGControlerPort());

        commonVoIP.setVoIPH248SBMGControler(commonH248.getVoIPH248SBMGControler());
        commonVoIP.setVoIPH248SBMGControlerPort(commonH248.getVoIPH248SBMGControlerPort());
        commonVoIP.setVoIPH248EphemeralTermIDNum(commonH248.getVoIPH248EphemeralTermIDNum());
        commonVoIP.setVoIPH248EphemeralTermIDUniform(commonH248.isVoIPH248EphemeralTermIDUniform());
        commonVoIP.setVoIPH248PhysicalTermID(entryH248.getVoIPH248PhysicalTermID());
        SenterLog.debug(logTag, "getVoIP: " + commonVoIP.toString());

        return commonVoIP;
    }

    @Override
    public VoIPCommon.VoipStatus getVoipStatus() throws IOException, InterruptedException {
        super.getVoipStatus();
        OnuDefaults command = executor.findItem(CommandId.EG_GET_VOIP_ENABLE.ordinal());
        // The status query is sent only when VoIP is enabled; a disabled unit reports initializing
        // without a second read.
        boolean isEnable = (boolean) executor.invoke(command, new Object[0]);
        if (isEnable) {
            command = executor.findItem(CommandId.EG_GET_VOIP_STATUS.ordinal());
            return (VoIPCommon.VoipStatus) executor.invoke(command, new Object[0]);
        } else {
            return VoIPCommon.VoipStatus.initializing;
        }
    }

    /**
     * 获取当前增加的WAN信息列表
     *
     * @return WAN信息实例列表
     * @throws IOException
     * @throws InterruptedException
     */
    @Override
    public ArrayList<Wan> getWans() throws IOException, InterruptedException {
        super.getWans();

        // Returned only when the device reports no WANs; every other path returns the cached list
        // instance.
        final ArrayList<Wan> result = new ArrayList<>();

        // Cache hit
        if (!wansDirty && wanCache != null
                && (System.currentTimeMillis() - wanCacheTime <= cacheTimeoutMs)) {
            // A hit needs all three: no write since the last read, a non-null cache, and age of at
            // most 3000 ms. The cached instance itself is returned, so changes a caller makes to
            // the list show up in later hits.
            return wanCache;
        }

        // Cache miss: query device
        OnuDefaults command = executor.findItem(CommandId.EG_GET_WAN_INFO.ordinal());
        @SuppressWarnings("unchecked")
        ArrayList<Wan> devWans = (ArrayList<Wan>) executor.invoke(command);

        // Store
        wanCache = devWans;
        // The reply is stored even when null or empty; a null cache fails the hit test, so a
        // device reporting no list is queried on every call, while an empty list is reused for up
        // to 3 seconds.
        wanCacheTime = System.currentTimeMillis();
        // Cleared only after a completed read; if invoke throws, the flags stay as they were and
        // the next call queries again.
        wansDirty = false;

        if (devWans == null || devWans.size() == 0) {
            return result;
        }

        result.addAll(devWans);
        return wanCache;
    }

    @Override
    public List<WirelessDevice> getWirelessDevices() throws IOException, InterruptedException {
        OnuDefaults command = executor.findItem(CommandId.EG_WLAN_DHCP_DEVICES_DISPLAY.ordinal());
        return (List<WirelessDevice>) executor.invoke(command);
    }

    /**
     * 查询Wlan AP 状态
     *
     * @return true表示状态可用
     */
    @Override
    public boolean getWlanApState() throws IOException, InterruptedException {
        OnuDefaults command = executor.findItem(CommandId.EG_WLAN_AP_DIAPALY.ordinal());
        return (boolean) executor.invoke(command);
    }

    @Override
    public List<WlanInfo> getWlanInfos() throws IOException, InterruptedException {
        OnuDefaults command = executor.findItem(CommandId.EG_WLAN_INFO_DISPLAY.ordinal());
        return (List<WlanInfo>) executor.invoke(command);

    }

    @Override
    public boolean getWpsEnable() throws IOException, InterruptedException {

        OnuDefaults command = executor.findItem(CommandId.EG_WLAN_WPS_ENABLE_DISPLAY.ordinal());
        return (boolean) executor.invoke(command);
    }

    @Override
    public boolean getWpsMode() throws IOException, InterruptedException {
        OnuDefaults command = executor.findItem(CommandId.EG_WLAN_WPS_MODE_DISPLAY.ordinal());
        return (boolean) executor.invoke(command);
    }

    @Override
    public boolean getDhcpState() throws IOException, InterruptedException {
        OnuDefaults command = executor.findItem(CommandId.EG_GET_DHCP_STATE.ordinal());
        return (boolean) executor.invoke(command);

    }

    @Override
    public boolean isOpticalConnected() throws IOException, InterruptedException {
        super.isOpticalConnected();
        OnuDefaults command = executor.findItem(CommandId.EG_GET_OPTICAL_STATE.ordinal());
        return (boolean) executor.invoke(command);
    }

    @Override
    public WanStatistics getWanStatistics() throws IOException, InterruptedException {
        super.getWanStatistics();
        // Chooses between two statistics commands by firmware date: a date on or after the fixed
        // threshold selects the second variant. getDate falls back to the base-class date when the
        // version string has no parsable date, so the choice then rests on that value.
        Date date = getDate();
        OnuDefaults command;
        //版本日期不早于201706300000时使用第二条命令
        if (parseDate("201706300000").compareTo(date) <= 0) {
            command = executor.findItem(CommandId.EG_GET_PON_RTX_STATIC2.ordinal());
        } else {
            command = executor.findItem(CommandId.EG_GET_PON_RTX_STATIC.ordinal());
        }
        return (WanStatistics) executor.invoke(command);
    }

    @Override
    public boolean isConfigured() {
        // Always false for this device family.
        return false;
    }


    @Override
    public OnuConst.PonType getPonType() throws IOException, InterruptedException {
        super.getPonType();
        OnuDefaults command = executor.findItem(CommandId.EG_CHECK_PON_TYPE.ordinal());
        return (OnuConst.PonType) executor.invoke(command);
    }

    @Override
    public LLIDReleated getLLIDReleated() throws IOException, InterruptedException {
        SenterLog.debug(logTag, "getLLIDReleated: ");
        LLIDReleated llidReleated = new LLIDReleated();

        // Three string reads fill the GEM port, T-CONT and LLID fields; each value is passed
        // through as the device returned it.
        OnuDefaults command = executor.findItem(CommandId.EG_GET_GEMPORT.ordinal());
        String gemPort = (String) executor.invoke(command);
        command = executor.findItem(CommandId.EG_GET_TCONTS.ordinal());
        String tConts = (String) executor.invoke(command);
        command = executor.findItem(CommandId.EG_GET_LLID.ordinal());
        String lLid = (String) executor.invoke(command);

        llidReleated.GEMPORT = gemPort;
        llidReleated.TCONTS = tConts;
        llidReleated.LLID = lLid;
        return llidReleated;
    }

    @Override
    public Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException {
        // Marked dirty first, so the cache is reread next time even if a command below throws.
        wansDirty = true;
        if (wan.getServiceModel() == Wan.ServiceModel.TR069) {
            OnuDefaults command = executor.findItem(CommandId.EG_MODIFY_TR069_WAN.ordinal());
            return (Wan.ErrorNO) executor.invoke(command, wan);
        } else {
            // STATIC updates the address settings and PPPOE the dial-up settings; other net models
            // skip this step. The replies of these commands are not checked.
            switch (wan.getNetModel()) {
                case STATIC:
                    OnuDefaults netInfoCommand = executor.findItem(CommandId.EG_MODIFY_NET_INFO_WAN.ordinal());
                    executor.invoke(netInfoCommand, wan);
                    break;
                case PPPOE:
                    OnuDefaults pppoeCommand = executor.findItem(CommandId.EG_MODIFY_PPPOE_WAN.ordinal());
                    executor.invoke(pppoeCommand, wan);
                    break;
                default:
                    break;
            }
            // The VLAN command runs for every non-TR069 WAN and its ErrorNO alone is returned.
            OnuDefaults vlanCommand = executor.findItem(CommandId.EG_MODIFY_VLAN_WAN.ordinal());
            return (Wan.ErrorNO) executor.invoke(vlanCommand, wan);
        }
    }

    @Override
    public OtherStatistics getOtherStatistics() throws IOException, InterruptedException {
        super.getOtherStatistics();
        OnuDefaults command = executor.findItem(CommandId.EG_GET_DDMI2.ordinal());
        return (OtherStatistics) executor.invoke(command);
    }

    @Override
    public boolean sendHeartbeat() throws IOException, InterruptedException {
        super.sendHeartbeat();
        OnuDefaults command = executor.findItem(CommandId.EG_HEARTBEAT.ordinal());
        return (boolean) executor.invoke(command);


    }

    //注册前准备
    @Override
    public boolean prepareRegisterConfig(LoidAuthInfo info, AreaCodeInfo areaCode) throws IOException, InterruptedException {
        // The optical-to-LAN mapping is enabled only when LogConfig.isEnabled() is true, and its
        // result does not affect the returned value.
        boolean result = super.prepareRegisterConfig(info, areaCode);
        //注册之前开启光->lan的映射
        if (LogConfig.isEnabled()) {
            enableMap2Lan();
        }

        return result;
    }

    @Override
    public SfpType getSfpType() throws IOException, InterruptedException {
        OnuDefaults command = executor.findItem(CommandId.EG_SFP_MODE_DISPLAY.ordinal());
        return (SfpType) executor.invoke(command);
    }

    @Override
    public int getMaxClients() {
        // Fixed limit for this device family; no device query is made.
        return 1000;
    }

    @Override
    public boolean register(LoidAuthInfo info) throws IOException, InterruptedException {
        super.register(info);
        // Base registration bookkeeping runs first; the ACS register command takes no arguments
        // and its reply is the result.
        OnuDefaults command = executor.findItem(CommandId.EG_SET_ACS_REGISTE.ordinal());
        return (boolean) executor.invoke(command);
    }

    @Override
    public boolean reset() throws IOException, InterruptedException {
        super.reset();
        OnuDefaults command = executor.findItem(CommandId.EG_RESET.ordinal());
        // The reset reply is ignored; success is assumed.
        executor.invoke(command);
        //设置睡眠10秒
        int sleepTimes = 10 * 1000;
        // Blocks the calling thread for 10 seconds after the reset; an interrupt ends the wait
        // with InterruptedException.
        Thread.sleep(sleepTimes);
        // Always true once the sleep completes, whatever the device replied.
        return true;
    }

    @Override
    public Date getDate() throws IOException, InterruptedException {
        OnuDefaults command = executor.findItem(CommandId.EG_GET_DEVICE_INFO_EXTENDVER.ordinal());
        // Same parsing as getDeviceInfo with one device read, but on a missing or unparsable date
        // it returns the base-class date instead of the far-future sentinel; the reply must be
        // non-null.
        String extVersion = ((DeviceInfo) executor.invoke(command)).extendVersion;
        if (!TextUtils.isEmpty(extVersion)) {
            String[] parts = extVersion.trim().split("_");
            SimpleDateFormat fmt =
                    new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);

            try {
                if (parts.length == 3) {
                    return fmt.parse(parts[2]);
                }
            } catch (ParseException ignored) {
                // ignored
            }
        }
        return super.getDate();
    }

    @Override
    public boolean setAuthPassword(String password) throws IOException, InterruptedException {
        super.setAuthPassword(password);
        boolean result;
        OnuDefaults command = executor.findItem(CommandId.EG_SET_CMCC_GPON_ONU_PASSWORD.ordinal());
        // Set, commit and save are three separate statements, so all three run even when an
        // earlier one fails; &= makes the result true only when every step returned true.
        result = (boolean) executor.invoke(command, password);
        command = executor.findItem(CommandId.EG_SET_COMMIT_GPON_ONU.ordinal());
        result &= (boolean) executor.invoke(command);
        command = executor.findItem(CommandId.EG_SET_SAVE_DB.ordinal());
        result &= (boolean) executor.invoke(command);
        return result;
    }

    @Override
    public boolean setEponAuthInfo(EponAuthInfo info) throws IOException, InterruptedException {
        super.setEponAuthInfo(info);
        OnuDefaults command = executor.findItem(CommandId.EG_SET_BASE_MAC.ordinal());
        return (boolean) executor.invoke(command, info.getMac());
    }

    @Override
    public boolean setGPONAuthInfo(GponAuthInfo info) throws IOException, InterruptedException {
        // The OnuState guard comes before the base call, so a non-GPON unit returns false without
        // any bookkeeping or device write.
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return false;
        }
        super.setGPONAuthInfo(info);
        String sn = info.getSn();
        String password = info.getPassword();
        OnuDefaults command = executor.findItem(CommandId.G_SET_GPON_SN.ordinal());
        boolean result = (boolean) executor.invoke(command, sn);
        command = executor.findItem(CommandId.G_SET_GPON_PASSWORD.ordinal());
        // The password is written even when the serial write failed; the result is true only if
        // both succeeded.
        result &= (boolean) executor.invoke(command, password);
        return result;
    }

    @Override
    public boolean setGponPassword(String password) throws IOException, InterruptedException {
        super.setGponPassword(password);
        OnuDefaults command = executor.findItem(CommandId.G_SET_GPON_PASSWORD.ordinal());
        return (boolean) executor.invoke(command, password);
    }

    @Override
    public boolean setItmsAuthInfo(ItmsAuthInfo info) throws IOException, InterruptedException {

        // Any empty hardware version, software version or model triggers a device read that
        // overwrites all three on the caller's own object, so callers see these fields changed
        // after the call.
        if (TextUtils.isEmpty(info.hardwareVersion) || TextUtils.isEmpty(info.softwareVersion) || TextUtils.isEmpty(info.modelName)) {
            ItmsAuthInfo tempInfo = getItmsAuthInfo();
            info.hardwareVersion = tempInfo.hardwareVersion;
            info.softwareVersion = tempInfo.softwareVersion;
            info.modelName = tempInfo.modelName;
        }

        super.setItmsAuthInfo(info);
        String OUI = info.manufacturerOUI;
        String Loid = info.serialNumber;
        // Base bookkeeping has already run at this point, yet an empty OUI or serial returns false
        // without any device write.
        if (TextUtils.isEmpty(OUI) || TextUtils.isEmpty(Loid)) {
            return false;
        }
        OnuDefaults command = executor.findItem(CommandId.EG_SET_CPE_MANUFACTUREROUI.ordinal());
        boolean result = (boolean) executor.invoke(command, OUI);
        // The serial is written only after the OUI write succeeds; a failed OUI write returns
        // false with the serial untouched.
        if (result) {
            command = executor.findItem(CommandId.EG_SET_CPE_MANUFACTURERSN.ordinal());
            result = (boolean) executor.invoke(command, Loid);
        }
        return result;
    }

    @Override
    public boolean setItmsConfig(Tr069Config config) throws IOException, InterruptedException {
        super.setItmsConfig(config);

        boolean isChanged = false;

        // Each flag starts true so a field that needs no write counts as success in the final AND.
        boolean urlSetSuccess = true;
        boolean accountSetSuccess = true;
        boolean passwordSetSuccess = true;
        boolean conUsernameSetSuccess = true;
        boolean conPasswordSetSuccess = true;
        boolean commitTr069Success = true;

        boolean saveDbSuccess = true;

        //取出当前itmsconfig 看看设置的值和之前相比 有没有 值的不同
        Tr069Config nowConfig = getItmsConfig();

        //url
        if (!isEqualNonEmpty(nowConfig.getUrl(), config.getUrl())) {
            // A field is written only when isEqualNonEmpty reports a difference between the
            // device's current value and the requested one; the same rule governs the four fields
            // below, and each write sets isChanged.
            isChanged = true;
            OnuDefaults command = executor.findItem(CommandId.EG_SET_TR069ACS_URL.ordinal());
            urlSetSuccess = (boolean) executor.invoke(command, config.getUrl());
        }

        //acs用户名
        if (!isEqualNonEmpty(nowConfig.getAcsUser(), config.getAcsUser())) {
            isChanged = true;
            OnuDefaults command = executor.findItem(CommandId.EG_SET_TR069ACS_USERNAME.ordinal());
            accountSetSuccess = (boolean) executor.invoke(command, config.getAcsUser());
        }

        //acs密码
        if (!isEqualNonEmpty(nowConfig.getAcsPassword(), config.getAcsPassword())) {
            isChanged = true;
            OnuDefaults command = executor.findItem(CommandId.EG_SET_TR069ACS_PASSWORD.ordinal());
            passwordSetSuccess = (boolean) executor.invoke(command, config.getAcsPassword());
        }

        //con用户名
        if (!isEqualNonEmpty(nowConfig.getRequestUser(), config.getRequestUser())) {
            isChanged = true;
            OnuDefaults command = executor.findItem(CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
            conUsernameSetSuccess = (boolean) executor.invoke(command, config.getRequestUser());
        }

        //con密码
        if (!isEqualNonEmpty(nowConfig.getRequestPassword(), config.getRequestPassword())) {
            isChanged = true;
            OnuDefaults command = executor.findItem(CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
            conPasswordSetSuccess = (boolean) executor.invoke(command, config.getRequestPassword());
        }


        //看看isChanged 如果有 就提交
        if (isChanged) {
            // Commit and save run only when at least one field was written; their results join the
            // AND like the field writes.
            OnuDefaults command = executor.findItem(CommandId.EG_SET_ITMSCONFIG_COMMIT.ordinal());
            commitTr069Success = (boolean) executor.invoke(command, new Object[0]);

            command = executor.findItem(CommandId.EG_SET_SAVE_DB.ordinal());
            saveDbSuccess = (boolean) executor.invoke(command, new Object[0]);
        }


        //结果合并 只要有一个false 就返回false
        boolean result = urlSetSuccess && accountSetSuccess && passwordSetSuccess && conUsernameSetSuccess && conPasswordSetSuccess && commitTr069Success && saveDbSuccess;

        // With no changes, nothing beyond the initial read is sent and true is returned.
        return result;
    }

    @Override
    public boolean setLoidAuthInfo(LoidAuthInfo info) throws IOException, InterruptedException {
        super.setLoidAuthInfo(info);

        boolean loidSetSuccess = true;
        boolean passwordSetSuccess = true;

        String loid = info.getLoid();
        String password = info.getPassword();

        //loid不能空
        if (!TextUtils.isEmpty(loid)) {
            // The LOID write is sent only for non-empty input.
            OnuDefaults command = executor.findItem(CommandId.EG_SET_XPON_LOID_AUTH_INFO_LOID.ordinal());
            loidSetSuccess = (boolean) executor.invoke(command, loid);
        } else {
            // An empty LOID makes the whole call return false, but a non-empty password below is
            // still written.
            loidSetSuccess = false;
        }

        //密码可以为空

        if (!TextUtils.isEmpty(password)) {
            // An empty password sends nothing and counts as success.
            OnuDefaults command = executor.findItem(CommandId.EG_SET_XPON_LOID_AUTH_INFO_PWD.ordinal());
            passwordSetSuccess = (boolean) executor.invoke(command, password);
        }

        boolean result = loidSetSuccess && passwordSetSuccess;

        return result;
    }

    @Override
    public boolean setSimulationMode(OnuConst.SimulationMode simulationMode) throws IOException, InterruptedException {
        super.setSimulationMode(simulationMode);
        // Stays FAIL when no WAN matches, so the method then returns false.
        Wan.ErrorNO errorNO = Wan.ErrorNO.FAIL;
        String interfaceType = Wan.ServiceModel.INTERNET.toString();
        // INTERNET matches by the INTERNET service-model name, IPTV by the OTHER name; any other
        // mode keeps the INTERNET default.
        switch (simulationMode) {
            case INTERNET:
                interfaceType = Wan.ServiceModel.INTERNET.toString();
                break;
            case IPTV:
                interfaceType = Wan.ServiceModel.OTHER.toString();
                break;
            default:
                break;
        }
        List<Wan> configedWan = getWans();
        //遍历所有的Wan
        for (Wan wan : configedWan) {
            // Every WAN whose interface name contains the chosen name or "IPTV" gets the LAN-mode
            // command, so in INTERNET mode IPTV WANs are updated too.
            if (wan.getInterfaceName().contains(interfaceType)
                    || wan.getInterfaceName().contains("IPTV")) {
                wansDirty = true;
                OnuDefaults command = executor.findItem(CommandId.EG_SET_LANMODE.ordinal());
                errorNO = (Wan.ErrorNO) executor.invoke(command, wan);
            }
        }
        // Only the last matching WAN's ErrorNO counts; an earlier failure followed by a later
        // success returns true.
        return errorNO == Wan.ErrorNO.SUCCESS;
    }

    @Override
    public boolean setVoIP(VoIP config) throws IOException, InterruptedException {
        OnuDefaults command;
        // Each branch sends its settings in a fixed order and returns false at the first command
        // that fails; settings written before the failure stay on the device, and commit and save
        // run only if every write before them succeeded.
        switch (config.getVoIPSIPProtocol()) {

            // IMS-SIP also writes the SIP domain and display number and finishes with both the
            // basic and the advanced commit before saving.
            case IMSSIP:
                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }
                command = executor.findItem(CommandId.EG_SET_VOIPADVANCED_SIPDOMAIN.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }

                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_REGISTSERVER.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }

                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_REGISTSERVER_PORT.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }

                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }

                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }

                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }

                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }

                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_SIPPREPRXSERVER.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }

                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_SIPDISPLAYNUMBER.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }
                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_SIPAUTHNAME.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }
                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_SIPPASSWORD.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }
                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_SIPDISPLAYNAME.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }
                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_PORTENABLE.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }


                // Commits take no arguments, unlike the setters above, which each receive the
                // whole VoIP config and read their own field from it.
                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_COMMIT.ordinal());
                if (!(boolean) executor.invoke(command)) {
                    return false;
                }

                command = executor.findItem(CommandId.EG_SET_VOIPADVANCED_COMMIT.ordinal());
                if (!(boolean) executor.invoke(command)) {
                    return false;
                }

                command = executor.findItem(CommandId.EG_SET_SAVE_DB.ordinal());
                if (!(boolean) executor.invoke(command)) {
                    return false;
                }

                return true;

            // H.248 sets the protocol, then device id, ports, controllers, ephemeral term settings
            // and physical term id; its H.248 commit and the save receive the config, unlike the
            // other branches.
            case H248:
                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }

                command = executor.findItem(CommandId.EG_SET_VOIPH248_DEVICEID.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }

                command = executor.findItem(CommandId.EG_SET_VOIPH248_MGPORT.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }
                command = executor.findItem(CommandId.EG_SET_VOIPH248_MGCONTROLER.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }
                command = executor.findItem(CommandId.EG_SET_VOIPH248_MGCONTROLER_PORT.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }
                command = executor.findItem(CommandId.EG_SET_VOIPH248_SBMGCONTROLER.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }
                command = executor.findItem(CommandId.EG_SET_VOIPH248_SBMGCONTROLER_PORT.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }
                command = executor.findItem(CommandId.EG_SET_VOIDH248_EPHEMERALTERMIDUNIFORM.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }

                command = executor.findItem(CommandId.EG_SET_VOIDH248_EPHEMERALTERMIDNUM.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }

                command = executor.findItem(CommandId.EG_SET_VOIDH248_PHYSICALTERMID.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }

                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_COMMIT.ordinal());
                if (!(boolean) executor.invoke(command)) {
                    return false;
                }

                command = executor.findItem(CommandId.EG_SET_VOIDH248_COMMIT.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }

                command = executor.findItem(CommandId.EG_SET_SAVE_DB.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }

                return true;

            // Plain SIP mirrors the IMS-SIP sequence without the SIP domain, display number and
            // advanced commit.
            case SIP:
                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }
                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_REGISTSERVER.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }
                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_REGISTSERVER_PORT.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }
                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }
                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }
                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }
                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }
                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_SIPPREPRXSERVER.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }

                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_SIPAUTHNAME.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }
                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_SIPPASSWORD.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }
                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_SIPDISPLAYNAME.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }
                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_PORTENABLE.ordinal());
                if (!(boolean) executor.invoke(command, config)) {
                    return false;
                }

                command = executor.findItem(CommandId.EG_SET_VOIPBASIC_COMMIT.ordinal());
                if (!(boolean) executor.invoke(command)) {
                    return false;
                }
                command = executor.findItem(CommandId.EG_SET_SAVE_DB.ordinal());
                if (!(boolean) executor.invoke(command)) {
                    return false;
                }
                return true;

            // Any other protocol sends nothing and returns false.
            default:
                return false;
        }
    }

    @Override
    public boolean setWlanApState(boolean stats) throws IOException, InterruptedException {
        OnuDefaults command = executor.findItem(CommandId.EG_WLAN_AP_SET.ordinal());
        // The flag goes to the AP command unchanged; getWlanApState reads the state back.
        return (boolean) executor.invoke(command, stats);
    }

    @Override
    public boolean setWpsEnable(boolean b) throws IOException, InterruptedException {
        OnuDefaults command = executor.findItem(CommandId.EG_WLAN_WPS_ENABLE_SET.ordinal());
        // Pairs with getWpsEnable; the device reply is the result.
        return (boolean) executor.invoke(command, b);


    }

    @Override
    public boolean setWpsMode(boolean b) throws IOException, InterruptedException {
        OnuDefaults command = executor.findItem(CommandId.EG_WLAN_WPS_MODE_SET.ordinal());
        // Pairs with getWpsMode; the device reply is the result.
        return (boolean) executor.invoke(command, b);


    }

}
