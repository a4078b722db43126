/*
 * Drives an optical network unit by turning each inherited BaseOnuConfig operation into one or
 * more device commands. Each command is looked up in a shared OnuModuleManager by CommandId
 * ordinal, run through that manager's invoke, and its Object result is cast to the type the
 * operation returns. registerCommand has to run first, because it stores the manager and registers
 * the command objects that the later lookups depend on. Several reads take a firmware timestamp
 * from the third underscore-separated part of the extended version string and compare it with
 * fixed cutoffs to choose between command variants. WAN reads go through a short-lived cache that
 * the WAN-changing methods mark dirty, and the shared OnuState instance supplies the PON type and
 * carries a flag that getDeviceInfo writes and setSimulationMode reads.
 */
package app.onu.cmd;

import android.content.Context;
import android.text.TextUtils;

import com.ralvivan.support.newonu.beans.RawWan;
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
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;
import com.ralvivan.support.util.SenterLog;

import app.onu.command.type.OnuModuleManager;
import app.onu.acs.config.BaseOnuConfig;
import app.onu.acs.config.OnuDefaults;
import onu.device.OnuState;
import app.onu.config.PowerControllerFactory;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Maps each BaseOnuConfig operation to commands found in the dispatcher by CommandId ordinal.
 * registerCommand must supply a manager before any other method runs, because every method dereferences
 * dispatcher.
 */
public final class EgOnuController extends BaseOnuConfig {
    /**
     * Tag passed to every SenterLog call here; it holds the fully qualified class name.
     */
    private final String logTag = EgOnuController.class.getName();
    /**
     * Package-private manager that registerCommand assigns. It stays null until then, and most
     * operations below call findItem and invoke on it, so calling them before registration throws
     * NullPointerException.
     */
    OnuModuleManager dispatcher;

    /**
     * Hands the context and power controller unchanged to BaseOnuConfig; the dispatcher is still
     * unset when construction finishes.
     */
    public EgOnuController(Context ctx, PowerControllerFactory.PowerController powerCtrl) {
        super(ctx, powerCtrl);
    }

    /**
     * @param yyyyMMddHHmm 时间格式的字符串
     * @return 成功返回时间对象，失败返回 Long.MAX_VALUE 对应的时间
     */
    private static Date parseDate(String yyyyMMddHHmm) {
        // The pattern expects year, month, day, hour and minute digits in a row. Each call builds
        // its own formatter, so no SimpleDateFormat instance is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm",
                Locale.CHINA);
        try {
            return sdf.parse(yyyyMMddHHmm);
        } catch (ParseException e) {
            // A parse failure yields the largest representable instant. Any cutoff tested with
            // since.compareTo(value) <= 0 then treats that value as on or after the cutoff.
            return new Date(Long.MAX_VALUE);
        }
    }

    /**
     * 判断固件时间大于等于2020-04-26 00:00
     *
     * @return 如果大于等于 true否则 false
     */
    private boolean isFirmwareSince20200426() {
        // readFirmwareDate returns the far-future instant whenever the version cannot be read or
        // parsed, so this check answers true in those cases as well.
        Date firmwareDate = readFirmwareDate();
        Date since = parseDate("202004260000");
        // compareTo is zero or negative when the cutoff is not later than the firmware date. A
        // firmware stamp equal to the cutoff minute therefore counts as true.
        return since.compareTo(firmwareDate) <= 0;
    }
    /**
     * 是否大于等于2018-04-02 00:00
     *
     * @param dateTime 待判断的时间
     * @return 是否大于等于2018-04-02 00:00
     */
    private boolean isSince20180402(Date dateTime) {
        // Uses the same comparison on a date the caller supplies. getDeviceInfo passes the
        // far-future fallback when its parse fails, and that also makes this true.
        Date since = parseDate("201804020000");
        return since.compareTo(dateTime) <= 0;
    }

    /**
     * 读取固件时间
     *
     * @return 成功返回固件时间对象，失败返回 Long.MAX_VALUE 对应的时间
     */
    private Date readFirmwareDate() {
        // This default survives any failure below, including a missing command, a null query
        // result or a cast error, because the outer catch swallows every Exception.
        Date date = new Date(Long.MAX_VALUE);
        try {
            // Uses the same extended-version query as getDeviceInfo and getDate, so all three read
            // the same version string.
            OnuDefaults cmd = this.dispatcher.findItem(CommandId.EG_GET_DEVICE_INFO_EXTENDVER.ordinal());
            String extendVer = ((DeviceInfo) this.dispatcher.invoke(cmd)).extendVersion;
            if (!TextUtils.isEmpty(extendVer)) {
                // Only a value with exactly three underscore-separated parts is parsed, and only
                // its third part. For example, "A_B_C" parses "C", while "A_B" and "A_B_C_D" keep
                // the default. String.split drops trailing empty parts, so "A_B_" has two parts.
                // Trimming first keeps surrounding whitespace out of the third part.
                String[] split = extendVer.trim().split("_");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm",
                        Locale.CHINA);
                try {
                    if (split.length == 3) {
                        date = sdf.parse(split[2]);
                    }
                } catch (ParseException ignored) {
                }
            }
        } catch (Exception ignored) {
        }
        return date;
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        // A null manager is ignored and keeps any earlier dispatcher. The dispatcher is assigned
        // before the command objects register on the manager.
        if (manager != null) {
            this.dispatcher = manager;
            // Every call with a non-null manager repeats this whole fixed sequence of
            // registrations on that manager, including a second call made with the same manager.
            new HeartbeatCommand().registerCommand(manager);
            new PonTypeCheckCommand().registerCommand(manager);
            new PowerDdmiCommand().registerCommand(manager);
            new DdmiStatisticsCommand().registerCommand(manager);
            new GponPasswordQuery().registerCommand(manager);
            new CmccGponPasswordCommand().registerCommand(manager);
            new CommitGponOnuCommand().registerCommand(manager);
            new GetItmsAuthInfoCommand().registerCommand(manager);
            new DeviceExtendVersionCmd().registerCommand(manager);
            new DeviceInfoCommand().registerCommand(manager);
            new SerialNumberCommand().registerCommand(manager);
            new RebootCommand().registerCommand(manager);
            new RestoreDefaultCommand().registerCommand(manager);
            new ClearCommand().registerCommand(manager);
            new SaveDbCommand().registerCommand(manager);
            new RomFileSelectCommand().registerCommand(manager);
            new TftpUpdateCommand().registerCommand(manager);
            new LinkStatusCommand().registerCommand(manager);
            new RtxStatsCommand().registerCommand(manager);
            new PonWanStatsCommand().registerCommand(manager);
            new GponSnCommand2().registerCommand(manager);
            new GponSnCommand().registerCommand(manager);
            new GponPasswordCommand().registerCommand(manager);
            new GponPasswordCommand2().registerCommand(manager);
            new MacShowCommand().registerCommand(manager);
            new LoidAuthInfoCmd().registerCommand(manager);
            new CwmpStatusQuery().registerCommand(manager);
            new ItmsIssueStatusCmd().registerCommand(manager);
            new WanCreateCommand().registerCommand(manager);
            new WanDeleteCommand().registerCommand(manager);
            new WanInfoCmd().registerCommand(manager);
            new WanActiveSetter().registerCommand(manager);
            new WanListCommand().registerCommand(manager);
            new SetWanIpTypeCommand().registerCommand(manager);
            new SetWanActiveCommand().registerCommand(manager);
            new AuthStatusCommand().registerCommand(manager);
            new GetItmsConfigCommand().registerCommand(manager);
            new ManufacturerOuiCommand().registerCommand(manager);
            new AcsRegisterCommand().registerCommand(manager);
            new CwmpCommitCommand().registerCommand(manager);
            new Tr069AcsPasswordSetCommand().registerCommand(manager);
            new SetConnReqPasswordCommand().registerCommand(manager);
            new SetConnReqUsernameCommand().registerCommand(manager);
            new SetAcsUrlCommand().registerCommand(manager);
            new Tr069UsernameSetter().registerCommand(manager);
            new ManufacturerOuiSetter().registerCommand(manager);
            new ManufacturerSnSetter().registerCommand(manager);
            new SetLoidCommand().registerCommand(manager);
            new LoidPwdCommand().registerCommand(manager);
            new GponAuthStatusCommand2().registerCommand(manager);
            new GponAuthStatusCommand().registerCommand(manager);
            new LoidAuthStatusCmd().registerCommand(manager);
            new GetOltRegisterCommand().registerCommand(manager);
            new GetChannelStatusCommand().registerCommand(manager);
            new AcsRegisterCompleteGetCommand().registerCommand(manager);
            new CommitVoipBasicCommand().registerCommand(manager);
            new SetVoipBasicPortEnableCommand().registerCommand(manager);

            new VoipSipProxyCommand().registerCommand(manager);
            new VoipRegistrarPortCommand().registerCommand(manager);
            new VoipRegistrarCommand().registerCommand(manager);
            new SetVoipSipAuthNameCommand().registerCommand(manager);
            new SetVoipSipDisplayNameCommand().registerCommand(manager);
            new SipOutboundProxyCommand().registerCommand(manager);
            new VoipOutboundProxyPortCommand().registerCommand(manager);
            new VoipSipProtocolCommand().registerCommand(manager);
            new VoipSipProxyAddrCommand().registerCommand(manager);
            new VoipSipProxyPortCommand().registerCommand(manager);
            new VoipSipPasswordSetCommand().registerCommand(manager);
            new VoipAdvancedCommitCmd().registerCommand(manager);
            new SetVoipSipDomainCommand().registerCommand(manager);
            new SipDisplayNumberCommand().registerCommand(manager);
            new VoipBasicCommonGetCommand().registerCommand(manager);
            new VoipBasicEntryGetCommand().registerCommand(manager);
            new VoipAdvancedGetCommand().registerCommand(manager);
            new GetVoipInfoCommand().registerCommand(manager);
            new GetVoipEntry0Command().registerCommand(manager);

            new SetVoipDeviceIdCommand().registerCommand(manager);
            new SetVoipEphemeralTermIdCommand().registerCommand(manager);
            new SetVoipEphemeralUniformCommand().registerCommand(manager);
            new SetVoipMgControllerCommand().registerCommand(manager);

            new VoipMgControllerPortSetter().registerCommand(manager);
            new VoipMgPortSetter().registerCommand(manager);
            new VoipPhysicalTermIdSetter().registerCommand(manager);
            new VoipSbMgControllerSetter().registerCommand(manager);
            new VoipSbmgPortCmd().registerCommand(manager);
            new VoipEnableQuery().registerCommand(manager);
            new VoipStatusQuery().registerCommand(manager);

            new VoipH248CommitCommand().registerCommand(manager);
            new GemPortCmd().registerCommand(manager);
            new TcontCommand().registerCommand(manager);
            new GetLlidCommand().registerCommand(manager);
            new OpticalLanMappingOnCmd().registerCommand(manager);
            new OpticalLanMappingOffCmd().registerCommand(manager);
            new PppoeWanCommand().registerCommand(manager);
            new VlanWanCommand().registerCommand(manager);
            new SetWanNetInfoCommand().registerCommand(manager);
            new SysMacCommand().registerCommand(manager);
            new DhcpStateCommand().registerCommand(manager);
            new DhcpStateQuery().registerCommand(manager);
            new SetWanDhcpEnableCommand().registerCommand(manager);

            new WanDhcpStateQuery().registerCommand(manager);
            new SetWanDhcpRelayCommand().registerCommand(manager);
            new WanDhcpRelayStateQuery().registerCommand(manager);
            new SfpModeCommand().registerCommand(manager);
        }
    }

    /**
     * Switches the PON type, rewrites the stored ITMS identity to match the new type, then resets
     * the device. The base method runs first. The partition command receives the type, and its
     * boolean becomes a provisional result that a successful store lookup below replaces.
     */
    @Override
    public boolean setPonType(OnuConst.PonType ponType)
            throws IOException, InterruptedException {
        super.setPonType(ponType);
        boolean result = (boolean) this.dispatcher.invoke(this.dispatcher.findItem(CommandId.EG_ACTIVE_PARTITION.ordinal()), ponType);
        try {
            // itmsStore is inherited. A SQLException is only printed, and the partition command's
            // result then decides the outcome.
            java.util.List<ItmsAuthInfo> authInfoList = this.itmsStore.queryAll();
            if (authInfoList != null && authInfoList.size() != 0) {
                ItmsAuthInfo authInfo = authInfoList.get(0);
                String oui = authInfo.manufacturerOUI;
                String sn = authInfo.serialNumber;
                // The switch has no default, so any PON type other than GPON or EPON keeps the OUI
                // already stored in the record.
                switch (ponType) {
                    case GPON:
                        oui = "534547";
                        break;
                    case EPON:
                        oui = "534545";
                        break;
                }
                // The new serial is a fixed prefix, then the chosen OUI, then the last six
                // characters of the old serial. For example, an old serial "ABCDEFGHIJKL"
                // contributes "GHIJKL". A serial shorter than six characters makes substring throw
                // StringIndexOutOfBoundsException, which the SQLException catch does not handle.
                String newSn = "53656" + oui + sn.substring(sn.length() - 6);
                authInfo.manufacturerOUI = oui;
                authInfo.serialNumber = newSn;
                // Replaces the partition result with the outcome of writing the first record's OUI
                // and serial back to the device.
                result = setItmsAuthInfo(authInfo);
            } else {
                SenterLog.wtf(this.logTag, "没有找到相关的ITMS配置");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // reset waits ten seconds and always returns true. Because && short-circuits, the reset
        // runs only when result is true, and the method then returns exactly that result.
        if (result && reset()) {
            return true;
        }
        return false;
    }

    /**
     * Ignores the requested type and delegates to update with a fixed server address; filePath
     * reaches only the base class's update.
     */
    @Override
    public boolean updatePonType(String filePath, OnuConst.PonType type)
            throws IOException, InterruptedException {
        return update(filePath, "192.168.2.2");
    }

    /**
     * The base update sees both arguments, but the device command receives only the server
     * address. A fixed 15-second wait follows even when the command reports false, and an
     * interrupt during that wait propagates as InterruptedException.
     */
    @Override
    public boolean update(String filePath, String serverAddress)
            throws IOException, InterruptedException {
        super.update(filePath, serverAddress);
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_TFTP_UPDATE_VERSION.ordinal());
        boolean result = (boolean) dispatcher.invoke(cmd, serverAddress);
        Thread.sleep(15 * 1000);
        return result;
    }

    /**
     * Behaves exactly like update; ponType is not used.
     */
    @Override
    public boolean updateWithPonType(String filePath, String serverAddress,
                       OnuConst.PonType ponType)
            throws IOException, InterruptedException {
        return update(filePath, serverAddress);
    }

    /**
     * Passes the interface name and flag straight to the relay command. createWan uses this to
     * switch relay on for a new IPTV connection.
     */
    @Override
    public boolean setWanDhcpRelayState(String intface, boolean flag)
            throws IOException, InterruptedException {
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_SET_WAN_DHCP_REALY_STATE.ordinal());
        return (boolean) dispatcher.invoke(cmd, intface, flag);
    }

    /**
     * Sets the device-wide DHCP state in one command; getDhcpState reads it back.
     */
    @Override
    public boolean setDhcpState(boolean flag)
            throws IOException, InterruptedException {
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_SET_DHCP_STATE.ordinal());
        return (boolean) dispatcher.invoke(cmd, flag);
    }

    /**
     * Unlike setDhcpState, this targets the single WAN identified by index.
     */
    @Override
    public boolean setWanDhcpState(String index, boolean flag)
            throws IOException, InterruptedException {
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_SET_WAN_DHCP_STATE.ordinal());
        return (boolean) dispatcher.invoke(cmd, index, flag);
    }

    /**
     * The base reboot runs before the device command, and the method returns the device command's
     * boolean.
     */
    @Override
    public boolean reboot()
            throws IOException, InterruptedException {
        super.reboot();
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_REBOOT.ordinal());
        return (boolean) dispatcher.invoke(cmd);
    }

    /**
     * Follows the same order as reboot: the base method first, then the device clear command,
     * whose boolean is returned.
     */
    @Override
    public boolean clear()
            throws IOException, InterruptedException {
        super.clear();
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_CLEAR.ordinal());
        return (boolean) dispatcher.invoke(cmd);
    }

    /**
     * A TR069 connection is never created as a new one. Its index is forced to "1" and it is
     * written through the TR069 modify command, which skips the duplicate check. Any other service
     * model is rejected with FAIL_SERVICE_MODE_ALREADY_EXISTED when getWans already lists a WAN
     * with the same model.
     */
    @Override
    public Wan.ErrorNO createWan(Wan wan)
            throws IOException, InterruptedException {
        if (wan.getServiceModel() == Wan.ServiceModel.TR069) {
            wan.setIndex("1");
            // The cache is marked dirty before the command runs, so the next getWans refetches
            // even if invoke throws.
            wanCacheDirty = true;
            OnuDefaults cmd = dispatcher.findItem(CommandId.EG_MODIFY_TR069_WAN.ordinal());
            return (Wan.ErrorNO) dispatcher.invoke(cmd, wan);
        }
        // getWans may serve a list up to 3000 ms old, but each WAN change made through this
        // controller sets wanCacheDirty, which forces a fresh read here.
        if (hasSameServiceModel(getWans(), wan)) {
            return Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
        }
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_CREATE_WAN.ordinal());
        Wan.ErrorNO result = (Wan.ErrorNO) dispatcher.invoke(cmd, wan);
        // The cache is marked dirty whatever the create returned.
        wanCacheDirty = true;
        // 新建 IPTV 连接后，为其打开 DHCP 中继
        if (result == Wan.ErrorNO.SUCCESS && wan.getServiceModel() == Wan.ServiceModel.IPTV) {
            // getRawWans queries the device directly and bypasses the WAN cache. Only the first
            // raw WAN with the IPTV model gets relay, the relay result is ignored, and SUCCESS is
            // returned. When no raw WAN is IPTV, the loop ends and the create result is returned.
            for (RawWan rawWan : getRawWans()) {
                if (rawWan.serviceModel == Wan.ServiceModel.IPTV) {
                    setWanDhcpRelayState(rawWan.getWanInterface(), true);
                    return Wan.ErrorNO.SUCCESS;
                }
            }
        }
        return result;
    }

    /**
     * The device command runs before the base method. The device result is returned, and the base
     * method's result is discarded.
     */
    @Override
    public boolean disableMap2Lan()
            throws IOException, InterruptedException {
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN_OFF.ordinal());
        boolean result = (boolean) dispatcher.invoke(cmd);
        super.disableMap2Lan();
        return result;
    }

    /**
     * Fails with FAIL_WAN_NO_EXIST unless getWans holds a WAN with the same service model. Index
     * "1" is the slot createWan assigns to TR069, and that case returns before any command runs
     * and without marking the cache dirty.
     */
    @Override
    public Wan.ErrorNO deleteWan(Wan wan)
            throws IOException, InterruptedException {
        if (!hasSameServiceModel(getWans(), wan)) {
            return Wan.ErrorNO.FAIL_WAN_NO_EXIST;
        }
        // 索引为 1 的连接不删除
        if ("1".equals(wan.getIndex())) {
            return Wan.ErrorNO.SUCCESS;
        }
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_DEL_WAN_INSTANCE.ordinal());
        wanCacheDirty = true;
        return (Wan.ErrorNO) dispatcher.invoke(cmd, wan);
    }

    /**
     * Returns the device's raw WAN list through an unchecked cast, with no caching. createWan
     * reads interface names from it.
     */
    @Override
    public List<RawWan> getRawWans()
            throws IOException, InterruptedException {
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_GET_LANMODE.ordinal());
        return (List) dispatcher.invoke(cmd);
    }

    /**
     * True only for a non-null area whose code is anything other than Common; a null argument
     * gives false.
     */
    @Override
    protected boolean needRestore(AreaCodeInfo areaCodeInfo) {
        return (areaCodeInfo != null && areaCodeInfo.getAreaCode() != AreaCodeInfo.AreaCode.Common);
    }

    /**
     * Adds nothing to the base availability check.
     */
    @Override
    public boolean isAvailable() {
        return super.isAvailable();
    }

    /**
     * Mirrors disableMap2Lan: the device command runs first and its result is returned.
     * prepareRegisterConfig calls this when logging is enabled.
     */
    @Override
    public boolean enableMap2Lan()
            throws IOException, InterruptedException {
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN_ON.ordinal());
        boolean result = (boolean) dispatcher.invoke(cmd);
        super.enableMap2Lan();
        return result;
    }

    /**
     * The base method's return value is discarded, and the password comes from the device's ONU
     * password query.
     */
    @Override
    public String getAuthPassword()
            throws IOException, InterruptedException {
        super.getAuthPassword();
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_GET_CMCC_GPON_ONU_PASSWORD.ordinal());
        return (String) dispatcher.invoke(cmd);
    }

    /**
     * Builds a fresh DeviceInfo that carries only the extended version, the operator and the PON
     * type, using two device queries. Its other fields keep their defaults. It also rewrites the
     * OnuState flag that setSimulationMode reads, so this call has to come first for that choice
     * to reflect the current device.
     */
    @Override
    public DeviceInfo getDeviceInfo()
            throws IOException, InterruptedException {
        super.getDeviceInfo();
        DeviceInfo info = new DeviceInfo();
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_GET_DEVICE_INFO_EXTENDVER.ordinal());
        DeviceInfo deviceInfo = (DeviceInfo) dispatcher.invoke(cmd);
        cmd = dispatcher.findItem(CommandId.EG_CHECK_PON_TYPE.ordinal());
        OnuConst.PonType ponType = (OnuConst.PonType) dispatcher.invoke(cmd);
        // Parses the firmware stamp like readFirmwareDate does, except that query failures
        // propagate here instead of being swallowed. An unreadable stamp still falls back to the
        // far-future instant.
        String extendVer = deviceInfo.extendVersion;
        Date createDate = new Date(Long.MAX_VALUE);
        if (!TextUtils.isEmpty(extendVer)) {
            String[] split = extendVer.trim().split("_");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm",
                    Locale.CHINA);
            try {
                if (split.length == 3) {
                    createDate = sdf.parse(split[2]);
                }
            } catch (ParseException ignored) {
            }
        }
        info.extendVersion = deviceInfo.extendVersion;
        info.operator = deviceInfo.operator;
        info.ponType = ponType;
        // The flag becomes true when the stamp is on or after the cutoff and the operator matches
        // the fixed string, ignoring case. With an unreadable stamp, the operator alone decides. A
        // null operator throws NullPointerException once the date test passes. The flag is written
        // on every call, so a later call can clear it.
        OnuState.getInstance()
                .setDestroyed(isSince20180402(createDate)
                        && info.operator.equalsIgnoreCase("cmcc"));
        return info;
    }

    /**
     * Wraps the base MAC from one device query. No PON type check is made here, unlike
     * getEponAuthStatus.
     */
    @Override
    public EponAuthInfo getEponAuthInfo()
            throws IOException, InterruptedException {
        super.getEponAuthInfo();
        OnuDefaults cmd = dispatcher.findItem(CommandId.E_GET_BASE_MAC.ordinal());
        String mac = (String) dispatcher.invoke(cmd);
        return new EponAuthInfo(mac);
    }

    /**
     * Returns null without querying unless OnuState reports EPON; the type comes from the shared
     * state, not from the device.
     */
    @Override
    public EponAuthStatus getEponAuthStatus()
            throws IOException, InterruptedException {
        super.getEponAuthStatus();
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.EPON) {
            return null;
        }
        OnuDefaults cmd = dispatcher.findItem(CommandId.E_GET_AUTHSTATUS.ordinal());
        return (EponAuthStatus) dispatcher.invoke(cmd);
    }

    /**
     * Runs two queries, serial then password, whatever the current PON type, which differs from
     * getGponAuthStatus.
     */
    @Override
    public GponAuthInfo getGPONAuthInfo()
            throws IOException, InterruptedException {
        super.getGPONAuthInfo();
        OnuDefaults cmd = dispatcher.findItem(CommandId.G_GET_GPON_SN.ordinal());
        String sn = (String) dispatcher.invoke(cmd);
        cmd = dispatcher.findItem(CommandId.G_GET_GPON_PASSWORD.ordinal());
        String password = (String) dispatcher.invoke(cmd);
        return new GponAuthInfo(sn, password);
    }

    /**
     * Returns null unless OnuState reports GPON. The PON id and registration status come from the
     * registration query and the auth state from the auth query. A null result from either query
     * throws NullPointerException.
     */
    @Override
    public GponAuthStatus getGponAuthStatus()
            throws IOException, InterruptedException {
        super.getGponAuthStatus();
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return null;
        }
        GponAuthStatus info = new GponAuthStatus();
        OnuDefaults cmd = dispatcher.findItem(CommandId.G_GET_AUTHSTATUS.ordinal());
        GponAuthStatus authStatus = (GponAuthStatus) dispatcher.invoke(cmd);
        cmd = dispatcher.findItem(CommandId.G_GET_GPON_REG.ordinal());
        GponAuthStatus gponAuthStatus = (GponAuthStatus) dispatcher.invoke(cmd);
        info.setPonId(gponAuthStatus.getPonId());
        info.setRegStatus(gponAuthStatus.getRegStatus());
        info.setRegisterAuthState(authStatus.getRegisterAuthState());
        return info;
    }

    /**
     * Reads the password with the same command getGPONAuthInfo uses.
     */
    @Override
    public String getGponPassword()
            throws IOException, InterruptedException {
        super.getGponPassword();
        OnuDefaults cmd = dispatcher.findItem(CommandId.G_GET_GPON_PASSWORD.ordinal());
        return (String) dispatcher.invoke(cmd);
    }

    /**
     * Merges three queries: versions and model name from one, then the serial and the OUI from
     * their own commands. setItmsAuthInfo calls this to fill missing version fields.
     */
    @Override
    public ItmsAuthInfo getItmsAuthInfo()
            throws IOException, InterruptedException {
        super.getItmsAuthInfo();
        ItmsAuthInfo info = new ItmsAuthInfo();
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_GET_DEVICE_INFO_ITMSAUTHINFO.ordinal());
        ItmsAuthInfo deviceInfo = (ItmsAuthInfo) dispatcher.invoke(cmd);
        cmd = dispatcher.findItem(CommandId.EG_GET_DEVICE_INFO_SERIALNM.ordinal());
        String serialNumber = (String) dispatcher.invoke(cmd);
        cmd = dispatcher.findItem(CommandId.EG_GET_CPE_MANUFACTUREROUI.ordinal());
        String manufacturerOUI = (String) dispatcher.invoke(cmd);
        info.hardwareVersion = deviceInfo.hardwareVersion;
        info.softwareVersion = deviceInfo.softwareVersion;
        info.modelName = deviceInfo.modelName;
        info.serialNumber = serialNumber;
        info.manufacturerOUI = manufacturerOUI;
        return info;
    }

    /**
     * setItmsConfig calls this to decide which TR069 fields actually need writing.
     */
    @Override
    public Tr069Config getItmsConfig()
            throws IOException, InterruptedException {
        super.getItmsConfig();
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_GET_ITMSCONFIG.ordinal());
        return (Tr069Config) dispatcher.invoke(cmd);
    }

    /**
     * Inform and request states come from the CWMP query, and the issue result comes from the
     * device-account query.
     */
    @Override
    public ItmsStatus getItmsStatus()
            throws IOException, InterruptedException {
        super.getItmsStatus();
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_GET_ENTRY_CWMP.ordinal());
        ItmsStatus cwmpStatus = (ItmsStatus) dispatcher.invoke(cmd);
        cmd = dispatcher.findItem(CommandId.EG_GET_ENTRY_DEVICE_ACCOUNT.ordinal());
        ItmsStatus accountStatus = (ItmsStatus) dispatcher.invoke(cmd);
        return new ItmsStatus(cwmpStatus.getInformState(), accountStatus.getIssueResult(), cwmpStatus.getReqState());
    }

    /**
     * The LOID query is parameterised with the PON type held in OnuState, so it depends on that
     * state being set.
     */
    @Override
    public LoidAuthInfo getLoidAuthInfo()
            throws IOException, InterruptedException {
        super.getLoidAuthInfo();
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_GET_XPON_LOID_AUTH_INFO.ordinal());
        LoidAuthInfo info = (LoidAuthInfo) dispatcher.invoke(cmd, OnuState.getInstance().getPonType());
        return info;
    }

    /**
     * A single status query whose result is cast and returned unchanged.
     */
    @Override
    public LoidAuthStatus getLoidAuthStatus()
            throws IOException, InterruptedException {
        super.getLoidAuthStatus();
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_GET_XPON_LOID_AUTH_STATUS.ordinal());
        return (LoidAuthStatus) dispatcher.invoke(cmd);
    }

    /**
     * Goes through getDeviceInfo, so it also rewrites the OnuState flag. The markers are tested in
     * a fixed order with case-sensitive contains, and the first match wins; a version containing
     * two markers resolves to the one tested earlier. An empty version or no match defers to the
     * base class.
     */
    @Override
    public AreaCodeInfo.Operator getOperator()
            throws IOException, InterruptedException {
        String extendVersion = getDeviceInfo().extendVersion;
        if (!TextUtils.isEmpty(extendVersion)) {
            if (extendVersion.contains("CMCC")) {
                return AreaCodeInfo.Operator.CMCC;
            } else {
                if (extendVersion.contains("CTCC")) {
                    return AreaCodeInfo.Operator.CTCC;
                } else {
                    if (extendVersion.contains("CUCC")) {
                        return AreaCodeInfo.Operator.CUCC;
                    }
                }
            }
        }
        return super.getOperator();
    }

    /**
     * Optical power comes from the first DDMI command; getOtherStatistics uses the second one.
     */
    @Override
    public OpticalPower getOpticalPower()
            throws IOException, InterruptedException {
        super.getOpticalPower();
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_GET_DDMI1.ordinal());
        return (OpticalPower) dispatcher.invoke(cmd);
    }

    /**
     * Queries registration in three stages, and each later stage runs only when the earlier stage
     * succeeded. The object returned is the last one fetched, so a caller can tell which stage
     * stopped the process from its registerState.
     */
    @Override
    public AcsRegStatus.RegisterProcess getRegisterStatus()
            throws IOException, InterruptedException {
        super.getRegisterStatus();
        SenterLog.debug(logTag, "getRegisterStatus: acs reg olt");
        OnuDefaults cmd = this.dispatcher.findItem(CommandId.EG_GET_TR069ACS_REGISTER_OLT.ordinal());
        AcsRegStatus.RegisterProcess registerProcess = (AcsRegStatus.RegisterProcess) this.dispatcher.invoke(cmd);
        String message;
        // Any OLT state other than REGISTER_OLT_OK returns the OLT-stage object without further
        // queries.
        if (registerProcess.registerState == AcsRegStatus.REGISTER_STATE.REGISTER_OLT_OK) {
            SenterLog.debug(logTag, "getRegisterStatus: acs reg acsconn");
            cmd = this.dispatcher.findItem(CommandId.EG_GET_TR069ACS_REGISTER_CONN.ordinal());
            registerProcess = (AcsRegStatus.RegisterProcess) this.dispatcher.invoke(cmd);
            // Only REGISTER_CHANNEL_OK moves on to the completion query, whose result replaces the
            // channel-stage object.
            if (registerProcess.registerState == AcsRegStatus.REGISTER_STATE.REGISTER_CHANNEL_OK) {
                SenterLog.debug(logTag, "getRegisterStatus: acs reg complete");
                cmd = this.dispatcher.findItem(CommandId.EG_GET_TR069ACS_REGISTER_COMPLETE.ordinal());
                registerProcess = (AcsRegStatus.RegisterProcess) this.dispatcher.invoke(cmd);
                message = "getRegisterStatus: acs reg return completereg";
            } else {
                message = "getRegisterStatus: acs reg return tr069";
            }
        } else {
            message = "getRegisterStatus: acs reg return loidauth";
        }
        // One debug line names the stage at which the checks ended.
        SenterLog.debug(logTag, message);
        return registerProcess;
    }

    /**
     * Reports IPTV as soon as any bound WAN has the IPTV or OTHER model. Unbound WANs are ignored,
     * and an empty list gives INTERNET. The WANs come through the cache in getWans.
     */
    @Override
    public OnuConst.SimulationMode getSimulationMode()
            throws IOException, InterruptedException {
        super.getSimulationMode();
        ArrayList<Wan> wans = getWans();
        for (Wan wan : wans) {
            if (wan.bind) {
                if (wan.serviceModel == Wan.ServiceModel.IPTV
                        || wan.serviceModel == Wan.ServiceModel.OTHER) {
                    return OnuConst.SimulationMode.IPTV;
                }
            }
        }
        return OnuConst.SimulationMode.INTERNET;
    }

    /**
     * Runs five queries, each returning a VoIP object. The basic-common object becomes the result,
     * and selected fields from the other four are copied onto it. No base method is called here,
     * unlike most getters.
     */
    @Override
    public VoIP getVoIP()
            throws IOException, InterruptedException {
        OnuDefaults cmd = this.dispatcher.findItem(CommandId.EG_GET_VOIPBASICCOMMON.ordinal());
        VoIP voip = (VoIP) this.dispatcher.invoke(cmd);
        cmd = dispatcher.findItem(CommandId.EG_GET_VOIPBASICENTRY0.ordinal());
        VoIP basicEntry = (VoIP) this.dispatcher.invoke(cmd);
        cmd = dispatcher.findItem(CommandId.EG_GET_VOIPADVANCEDCOMMON.ordinal());
        VoIP advancedCommon = (VoIP) this.dispatcher.invoke(cmd);

        // The SIP domain comes only from the advanced-common query; the display number, auth name,
        // password, display name and port enable come from basic entry 0.
        voip.setVoIPAdvancedSIPDomain(advancedCommon.getVoIPAdvancedSIPDomain());
        voip.setVoIPBasicSIPDisplayNumber(basicEntry.getVoIPBasicSIPDisplayNumber());
        voip.setVoIPBasicSIPAuthenticationName(basicEntry.getVoIPBasicSIPAuthenticationName());
        voip.setVoIPBasicSIPPassword(basicEntry.getVoIPBasicSIPPassword());
        voip.setVoIPBasicSIPDisplayName(basicEntry.getVoIPBasicSIPDisplayName());
        voip.setVoIPBasicPortEnable(basicEntry.isVoIPBasicPortEnable());

        cmd = dispatcher.findItem(CommandId.EG_GET_VOIPH248_COMMON.ordinal());
        VoIP h248Common = (VoIP) dispatcher.invoke(cmd);
        cmd = dispatcher.findItem(CommandId.EG_GET_VOIPH248_ENTRY0.ordinal());
        VoIP h248Entry = (VoIP) dispatcher.invoke(cmd);

        // The H248 controller, port and ephemeral-termination fields all come from the H248 common
        // query.
        voip.setVoIPH248DeviceID(h248Common.getVoIPH248DeviceID());
        voip.setVoIPH248MGPort(h248Common.getVoIPH248MGPort());
        voip.setVoIPH248MGControler(h248Common.getVoIPH248MGControler());

        voip.setVoIPH248MGControlerPort(h248Common.getVoIPH248MGControlerPort());
        voip.setVoIPH248SBMGControler(h248Common.getVoIPH248SBMGControler());
        voip.setVoIPH248SBMGControlerPort(h248Common.getVoIPH248SBMGControlerPort());
        voip.setVoIPH248EphemeralTermIDNum(h248Common.getVoIPH248EphemeralTermIDNum());
        voip.setVoIPH248EphemeralTermIDUniform(h248Common.isVoIPH248EphemeralTermIDUniform());

        // The physical termination id is the only field taken from H248 entry 0.
        voip.setVoIPH248PhysicalTermID(h248Entry.getVoIPH248PhysicalTermID());
        SenterLog.debug(logTag, "getVoIP: " + voip.toString());
        return voip;
    }

    /**
     * When the enable query returns false, the status query is skipped and initializing is
     * returned.
     */
    @Override
    public VoIPCommon.VoipStatus getVoipStatus()
            throws IOException, InterruptedException {
        super.getVoipStatus();
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_GET_VOIP_ENABLE.ordinal());
        if ((boolean) dispatcher.invoke(cmd)) {
            cmd = dispatcher.findItem(CommandId.EG_GET_VOIP_STATUS.ordinal());
            return (VoIPCommon.VoipStatus) dispatcher.invoke(cmd);
        }
        return VoIPCommon.VoipStatus.initializing;
    }

    /**
     * The WAN cache has three parts. wanCache holds the last fetched list, wanCacheTime holds the
     * fetch time in epoch milliseconds, and wanCacheDirty starts true so the first getWans always
     * queries the device. Each field is volatile on its own, and a refresh writes them one after
     * another.
     */
    private volatile ArrayList<Wan> wanCache;
    private volatile long wanCacheTime;
    private volatile boolean wanCacheDirty = true;
    /**
     * Maximum cache age in milliseconds that getWans accepts before refetching.
     */
    private final long wanCacheTtl = 3000;

    /**
     * Refetches when the cache is dirty, missing or older than the TTL. For example, after a fetch
     * at t=10000, a call at 12500 is 2500 ms later and uses the cache, while a call at 13500 is
     * 3500 ms later and refetches. A refresh stores the result, the time and a clean flag before
     * the list is returned.
     */
    @Override
    public ArrayList<Wan> getWans()
            throws IOException, InterruptedException {
        super.getWans();
        ArrayList<Wan> wans = new ArrayList<>();
        if (wanCacheDirty || wanCache == null || (System.currentTimeMillis() - wanCacheTime) > wanCacheTtl) {
            OnuDefaults cmd = this.dispatcher.findItem(CommandId.EG_GET_WAN_INFO.ordinal());
            ArrayList<Wan> latest = (ArrayList<Wan>) dispatcher.invoke(cmd);
            wanCache = latest;
            wanCacheTime = System.currentTimeMillis();
            wanCacheDirty = false;
            // A null or empty fetch returns a new empty list, while the cache keeps the fetched
            // value. A null value forces another query on the next call.
            if (latest == null || latest.size() == 0) {
                return wans;
            }
            wans.addAll(latest);
        }
        if (wanCache == null) {
            wanCache = new ArrayList<>();
        }
        // Returns the cached list object itself, so callers within the TTL share one instance and
        // see any changes another caller makes to it.
        wans = wanCache;

        return wans;
    }

    /**
     * No base call is made here; the device state is returned directly.
     */
    @Override
    public boolean getDhcpState() throws IOException, InterruptedException {
        OnuDefaults cmd = this.dispatcher.findItem(CommandId.EG_GET_DHCP_STATE.ordinal());
        return (boolean) this.dispatcher.invoke(cmd);
    }

    /**
     * The base method runs first, then the optical state query, whose boolean is returned.
     */
    @Override
    public boolean isOpticalConnected()
            throws IOException, InterruptedException {
        super.isOpticalConnected();
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_GET_OPTICAL_STATE.ordinal());
        return (boolean) dispatcher.invoke(cmd);
    }

    /**
     * Chooses between two statistics commands by comparing the firmware date from getDate with a
     * fixed cutoff, using the second variant on or after it. getDate falls back to the base
     * class's date when the version carries no stamp.
     */
    @Override
    public WanStatistics getWanStatistics()
            throws IOException, InterruptedException {
        super.getWanStatistics();
        Date date = getDate();
        Date since = parseDate("201706300000");
        if (since.compareTo(date) <= 0) {
            OnuDefaults cmd = this.dispatcher.findItem(CommandId.EG_GET_PON_RTX_STATIC2.ordinal());
            return (WanStatistics) this.dispatcher.invoke(cmd);
        }
        OnuDefaults cmd = this.dispatcher.findItem(CommandId.EG_GET_PON_RTX_STATIC.ordinal());
        return (WanStatistics) this.dispatcher.invoke(cmd);
    }

    /**
     * Always false, with no device query.
     */
    @Override
    public boolean isConfigured() {
        return false;
    }

    /**
     * Queries the device on every call; it does not read or update the type held in OnuState.
     */
    @Override
    public OnuConst.PonType getPonType() throws IOException, InterruptedException {
        super.getPonType();
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_CHECK_PON_TYPE.ordinal());
        return (OnuConst.PonType) dispatcher.invoke(cmd);
    }

    /**
     * Collects three string queries, GEM port, T-CONTs and LLID, into the public fields of one new
     * LLIDReleated.
     */
    @Override
    public LLIDReleated getLLIDReleated() throws IOException, InterruptedException {
        SenterLog.debug(logTag, "getLLIDReleated: ");
        LLIDReleated llidReleated = new LLIDReleated();
        OnuDefaults cmd = this.dispatcher.findItem(CommandId.EG_GET_GEMPORT.ordinal());
        String gemport = (String) this.dispatcher.invoke(cmd);
        cmd = this.dispatcher.findItem(CommandId.EG_GET_TCONTS.ordinal());
        String tconts = (String) this.dispatcher.invoke(cmd);
        cmd = this.dispatcher.findItem(CommandId.EG_GET_LLID.ordinal());
        String llid = (String) this.dispatcher.invoke(cmd);
        llidReleated.GEMPORT = gemport;
        llidReleated.TCONTS = tconts;
        llidReleated.LLID = llid;
        return llidReleated;
    }

    /**
     * Marks the cache dirty first, then sends the active flag separately when it is set (not -1)
     * and the firmware is on or after the cutoff. For example, active 1 with an unreadable version
     * still sends it, because the far-future fallback passes the check. TR069 WANs then use one
     * modify command. Other WANs get a net-model command and then the VLAN command, and only the
     * VLAN result is returned.
     */
    @Override
    public Wan.ErrorNO modifyWan(Wan wan)
            throws IOException, InterruptedException {
        wanCacheDirty = true;
        Wan.ErrorNO result = Wan.ErrorNO.SUCCESS;
        int defaultActive = -1;
        if (wan.getActive() != defaultActive && isFirmwareSince20200426()) {
            /*
             * 2020年04月26日及之后的固件，单独下发启用状态
             */
            OnuDefaults activeCmd = this.dispatcher.findItem(CommandId.EG_MODIFY_ACTIVE.ordinal());
            this.dispatcher.invoke(activeCmd, wan);
        }
        OnuDefaults modifyCmd;
        if (wan.getServiceModel() == Wan.ServiceModel.TR069) {
            modifyCmd = this.dispatcher.findItem(CommandId.EG_MODIFY_TR069_WAN.ordinal());
            result = (Wan.ErrorNO) this.dispatcher.invoke(modifyCmd, wan);
        } else {
            OnuDefaults netModelCmd;
            // DHCP needs no extra command, STATIC sends the network info, and PPPOE sends the
            // PPPoE settings. These results are ignored, and a null net model throws
            // NullPointerException in the switch.
            switch (wan.getNetModel()) {
                case DHCP:
                    break;
                case STATIC:
                    netModelCmd = this.dispatcher.findItem(CommandId.EG_MODIFY_NET_INFO_WAN.ordinal());
                    this.dispatcher.invoke(netModelCmd, wan);
                    break;
                case PPPOE:
                    netModelCmd = this.dispatcher.findItem(CommandId.EG_MODIFY_PPPOE_WAN.ordinal());
                    this.dispatcher.invoke(netModelCmd, wan);
                    break;
                default:
            }
            modifyCmd = this.dispatcher.findItem(CommandId.EG_MODIFY_VLAN_WAN.ordinal());
            result = (Wan.ErrorNO) this.dispatcher.invoke(modifyCmd, wan);
        }

        return result;
    }

    /**
     * Returns the second DDMI command's result as other statistics.
     */
    @Override
    public OtherStatistics getOtherStatistics()
            throws IOException, InterruptedException {
        super.getOtherStatistics();
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_GET_DDMI2.ordinal());
        return (OtherStatistics) dispatcher.invoke(cmd);
    }

    /**
     * The base method runs first, then the heartbeat command, whose boolean is returned.
     */
    @Override
    public boolean sendHeartbeat() throws IOException, InterruptedException {
        super.sendHeartbeat();
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_HEARTBEAT.ordinal());
        return (boolean) dispatcher.invoke(cmd);
    }

    /**
     * The base result is returned unchanged. When SenterLog is enabled, map-to-LAN is also
     * switched on, and that call's result is ignored.
     */
    @Override
    public boolean prepareRegisterConfig(LoidAuthInfo auth, AreaCodeInfo area)
            throws IOException, InterruptedException {
        boolean result = super.prepareRegisterConfig(auth, area);
        if (SenterLog.isEnabled()) {
            enableMap2Lan();
        }
        return result;
    }

    /**
     * A fixed limit of 1000; nothing is read from the device.
     */
    @Override
    public int getMaxClients() {
        return 1000;
    }

    /**
     * The LOID info reaches only the base method, and the device registration command takes no
     * arguments.
     */
    @Override
    public boolean register(LoidAuthInfo info)
            throws IOException, InterruptedException {
        super.register(info);
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_SET_ACS_REGISTE.ordinal());
        return (boolean) dispatcher.invoke(cmd);
    }

    /**
     * The reset command's result is discarded. After a ten-second wait the method always returns
     * true, which setPonType relies on when combining results.
     */
    @Override
    public boolean reset() throws IOException, InterruptedException {
        super.reset();
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_RESET.ordinal());
        dispatcher.invoke(cmd);
        Thread.sleep(10 * 1000);
        return true;
    }

    /**
     * Uses the same three-part parse as readFirmwareDate. An unreadable stamp defers to the base
     * getDate rather than the far-future instant, and query failures propagate.
     */
    @Override
    public Date getDate() throws IOException, InterruptedException {
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_GET_DEVICE_INFO_EXTENDVER.ordinal());
        DeviceInfo deviceInfo = (DeviceInfo) dispatcher.invoke(cmd);
        String extendVer = deviceInfo.extendVersion;
        if (!TextUtils.isEmpty(extendVer)) {
            String[] split = extendVer.trim().split("_");
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA);
            try {
                if (split.length == 3) {
                    return sdf.parse(split[2]);
                }
            } catch (ParseException ignored) {
            }
        }
        return super.getDate();
    }

    /**
     * All three steps run even after an earlier one fails. For example, set false, commit true and
     * save true returns false, but the commit and save have already been sent.
     */
    @Override
    public boolean setAuthPassword(String password)
            throws IOException, InterruptedException {
        super.setAuthPassword(password);
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_SET_CMCC_GPON_ONU_PASSWORD.ordinal());
        boolean setOk = (boolean) dispatcher.invoke(cmd, password);
        cmd = dispatcher.findItem(CommandId.EG_SET_COMMIT_GPON_ONU.ordinal());
        boolean commitOk = (boolean) dispatcher.invoke(cmd);
        cmd = dispatcher.findItem(CommandId.EG_SET_SAVE_DB.ordinal());
        boolean saveOk = (boolean) dispatcher.invoke(cmd);
        return (setOk && commitOk && saveOk);
    }

    /**
     * Writes the MAC held in the EponAuthInfo as the device base MAC; a null argument throws
     * inside the base call or at getMac.
     */
    @Override
    public boolean setEponAuthInfo(EponAuthInfo e)
            throws IOException, InterruptedException {
        super.setEponAuthInfo(e);
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_SET_BASE_MAC.ordinal());
        return (boolean) dispatcher.invoke(cmd, e.getMac());
    }

    /**
     * Returns false before even the base method runs unless OnuState reports GPON. Both the serial
     * and the password are written even if the serial write fails.
     */
    @Override
    public boolean setGPONAuthInfo(GponAuthInfo gponAuthInfo)
            throws IOException, InterruptedException {
        if (OnuState.getInstance().getPonType() != OnuConst.PonType.GPON) {
            return false;
        }
        super.setGPONAuthInfo(gponAuthInfo);
        String gponSn = gponAuthInfo.getSn();
        String gponPassword = gponAuthInfo.getPassword();
        OnuDefaults cmd = dispatcher.findItem(CommandId.G_SET_GPON_SN.ordinal());
        boolean snOk = (boolean) dispatcher.invoke(cmd, gponSn);
        cmd = dispatcher.findItem(CommandId.G_SET_GPON_PASSWORD.ordinal());
        boolean passwordOk = (boolean) dispatcher.invoke(cmd, gponPassword);
        return (snOk && passwordOk);
    }

    /**
     * Only the password is written, with no PON type check and no commit or save step, unlike
     * setAuthPassword.
     */
    @Override
    public boolean setGponPassword(String password)
            throws IOException, InterruptedException {
        super.setGponPassword(password);
        OnuDefaults cmd = dispatcher.findItem(CommandId.G_SET_GPON_PASSWORD.ordinal());
        return (boolean) dispatcher.invoke(cmd, password);
    }

    /**
     * If any of hardware version, software version or model name is empty, all three are replaced
     * from the device, including the non-empty ones. For example, an empty hardware version with
     * software "X" ends with the device's software value.
     */
    @Override
    public boolean setItmsAuthInfo(ItmsAuthInfo itmsAuthInfo)
            throws IOException, InterruptedException {
        if (TextUtils.isEmpty(itmsAuthInfo.hardwareVersion) ||
                TextUtils.isEmpty(itmsAuthInfo.softwareVersion) ||
                TextUtils.isEmpty(itmsAuthInfo.modelName)) {
            ItmsAuthInfo deviceItms = getItmsAuthInfo();
            itmsAuthInfo.hardwareVersion = deviceItms.hardwareVersion;
            itmsAuthInfo.softwareVersion = deviceItms.softwareVersion;
            itmsAuthInfo.modelName = deviceItms.modelName;
        }
        super.setItmsAuthInfo(itmsAuthInfo);
        String manufacturerOUI = itmsAuthInfo.manufacturerOUI;
        String serialNumber = itmsAuthInfo.serialNumber;
        // An empty OUI or serial returns false with no device write, although the base method has
        // already run.
        if (TextUtils.isEmpty(manufacturerOUI) || TextUtils.isEmpty(serialNumber)) {
            return false;
        }
        OnuDefaults cmd = dispatcher.findItem(CommandId.EG_SET_CPE_MANUFACTUREROUI.ordinal());
        // The serial is written only after the OUI write succeeds; a failed OUI write returns
        // false.
        boolean result = (boolean) dispatcher.invoke(cmd, manufacturerOUI);
        if (result) {
            cmd = dispatcher.findItem(CommandId.EG_SET_CPE_MANUFACTURERSN.ordinal());
            return (boolean) dispatcher.invoke(cmd, serialNumber);
        }
        return false;
    }

    /**
     * Reads the current TR069 config and writes only the fields that fail the inherited
     * isEqualNonEmpty check against it, counting every skipped field as success. Commit and save
     * run only if at least one field was written. For example, when only the URL differs, that is
     * one write plus commit and save. When nothing differs, no device command runs and the method
     * returns true. Each write runs even if an earlier one failed.
     */
    @Override
    public boolean setItmsConfig(Tr069Config tr069Config)
            throws IOException, InterruptedException {
        super.setItmsConfig(tr069Config);
        boolean urlOk = false;
        boolean acsUserOk = false;
        boolean acsPasswordOk = false;
        boolean requestUserOk = false;
        boolean requestPasswordOk = false;
        boolean commitOk = false;
        boolean saveOk = false;
        Tr069Config itmsConfig = getItmsConfig();
        boolean modify = false;
        if (!isEqualNonEmpty(itmsConfig.getUrl(), tr069Config.getUrl())) {
            OnuDefaults cmd = dispatcher.findItem(CommandId.EG_SET_TR069ACS_URL.ordinal());
            urlOk = (boolean) dispatcher.invoke(cmd, tr069Config.getUrl());
            modify = true;
        } else {
            urlOk = true;
        }
        if (!isEqualNonEmpty(itmsConfig.getAcsUser(), tr069Config.getAcsUser())) {
            OnuDefaults cmd = dispatcher.findItem(CommandId.EG_SET_TR069ACS_USERNAME.ordinal());
            acsUserOk = (boolean) dispatcher.invoke(cmd, tr069Config.getAcsUser());
            modify = true;
        } else {
            acsUserOk = true;
        }
        if (!isEqualNonEmpty(itmsConfig.getAcsPassword(), tr069Config.getAcsPassword())) {
            OnuDefaults cmd = dispatcher.findItem(CommandId.EG_SET_TR069ACS_PASSWORD.ordinal());
            acsPasswordOk = (boolean) dispatcher.invoke(cmd, tr069Config.getAcsPassword());
            modify = true;
        } else {
            acsPasswordOk = true;
        }
        if (!isEqualNonEmpty(itmsConfig.getRequestUser(), tr069Config.getRequestUser())) {
            OnuDefaults cmd = dispatcher.findItem(CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal());
            requestUserOk = (boolean) dispatcher.invoke(cmd, tr069Config.getRequestUser());
            modify = true;
        } else {
            requestUserOk = true;
        }
        if (!isEqualNonEmpty(itmsConfig.getRequestPassword(), tr069Config.getRequestPassword())) {
            OnuDefaults cmd = dispatcher.findItem(CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal());
            requestPasswordOk = (boolean) dispatcher.invoke(cmd, tr069Config.getRequestPassword());
            modify = true;
        } else {
            requestPasswordOk = true;
        }
        // Commit precedes save, so the saved database holds the committed values.
        if (modify) {
            OnuDefaults cmd = dispatcher.findItem(CommandId.EG_SET_ITMSCONFIG_COMMIT.ordinal());
            commitOk = (boolean) dispatcher.invoke(cmd);
            cmd = dispatcher.findItem(CommandId.EG_SET_SAVE_DB.ordinal());
            saveOk = (boolean) dispatcher.invoke(cmd);
        } else {
            commitOk = true;
            saveOk = true;
        }
        return (urlOk && acsUserOk && acsPasswordOk && requestUserOk && requestPasswordOk && commitOk && saveOk);
    }

    /**
     * The base method runs before the device writes, and the LOID is written before the password.
     */
    @Override
    public boolean setLoidAuthInfo(LoidAuthInfo loidAuthInfo)
            throws IOException, InterruptedException {
        super.setLoidAuthInfo(loidAuthInfo);
        String loid = loidAuthInfo.getLoid();
        String password = loidAuthInfo.getPassword();
        boolean loidOk = false;
        boolean passwordOk = true;
        // An empty LOID leaves loidOk false, so the call returns false even when the password was
        // written. An empty password is skipped and counts as success.
        if (!TextUtils.isEmpty(loid)) {
            OnuDefaults cmd = dispatcher.findItem(CommandId.EG_SET_XPON_LOID_AUTH_INFO_LOID.ordinal());
            loidOk = (boolean) dispatcher.invoke(cmd, loid);
        }
        if (!TextUtils.isEmpty(password)) {
            OnuDefaults cmd = dispatcher.findItem(CommandId.EG_SET_XPON_LOID_AUTH_INFO_PWD.ordinal());
            passwordOk = (boolean) dispatcher.invoke(cmd, password);
        }
        return (loidOk && passwordOk);
    }

    /**
     * Picks the text to look for in interface names. INTERNET mode uses the INTERNET model name,
     * and any mode not handled keeps that default. IPTV mode uses the IPTV name when the OnuState
     * flag is set and the OTHER name otherwise. For example, IPTV mode with the flag clear selects
     * WANs whose interface name contains the OTHER name.
     */
    @Override
    public boolean setSimulationMode(OnuConst.SimulationMode mode)
            throws IOException, InterruptedException {
        super.setSimulationMode(mode);
        Wan.ErrorNO result = Wan.ErrorNO.FAIL;
        String internet = Wan.ServiceModel.INTERNET.toString();
        switch (mode) {
            case INTERNET:
                internet = Wan.ServiceModel.INTERNET.toString();
                break;
            case IPTV:
                internet = OnuState.getInstance().isDestroyed()
                        ? Wan.ServiceModel.IPTV.toString()
                        : Wan.ServiceModel.OTHER.toString();
                break;
        }
        // Every WAN whose interface name contains the chosen text gets the LAN-mode command, and
        // only the last such command's result counts. With no match, the result stays FAIL and the
        // method returns false.
        for (Wan wan : getWans()) {
            if (wan.getInterfaceName().contains(internet)) {
                // The cache is marked dirty before each command, so the next getWans sees the
                // changed mode.
                wanCacheDirty = true;
                OnuDefaults cmd = dispatcher.findItem(CommandId.EG_SET_LANMODE.ordinal());
                result = (Wan.ErrorNO) dispatcher.invoke(cmd, wan);
            }
        }
        return result == Wan.ErrorNO.SUCCESS;
    }

    /**
     * Writes the VoIP settings one command at a time for the chosen protocol and returns false at
     * the first failed step; steps already sent are not undone. Each branch ends with its commit
     * commands and then the database save. The cmd and result locals declared in the H248 branch
     * are reused by the later cases because a switch body is one scope.
     */
    @Override
    public boolean setVoIP(VoIP v)
            throws IOException, InterruptedException {
        switch (v.getVoIPSIPProtocol()) {
            case H248:
                // 协议
                OnuDefaults cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                // The protocol is written first in every branch, before any protocol-specific
                // field.
                boolean result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 设备id
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPH248_DEVICEID.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // MG端口
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPH248_MGPORT.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // MG控制器地址
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPH248_MGCONTROLER.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // MG控制器端口
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPH248_MGCONTROLER_PORT.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // SBMG控制器地址
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPH248_SBMGCONTROLER.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // SBMG控制器端口
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPH248_SBMGCONTROLER_PORT.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 统一部署标识
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIDH248_EPHEMERALTERMIDUNIFORM.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 临时终端TID数量
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIDH248_EPHEMERALTERMIDNUM.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 物理终端TID
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIDH248_PHYSICALTERMID.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 基础提交
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_COMMIT.ordinal());
                // The basic commit takes no VoIP argument, while the H248 commit and the save in
                // this branch receive v.
                result = (boolean) dispatcher.invoke(cmd);
                if (!result) {return false;}
                // H248提交
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIDH248_COMMIT.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 保存配置
                cmd = dispatcher.findItem(CommandId.EG_SET_SAVE_DB.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                return true;
            // Writes the same fields as the SIP branch, plus the SIP domain and the display
            // number. It also adds the advanced commit between the basic commit and the save.
            case IMSSIP:
                // 协议
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 域名
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPADVANCED_SIPDOMAIN.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 注册服务器
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_REGISTSERVER.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 注册服务器端口
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_REGISTSERVER_PORT.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 主代理地址
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 主代理地址端口
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 备用服务器地址
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 备用服务器端口
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 前置代理服务器
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_SIPPREPRXSERVER.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // SIP显示号码
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_SIPDISPLAYNUMBER.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // SIP认证
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_SIPAUTHNAME.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 密码
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_SIPPASSWORD.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 显示名称
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_SIPDISPLAYNAME.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 端口使能
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_PORTENABLE.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 基础提交
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_COMMIT.ordinal());
                result = (boolean) dispatcher.invoke(cmd);
                if (!result) {return false;}
                // IMSSIP提交
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPADVANCED_COMMIT.ordinal());
                // The advanced commit follows the basic commit, so both are in place before the
                // save.
                result = (boolean) dispatcher.invoke(cmd);
                if (!result) {return false;}
                // 保存配置
                cmd = dispatcher.findItem(CommandId.EG_SET_SAVE_DB.ordinal());
                result = (boolean) dispatcher.invoke(cmd);
                if (!result) {return false;}
                return true;
            // The plain SIP sequence: server, proxy, outbound proxy and front proxy settings, then
            // account fields and port enable, then the basic commit and the save.
            case SIP:
                // 协议
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 注册服务器
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_REGISTSERVER.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 注册服务器端口
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_REGISTSERVER_PORT.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 主代理地址
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 主代理地址端口
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 备用服务器地址
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 备用服务器端口
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 前置代理服务器
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_SIPPREPRXSERVER.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // SIP认证
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_SIPAUTHNAME.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 密码
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_SIPPASSWORD.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 显示名称
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_SIPDISPLAYNAME.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 端口使能
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_PORTENABLE.ordinal());
                result = (boolean) dispatcher.invoke(cmd, v);
                if (!result) {return false;}
                // 基础提交
                cmd = dispatcher.findItem(CommandId.EG_SET_VOIPBASIC_COMMIT.ordinal());
                result = (boolean) dispatcher.invoke(cmd);
                if (!result) {return false;}
                // 保存配置
                cmd = dispatcher.findItem(CommandId.EG_SET_SAVE_DB.ordinal());
                result = (boolean) dispatcher.invoke(cmd);
                if (!result) {return false;}
                return true;
        }
        // A protocol other than H248, IMSSIP or SIP returns false without sending any command; a
        // null protocol throws NullPointerException in the switch.
        return false;
    }
}
