/*
 * Keeps an ONU's configuration in local DAO-backed tables and gives default answers for the rest
 * of the OnuOperations interface, which subclasses override. WAN, LOID, ITMS/TR-069 and area-code
 * writes follow one pattern: delete the rows the new entry replaces, chosen by its factory flag,
 * then createOrUpdate the new entry. restoreConfig and the two prepareRegisterConfig overloads
 * chain these writes. They take WAN and TR-069 profiles from ProfileFactory for the given area
 * code. Most device queries and actions return fixed placeholder values such as false, null, true
 * or empty lists.
 */
package app.onu.acs.config;

import android.content.Context;
import android.text.TextUtils;

import app.onu.ProfileFactory;
import app.onu.dao.AreaCodeDao;
import app.onu.dao.DeviceInfoDao;
import app.onu.dao.ItmsAuthDao;
import app.onu.dao.LoidAuthDao;
import app.onu.dao.Tr069Dao;
import app.onu.dao.WanDao;
import app.onu.dao.WanNetInfoDao;
import app.onu.dao.WanPppoeDao;
import app.onu.config.PowerControllerFactory.PowerController;
import onu.device.OnuState;

import com.ralvivan.support.newonu.beans.SfpType;
import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.openapi.onu.IConfigure;
import com.ralvivan.support.openapi.onu.ONUHelper;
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
import com.ralvivan.support.util.SenterLog;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Subclasses must supply needRestore and may override any placeholder. The eight DAOs are built
 * once in the constructor from the same Context and are shared by every method that reads or
 * writes configuration.
 */
public abstract class BaseOnuConfig implements OnuOperations {
    /**
     * Every SenterLog call in this class uses this tag; restoreConfig appends a suffix to it.
     */
    private static final String TAG = "b.d.v.m.a.c.a";
    protected PowerController powerController;
    /**
     * Besides building the DAOs, checkBootState uses it to reach the shared ONUHelper instance.
     */
    private Context context;
    /**
     * setItmsAuthInfo is the only writer here. Because the field is protected, subclasses work on
     * the same table handle.
     */
    protected ItmsAuthDao itmsStore;
    private Tr069Dao tr069Store;
    private DeviceInfoDao deviceInfoStore;
    private WanDao wanStore;
    private WanNetInfoDao netInfoStore;
    private WanPppoeDao pppoeStore;
    private AreaCodeDao areaCodeStore;
    private LoidAuthDao loidStore;

    /**
     * Chooses which stored rows a restore reads. restoreLoid treats FACTORY as the factory rows
     * and any other value, USER or ZERO, as the user rows.
     */
    public enum ConfigScope {
        FACTORY, USER,ZERO
    }

    /**
     * Every DAO is created here from the given context, so the stores are ready before any
     * configuration method runs.
     */
    public BaseOnuConfig(Context context, PowerController callback) {
        this.context = context;
        this.powerController = callback;
        deviceInfoStore = new DeviceInfoDao(context);
        tr069Store = new Tr069Dao(context);
        itmsStore = new ItmsAuthDao(context);
        loidStore = new LoidAuthDao(context);
        wanStore = new WanDao(context);
        netInfoStore = new WanNetInfoDao(context);
        pppoeStore = new WanPppoeDao(context);
        areaCodeStore = new AreaCodeDao(context);
    }

    /**
     * Saves the address detail that matches the WAN's net model, then reloads it by its field
     * values so the WAN refers to the stored row, and then saves the WAN itself. A STATIC WAN ends
     * with its PPPoE link set to null, a PPPOE WAN with its NetInfo link set to null, and any
     * other model is saved with both links set to null.
     */
    private Wan applyWan(Wan newWan) throws SQLException {
        Wan.NetInfo netInfo = null;
        Wan.PPPoE pppoe = null;
        if (newWan.getNetModel() == Wan.NetModel.STATIC) {
            netInfoStore.createOrUpdate(newWan.getNetInfo());
            Wan.NetInfo ni= newWan.getNetInfo();
            String ip=ni.getIp();
            String mask=ni.getMask();
            String gateway=ni.getGateway();
            String dns1=ni.getDns1();
            String dns2=ni.getDns2();
            netInfoStore.createOrUpdate(ni);
            // The lookup matches all five address fields. Two static entries with identical
            // addresses therefore both resolve to the first stored row.
            netInfo=netInfoStore.queryForFirst(new String[]{"IP","MASK","GATEWAY","DNS1","DNS2"},new String[]{ip,mask,gateway,dns1,dns2});

        } else if (newWan.getNetModel() == Wan.NetModel.PPPOE) {
            pppoeStore.createOrUpdate(newWan.getPppoe());
            String user=newWan.pppoe.getUser();
            String password=newWan.pppoe.getPassword();
            // Matched on user and password only, so a duplicate credential pair resolves to the
            // first stored PPPoE row.
            pppoe=pppoeStore.queryForFirst(new String[]{"user","password"},new String[]{user,password});
        }
        // Both links are overwritten here, so a saved WAN carries only the detail object for its
        // own net model, whatever the caller passed in.
        newWan.setPppoe(pppoe);
        newWan.setNetInfo(netInfo);
        wanStore.createOrUpdate(newWan);
        return newWan;
    }

    /**
     * Reads the LOID rows whose IS_FACTORY flag matches the scope and reapplies the first one
     * through setLoidAuthInfo. When no row is stored, a fixed default LOID and password pair is
     * applied instead. A SQLException from the query is printed and gives false.
     */
    private boolean restoreLoid(ConfigScope scope) throws IOException, InterruptedException {
        boolean isFactory = ConfigScope.FACTORY == scope;
        try {
            List<LoidAuthInfo> loidList = loidStore.queryForEq("IS_FACTORY", isFactory);
            LoidAuthInfo loidAuthInfo;
            if (loidList==null || loidList.size() == 0) {
                loidAuthInfo = new LoidAuthInfo("10000100", "000000");
            } else {
                loidAuthInfo = loidList.get(0);
            }
            return setLoidAuthInfo(loidAuthInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /* whether the area's default config is to be written back on restore */
    protected abstract boolean needRestore(AreaCodeInfo areaCodeInfo);

    /**
     * When the subclass's needRestore allows it, the area's WAN profile is written with index "1"
     * through modifyWan. Otherwise nothing is written and the result stays SUCCESS.
     * FAIL_SERVICE_MODE_ALREADY_EXISTED also counts as success.
     */
    private boolean restoreWan(AreaCodeInfo areaCodeInfo, ConfigScope scope) throws IOException, InterruptedException {
        Wan.ErrorNO result = Wan.ErrorNO.SUCCESS;
        if (needRestore(areaCodeInfo)) {
            Wan wanConfig = ProfileFactory.getWanConfig(areaCodeInfo);
            wanConfig.setIndex("1");
            result = modifyWan(wanConfig);
        }
        return result == Wan.ErrorNO.SUCCESS || result == Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED;
    }

    /**
     * Removes stored WAN rows before a write or on delete. A factory WAN wipes every WAN, PPPoE
     * and NetInfo row. A user WAN removes only the non-factory rows that equal it, together with
     * its PPPoE or NetInfo detail, so factory rows survive. Equality is whatever Wan.equals
     * defines.
     */
    private void clearWanConfig(Wan delWan) throws SQLException {
        if (delWan.isFactoryConfig()) {
            List<Wan> list = wanStore.queryAll();
            if (list != null) {
                wanStore.delete(list);
            }
            List<Wan.PPPoE> pppoes = pppoeStore.queryAll();
            if (pppoes != null) {
                pppoeStore.delete(pppoes);
            }
            List<Wan.NetInfo> netInfos = netInfoStore.queryAll();
            if (netInfos != null) {
                netInfoStore.delete(netInfos);
            }
        } else {
            // Only user rows are scanned, so a user delete can never remove a factory WAN, even
            // one that compares equal.
            List<Wan> list = wanStore.queryForEq("IS_FACTORY", false);
            if (list != null) {
                for (Wan e : list) {
                    if (e.equals(delWan)) {
                        if (e.getNetModel() == Wan.NetModel.PPPOE) {
                            pppoeStore.delete(e.getPppoe());
                        } else if (e.getNetModel() == Wan.NetModel.STATIC) {
                            netInfoStore.delete(e.getNetInfo());
                        }
                        wanStore.delete(e);
                    }
                }
            }
        }
    }

    /**
     * Clearing first means a factory write starts from empty WAN tables and a user write replaces
     * an equal user WAN instead of adding a second copy.
     */
    private Wan saveWan(Wan newWan) throws SQLException {
        clearWanConfig(newWan);
        return applyWan(newWan);
    }

    /**
     * False whenever a is null or empty, even when b is identical: ("", "") gives false, while
     * ("a", "a") gives true.
     */
    protected final boolean isEqualNonEmpty(String a, String b) {
        return !TextUtils.isEmpty(a) && a.equals(b);
    }

    @Override
    public boolean isConfigured() {
        return false;
    }

    @Override
    public boolean getDhcpState() throws IOException, InterruptedException {
        return true;
    }

    @Override
    public boolean disableMap2Lan() throws IOException, InterruptedException {
        SenterLog.info(TAG, "map2LanOff");
        return true;
    }

    @Override
    public boolean enableMap2Lan() throws IOException, InterruptedException {
        SenterLog.info(TAG, "map2LanOn");
        return true;
    }

    @Override
    public boolean setDhcpState(boolean enabled) throws IOException, InterruptedException {
        return true;
    }

    @Override
    public boolean update(String image, String server) throws IOException, InterruptedException {
        SenterLog.info(TAG, "update: ");
        return false;
    }

    @Override
    public boolean setWanDhcpRelayState(String wan, boolean enabled) throws IOException, InterruptedException {
        return true;
    }

    @Override
    public boolean setWanDhcpState(String wan, boolean enabled) throws IOException, InterruptedException {
        return true;
    }

    @Override
    public boolean isAvailable() {
        SenterLog.info(TAG, "isAvailable: ");
        return true;
    }

    /**
     * Synchronized and final, so concurrent restores don't interleave and subclasses can't change
     * the order: ITMS first, then WAN, then LOID, all in USER scope. A failed step is only logged
     * and the next one still runs. An exception skips the remaining steps. The result is true in
     * every case.
     */
    @Override
    public final synchronized boolean restoreConfig(AreaCodeInfo areaCodeInfo) {
        // A null argument falls back to the stored area code, which getAreaCodeInfo gives as a
        // fresh object when none is stored.
        if (areaCodeInfo == null) areaCodeInfo = getAreaCodeInfo();
        ConfigScope scope=ConfigScope.USER;
        try {
            // 设置Itms
            if (!restoreItms(areaCodeInfo)) {
                SenterLog.wtf(TAG, "restoreItms error:areaCodeInfo-->" + areaCodeInfo);
            }
            // 设置Wan
            if (!restoreWan(areaCodeInfo, scope)) {
                SenterLog.wtf(TAG, "restoreWan error:areaCodeInfo-->" + areaCodeInfo);
            }
            // 设置loid
            if (!restoreLoid(scope)) {
                SenterLog.wtf(TAG, "restoreLoid error:areaCodeInfo-->" + areaCodeInfo);
            }
        } catch (Exception e) {
            SenterLog.debug(TAG + ":restoreConfig", e);
        }
        return true;
    }

    /**
     * True as soon as one WAN in the list shares wan's service model. A null list, an empty list
     * or a null wan gives false.
     */
    protected boolean hasSameServiceModel(List<Wan> wans, Wan wan) {
        if (wans == null || wan == null) return false;
        for (Wan existing : wans) if (existing.getServiceModel() == wan.getServiceModel()) return true;
        return false;
    }

    /**
     * Writes the area's TR-069 profile through setItmsConfig only when needRestore allows it.
     * Skipping counts as success.
     */
    private boolean restoreItms(AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {
        if (needRestore(areaCodeInfo)) {
            Tr069Config tr069Config = ProfileFactory.getTr069Config(areaCodeInfo);
            return setItmsConfig(tr069Config);
        }
        return true;
    }

    /**
     * Prepares LOID registration in a fixed order: delete every non-TR069 WAN reported by getWans,
     * create the area's WAN profile, store the LOID, then write the area's TR-069 config. The
     * first failing step returns false and later steps don't run. The base getWans returns null,
     * so the deletion loop only runs when a subclass overrides it.
     */
    @Override
    public boolean prepareRegisterConfig(LoidAuthInfo loidAuthInfo, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {

        ArrayList<Wan> wans = getWans();
        if (wans != null) {
            for (Wan wan : wans) {
                SenterLog.info(TAG, "acs delete wan");
                if (wan.getServiceModel() != Wan.ServiceModel.TR069) {
                    Wan.ErrorNO errorNo = deleteWan(wan);
                    SenterLog.info(TAG, "prepareRegisterConfig: delete wan" + errorNo.toString());
                    // One failed delete stops the method before any new WAN is created, leaving
                    // the remaining WANs in place.
                    if (errorNo != Wan.ErrorNO.SUCCESS) return false;
                }

            }
        }

        Wan wanConfig = ProfileFactory.getWanConfig(areaCodeInfo);
        Wan.ErrorNO errorNo = createWan(wanConfig);
        SenterLog.info(TAG, "prepareRegisterConfig: createWan" + errorNo.toString());
        // An already existing service model is accepted, so repeating the preparation does not
        // fail at this step.
        if (errorNo != Wan.ErrorNO.SUCCESS && errorNo != Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED)
            return false;
        SenterLog.info(TAG, "acs create wan");
        if (!setLoidAuthInfo(loidAuthInfo)) return false;
        SenterLog.info(TAG, "acs set loid");
        Tr069Config tr069Config = ProfileFactory.getTr069Config(areaCodeInfo);
        // The TR-069 write comes last, and its result is the method's result.
        boolean ret = setItmsConfig(tr069Config);
        SenterLog.info(TAG, "acs set itms");
        return ret;
    }

    /**
     * Same sequence as the LOID overload, except that the GPON password is set in place of the
     * LOID. The base setGponPassword throws InvalidParameterException for a null or empty
     * password, and that exception propagates out of this method.
     */
    @Override
    public boolean prepareRegisterConfig(GponAuthInfo gponAuthInfo, AreaCodeInfo areaCodeInfo) throws IOException, InterruptedException {

        ArrayList<Wan> wans = getWans();
        if (wans != null) {
            for (Wan wan : wans) {
                SenterLog.info(TAG, "acs delete wan");
                if (wan.getServiceModel() != Wan.ServiceModel.TR069) {
                    Wan.ErrorNO errorNo = deleteWan(wan);
                    SenterLog.info(TAG, "prepareRegisterConfig: delete wan" + errorNo.toString());
                    if (errorNo != Wan.ErrorNO.SUCCESS) return false;
                }

            }
        }

        Wan wanConfig = ProfileFactory.getWanConfig(areaCodeInfo);
        Wan.ErrorNO errorNo = createWan(wanConfig);
        SenterLog.info(TAG, "prepareRegisterConfig: createWan" + errorNo.toString());
        if (errorNo != Wan.ErrorNO.SUCCESS && errorNo != Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED)
            return false;
        SenterLog.info(TAG, "acs create wan");
        if (!setGponPassword(gponAuthInfo.getPassword())) return false;
        SenterLog.info(TAG, "acs set loid");
        Tr069Config tr069Config = ProfileFactory.getTr069Config(areaCodeInfo);
        boolean ret = setItmsConfig(tr069Config);
        SenterLog.info(TAG, "acs set itms");
        return ret;
    }

    @Override
    public Tr069Config getTr069Config(AreaCodeInfo areaCodeInfo) {
        return ProfileFactory.getTr069Config(areaCodeInfo);
    }


    @Override
    public boolean setSimulationMode(OnuConst.SimulationMode model) throws IOException, InterruptedException {
        SenterLog.info(TAG, "setSimulationMode: ");
        return false;
    }


    /**
     * When setup is needed, the shared ONUHelper is reset and re-initialized for the current PON
     * type, and its IConfigure replaces this instance. The result is null if init fails.
     * isAvailable returns true here, so this path is taken unless a subclass overrides it.
     */
    @Override
    public IConfigure checkBootState() {
        if (isAvailable()) {
            SenterLog.info(TAG, "acs reset");
            ONUHelper instance = ONUHelper.getInstance(context);
            instance.reset();
            // Any init result other than SUCCESS gives null, after reset has already run on the
            // shared helper.
            if (instance.init(OnuState.getInstance().getPonType(), false) != OnuConst.ErrorNO.SUCCESS) return null;
            return instance.getConfigure();
        }
        return this;
    }


    @Override
    public Date getDate() throws IOException, InterruptedException {
        // A Date at Long.MAX_VALUE milliseconds compares as later than or equal to any other Date.
        return new Date(Long.MAX_VALUE);//这里直接返回最大值
    }


    @Override
    public List<TnDevice> getTnDevices() throws IOException, InterruptedException {
        return new ArrayList<>();
    }

    @Override
    public List<WirelessDevice> getWirelessDevices() throws IOException, InterruptedException {
        return new ArrayList<>();
    }

    @Override
    public boolean reset() throws IOException, InterruptedException {
        SenterLog.info(TAG, "reset: ");
        return true;
    }

    @Override
    public SfpType getSfpType() throws IOException, InterruptedException {
        return SfpType.SFF;
    }

    @Override
    public boolean register(LoidAuthInfo loid) throws IOException, InterruptedException {
        SenterLog.info(TAG, "acs register: ");
        return false;
    }

    @Override
    public boolean reboot() throws IOException, InterruptedException {
        SenterLog.info(TAG, "reboot: ");
        return false;
    }

    @Override
    public boolean setVoIP(VoIP voIP) throws IOException, InterruptedException {
        SenterLog.info(TAG, "setVoIP: ");
        return false;
    }

    @Override
    public VoIP getVoIP() throws IOException, InterruptedException {
        SenterLog.info(TAG, "getVoIP: ");

        return null;
    }

    @Override
    public boolean setPonType(OnuConst.PonType type) throws IOException, InterruptedException {
        SenterLog.info(TAG, "setPonType: type-->" + type.name());
        return false;
    }

    @Override
    public boolean isOpticalConnected() throws IOException, InterruptedException {
        SenterLog.info(TAG, "isOpticalConnected");
        return false;
    }

    @Override
    public DeviceInfo getDeviceInfo() throws IOException, InterruptedException {
        SenterLog.info(TAG, "getDeviceInfo: ");
        return null;
    }

    @Override
    public boolean addWlanInfo(WlanInfo wlanInfo) throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean changeWlanInfo(WlanInfo wlanInfo) throws IOException, InterruptedException {
        return false;
    }


    @Override
    public boolean getWpsEnable() throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean getWpsMode() throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean getWlanApState() throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean sendHeartbeat() throws IOException, InterruptedException {
        SenterLog.info(TAG, "sendHeartbeat: ");
        return false;
    }

    @Override
    public boolean clear() throws IOException, InterruptedException {
        SenterLog.info(TAG, "clear: ");
        return false;
    }

    @Override
    public boolean setWlanApState(boolean state) throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean setWpsEnable(boolean state) throws IOException, InterruptedException {
        return false;
    }

    @Override
    public boolean setWpsMode(boolean type) throws IOException, InterruptedException {
        return false;
    }

    @Override
    public OnuConst.SimulationMode getSimulationMode() throws IOException, InterruptedException {
        SenterLog.info(TAG, "getSimulationMode: ");
        return null;
    }

    @Override
    public int getMaxClients() {
        return -1;
    }

    @Override
    public List<WlanInfo> getWlanInfos() throws IOException, InterruptedException {
        return new ArrayList<>();
    }

    /**
     * Returns the first stored area code. A fresh AreaCodeInfo is returned when the table is
     * empty, and also when the query throws, because any exception, including one from a null
     * list, is caught.
     */
    @Override
    public AreaCodeInfo getAreaCodeInfo() {
        SenterLog.info(TAG, "getAreaCode: ");
        AreaCodeInfo areaCodeInfo = new AreaCodeInfo();
        try {
            List<AreaCodeInfo> list = areaCodeStore.queryAll();
            if (list.size() == 0) return areaCodeInfo;
            areaCodeInfo = list.get(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return areaCodeInfo;
    }

    /**
     * Every stored row is deleted before the new one is written. The table keeps only the latest
     * area code, which is the row getAreaCodeInfo reads. A SQLException gives false.
     */
    @Override
    public boolean setAreaCode(AreaCodeInfo areaCode) throws IOException, InterruptedException {
        SenterLog.info(TAG, "setAreaCode: ");
        try {
            List<AreaCodeInfo> list = areaCodeStore.queryAll();
            if (list != null) {
                areaCodeStore.delete(list);
            }
            areaCodeStore.createOrUpdate(areaCode);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public Wan getWan(AreaCodeInfo areaCodeInfo) {
        return ProfileFactory.getWanConfig(areaCodeInfo);
    }

    @Override
    public LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException {
        SenterLog.info(TAG, "getLoidAuthStatus: ");
        // The base class always reports FAIL_AUTH_INIT, whatever is stored.
        LoidAuthStatus loidAuthStatus = new LoidAuthStatus();
        loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT);
        return loidAuthStatus;
    }

    @Override
    public EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException {
        SenterLog.info(TAG, "getEponAuthStatus: ");
        return null;
    }

    @Override
    public EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException {
        SenterLog.info(TAG, "getEponAuthInfo: ");
        return null;
    }

    @Override
    public AreaCodeInfo.Operator getOperator() throws IOException, InterruptedException {
        return AreaCodeInfo.Operator.CTCC;
    }

    @Override
    public OpticalPower getOpticalPower() throws IOException, InterruptedException {
        SenterLog.info(TAG, "getOpticalPower: ");
        return null;
    }

    @Override
    public WanStatistics getWanStatistics() throws IOException, InterruptedException {
        SenterLog.info(TAG, "getWanStatistics: ");
        return null;
    }

    @Override
    public OtherStatistics getOtherStatistics() throws IOException, InterruptedException {
        SenterLog.info(TAG, "getOtherStatistics: ");
        return null;
    }

    @Override
    public VoIPCommon.VoipStatus getVoipStatus() throws IOException, InterruptedException {
        SenterLog.info(TAG, "getVoipStatus: ");
        return null;
    }

    @Override
    public GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException {
        SenterLog.info(TAG, "getGponAuthStatus: ");
        return null;
    }

    @Override
    public List<RawWan> getRawWans() throws IOException, InterruptedException {
        return new ArrayList<>();
    }

    @Override
    public GponAuthInfo getGPONAuthInfo() throws IOException, InterruptedException {
        SenterLog.info(TAG, "getGPONAuthInfo: ");
        return null;
    }

    @Override
    public boolean setEponAuthInfo(EponAuthInfo ethAuthInfo) throws IOException, InterruptedException {
        SenterLog.info(TAG, "setEponAuthInfo: ");
        return false;
    }

    @Override
    public boolean setGPONAuthInfo(GponAuthInfo gponAuthInfo) throws IOException, InterruptedException {
        SenterLog.info(TAG, "setGPONAuthInfo: ");
        return false;
    }

    /**
     * Validates only. A null or empty password throws InvalidParameterException; any other value
     * returns true, and nothing is stored here.
     */
    @Override
    public boolean setGponPassword(String psswd) throws IOException, InterruptedException {
        if (TextUtils.isEmpty(psswd)) throw new InvalidParameterException("password can not be null!");
        SenterLog.info(TAG, "setGponPassword: ");
        return true;
    }

    @Override
    public String getGponPassword() throws IOException, InterruptedException {
        SenterLog.info(TAG, "getGponPassword: ");
        return "";
    }

    @Override
    public boolean setAuthPassword(String psswd) throws IOException, InterruptedException {
        if (TextUtils.isEmpty(psswd)) throw new InvalidParameterException("password can not be null!");
        SenterLog.info(TAG, "setAuthPassword: ");
        return true;
    }

    @Override
    public String getAuthPassword() throws IOException, InterruptedException {
        SenterLog.info(TAG, "getAuthPassword: ");
        return "";
    }

    @Override
    public OnuConst.PonType getPonType() throws IOException, InterruptedException {
        SenterLog.info(TAG, "getPonType: ");
        return null;
    }

    @Override
    public AcsRegStatus.RegisterProcess getRegisterStatus() throws IOException, InterruptedException {
        SenterLog.warn(TAG, "getRegisterStatus: ");
        return null;
    }

    @Override
    public LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException {
        SenterLog.info(TAG, "getLoidAuthInfo: ");
        return null;
    }

    /**
     * Replaces LOID rows by scope. A factory entry deletes all stored LOIDs, while a user entry
     * deletes only non-factory ones, so the factory LOID that restoreLoid(FACTORY) reads survives
     * user writes. An empty LOID is replaced with a fixed default before saving. A SQLException
     * gives false.
     */
    @Override
    public boolean setLoidAuthInfo(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException {
        SenterLog.info(TAG, "setLoidAuthInfo: ");
        try {
            if (loidAuthInfo.isFactoryConfig()) {
                List<LoidAuthInfo> list = loidStore.queryAll();
                loidStore.delete(list);
            } else {
                List<LoidAuthInfo> list = loidStore.queryForEq("IS_FACTORY", false);
                if (list != null) {
                    for (LoidAuthInfo info : list) {
                        loidStore.delete(info);
                    }
                }
            }
            if (TextUtils.isEmpty(loidAuthInfo.getLoid()))
                loidAuthInfo.setLoid("100001000");
            loidStore.createOrUpdate(loidAuthInfo);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public boolean updatePonType(String image, OnuConst.PonType type) throws IOException, InterruptedException {
        SenterLog.info(TAG, "update PonType: ");
        return false;
    }


    @Override
    public boolean updateWithPonType(String image, String server, OnuConst.PonType type) throws IOException, InterruptedException {
        return false;
    }

    /**
     * Deletes only the ITMS rows that share the new entry's factory flag, then saves it, so one
     * factory entry and one user entry can be stored side by side.
     */
    @Override
    public boolean setItmsAuthInfo(ItmsAuthInfo authInfo) throws IOException, InterruptedException {
        SenterLog.info(TAG, "setItmsAuthInfo-->" + authInfo.toString());
        try {
            List<ItmsAuthInfo> list = itmsStore.queryForEq("IS_FACTORY", authInfo.isFactoryConfig());
            itmsStore.delete(list);
            itmsStore.createOrUpdate(authInfo);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException {
        SenterLog.info(TAG, "getItmsAuthInfo: ");
        return null;
    }

    @Override
    public ItmsStatus getItmsStatus() throws IOException, InterruptedException {
        SenterLog.info(TAG, "getItmsStatus: ");
        return null;
    }

    @Override
    public Tr069Config getItmsConfig() throws IOException, InterruptedException {
        SenterLog.info(TAG, "getItmsConfig: ");
        return null;
    }

    /**
     * A factory config first clears the whole TR-069 table. Either kind then clears the user rows,
     * so after a user write only the factory rows and the new entry remain. For a factory config
     * the second pass finds nothing left to delete.
     */
    @Override
    public boolean setItmsConfig(Tr069Config tr069Config) throws IOException, InterruptedException {
        SenterLog.info(TAG, "setItmsConfig: ");
        try {
            if (tr069Config.isFactoryConfig()) {
                List<Tr069Config> list = tr069Store.queryAll();
                if (list != null) {
                    tr069Store.delete(list);
                }
            }
            List<Tr069Config> list = tr069Store.queryForEq("IS_FACTORY", false);
            if (list != null) {
                for (Tr069Config mTr069Config : list) {
                    tr069Store.delete(mTr069Config);
                }
            }
            tr069Store.createOrUpdate(tr069Config);
            return true;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public ArrayList<Wan> getWans() throws IOException, InterruptedException {
        SenterLog.info(TAG, "getWans: ");
        return null;
    }

    /**
     * Null gives FAIL without touching storage. Otherwise the WAN replaces its matching rows
     * through saveWan, and a SQLException gives FAIL.
     */
    @Override
    public Wan.ErrorNO createWan(Wan newWan) throws IOException, InterruptedException {
        if (newWan == null) return Wan.ErrorNO.FAIL;
        SenterLog.info(TAG, "createWan: wan-->" + newWan.toString());
        try {
            saveWan(newWan);
            return Wan.ErrorNO.SUCCESS;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return Wan.ErrorNO.FAIL;
    }

    /**
     * Goes through clearWanConfig, so deleting a factory WAN empties all three WAN tables, not
     * just one entry.
     */
    @Override
    public Wan.ErrorNO deleteWan(Wan delWan) throws IOException, InterruptedException {
        SenterLog.info(TAG, "deleteWan: ");
        try {
            clearWanConfig(delWan);
            return Wan.ErrorNO.SUCCESS;
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return Wan.ErrorNO.FAIL;
    }

    /**
     * Writes through the same clear-then-apply path as createWan. A SQLException is printed and
     * not passed on.
     */
    @Override
    public Wan.ErrorNO modifyWan(Wan newWan) throws IOException, InterruptedException {
        SenterLog.info(TAG, "modifyWan: ");
        try {
            saveWan(newWan);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Empties six of the eight tables: device info, TR-069, LOID, WAN, NetInfo and PPPoE. ITMS and
     * area-code rows are kept. A SQLException propagates, so tables already emptied stay empty and
     * later ones are left untouched.
     */
    @Override
    public boolean clearAllData() throws SQLException {
        List<DeviceInfo> deviceInfos = deviceInfoStore.queryAll();
        deviceInfoStore.delete(deviceInfos);

        List<Tr069Config> tr069Configs = tr069Store.queryAll();
        tr069Store.delete(tr069Configs);

        List<LoidAuthInfo> loids = loidStore.queryAll();
        loidStore.delete(loids);

        List<Wan> wans = wanStore.queryAll();
        wanStore.delete(wans);

        List<Wan.NetInfo> netInfos = netInfoStore.queryAll();
        netInfoStore.delete(netInfos);

        List<Wan.PPPoE> pppoes = pppoeStore.queryAll();
        pppoeStore.delete(pppoes);
        return true;
    }
}
