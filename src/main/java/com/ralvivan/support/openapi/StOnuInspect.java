package com.ralvivan.support.openapi;

import com.ralvivan.ajv;
import com.ralvivan.aka;
import com.ralvivan.ake;
import com.ralvivan.aki;
import com.ralvivan.alj;
import com.ralvivan.support.onu.bean.BeanOnuConfig;
import com.ralvivan.support.onu.bean.BeanOnuWanInstance;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;

/**
 * Onu配置相关操作
 */
public class StOnuInspect {

    /**
     * One shared instance, created on the first call to initializer(); every public method
     * delegates to the single helper it holds.
     */
    private static StOnuInspect mStOnuInspect = null;
    private ake mOnuInspectHelper = null;

    /**
     * PPPoE 状态
     */
    public enum PPPoEState {
        NO_CONNECTION, DISCONNECTED, CONNECTING, CONNECTED
    }

    /**
     * ONU 错误信息
     */
    public enum ONU_ERROR_NUM {
        ERROR_NO_ONU_SYSTEM_FILE, ERROR_LAN_SETUP_ERROR, ERROR_ALREADY_IN_USE, ERROR_DISCONNECT_TELNET, ERROR_POWERED_FAILED, ERROR_UNKNOWN;
    }

    /**
     * 类型
     */
    public enum OnuModuleType {
        typeA, typeB
    }

    public interface OnuStateListener {
        /**
         * State arrives as ajv.l, not as the PPPoEState enum declared above, which
         * getPPPoEWanState returns instead.
         */
        public void onPPPoEStateChanged(ajv.l state);

        /**
         * The name precent is kept as declared; no range is enforced here.
         */
        public void onInitializing(int precent);

        public void onInitSuccess();

        public void onInitFailed(ONU_ERROR_NUM error);

        public void onInitCanceled();

        public void onDestroy();
    }

    /**
     * 单例模式
     */
    private StOnuInspect() {
        // The helper is fetched once here, so all callers of this instance share its state.
        mOnuInspectHelper = ake.j();
    }

    /**
     * 单例模式 初始化对象
     */
    public static StOnuInspect initializer() {
        // Only the first call constructs the object; later calls return that same instance.
        if (mStOnuInspect == null) {
            mStOnuInspect = new StOnuInspect();
        }
        return mStOnuInspect;
    }

    /**
     * 初始化
     *
     * @param keepCfg      是否重启函数
     * @param setGateIp    是否设置网关变量
     */
    private void init(aki.c type, BeanOnuConfig config, boolean keepCfg,
                      boolean setGateIp) {
        BeanOnuConfig onuConfig = new BeanOnuConfig();
        alj.e module;
        // 有Q模块时选择2Pin，否则选择3Pin
        if (StModuleManager.getInstance().isHaveModule(
                StModuleManager.IStModuleManager.STModuleType.Q)) {
            module = alj.e.ONU2Pin;
        } else {
            module = alj.e.ONU3Pin;
        }
        onuConfig.onuType = type;

        // The caller's config goes to the helper together with both flags, passed through
        // unchanged.
        mOnuInspectHelper.a(module, config, keepCfg, setGateIp);
    }

    /**
     * 初始化
     *
     * @param type the type
     */
    public void init(final aki.c type) {
        // The public entry always builds a fresh config holding only the type, with keepCfg true
        // and setGateIp false.
        BeanOnuConfig config = new BeanOnuConfig();
        config.onuType = type;
        init(type, config, true, false);
    }


    /**
     * 获取loid
     *
     * @return if is not success return null
     * @throws ParseException
     * @throws InterruptedException
     * @throws IOException
     */
    public String getLoid() throws IOException, InterruptedException,
            ParseException {

        return mOnuInspectHelper.h();
    }

    /**
     * 设置 loid
     *
     * @param loid paramater
     * @param loidPwd the loid pwd
     * @return true if success
     * @throws ParseException
     * @throws InterruptedException
     * @throws IOException
     */
    public boolean setLoid(String loid, String loidPwd) throws IOException,
            InterruptedException, ParseException {

        return mOnuInspectHelper.a(loid, loidPwd);
    }

    /**
     * 取消初始化
     */
    public boolean cancelInit() {
        return mOnuInspectHelper.k();
    }

    /**
     * 创建WAN
     *
     * @param onuWanInstanceInfolist
     * @throws ParseException
     * @throws InterruptedException
     * @throws IOException
     */
    public boolean createWans(
            final ArrayList<BeanOnuWanInstance> onuWanInstanceInfolist)
            throws IOException, InterruptedException, ParseException {

        // aka.b() runs unconditionally before the list reaches the helper, even when the list is
        // empty or null.
        aka.b();
        // The result is the helper's own boolean; nothing is checked or retried here.
        return mOnuInspectHelper.a(onuWanInstanceInfolist);
    }


    /**
     * 销毁
     */
    public boolean destroy() {
        // false is always passed; destroy offers no way to choose the other value.
        return mOnuInspectHelper.a(false);
    }




    /**
     * 获取EPON PON口注册状态，
     *
     * @throws ParseException
     * @throws InterruptedException
     * @throws IOException
     */
    public ajv.f getEponRegAuthState() throws IOException, InterruptedException,
            ParseException {

        return mOnuInspectHelper.g();
    }


    /**
     * 获取GPON口注册状态
     *
     * @throws ParseException
     * @throws InterruptedException
     * @throws IOException
     */
    public ajv.i getGponRegState() throws IOException, InterruptedException,
            ParseException {
        return mOnuInspectHelper.e();
    }

    /**
     * 获取GPON口认证状态
     *
     * @throws ParseException
     * @throws InterruptedException
     * @throws IOException
     */
    public ajv.h getGponAuthState() throws IOException, InterruptedException,
            ParseException {

        return mOnuInspectHelper.f();
    }

    /**
     * 获取LAN 口模式
     *
     * @throws ParseException
     * @throws InterruptedException
     * @throws IOException
     */
    public ajv.j getLanMode() throws IOException, InterruptedException,
            ParseException {

        return mOnuInspectHelper.o();
    }


    /**
     * 获取设备MAC地址
     *
     * @return if error is null
     * @throws ParseException
     * @throws InterruptedException
     * @throws IOException
     */
    public String getMac() throws IOException, InterruptedException, ParseException {

        return mOnuInspectHelper.i();
    }


    /**
     * 获取PPPoE WAN信息
     *
     * @return if error is null
     * @throws ParseException
     * @throws InterruptedException
     * @throws IOException
     */
    public BeanOnuWanInstance getPPPoEWan() throws IOException,
            InterruptedException, ParseException {

        return mOnuInspectHelper.m();
    }


    /**
     * 获取 PPPoE WAN 状态
     *
     * @throws ParseException
     * @throws InterruptedException
     * @throws IOException
     */
    public PPPoEState getPPPoEWanState() throws IOException,
            InterruptedException, ParseException {
        return mOnuInspectHelper.n();
    }

    /**
     * 获取接收光功率
     *
     * @return if error return null
     * @throws ParseException
     * @throws InterruptedException
     * @throws IOException
     */
    public String getRxPower() throws IOException, InterruptedException,
            ParseException {
        return mOnuInspectHelper.a();
    }


    /**
     * 获取SN
     *
     * @return if error is null
     * @throws ParseException
     * @throws InterruptedException
     * @throws IOException
     */
    public String getSn() throws IOException, InterruptedException,
            ParseException {

        return mOnuInspectHelper.d();
    }


    /**
     * 获取SN hex
     *
     * @return if error is null
     * @throws ParseException
     * @throws InterruptedException
     * @throws IOException
     */
    public String getSnHex() throws IOException, InterruptedException,
            ParseException {

        return mOnuInspectHelper.c();
    }


    /**
     * 判断有无光信号输入
     *
     * @throws ParseException
     * @throws InterruptedException
     * @throws IOException
     */
    public boolean isOpticalConnected() throws IOException,
            InterruptedException, ParseException {

        return mOnuInspectHelper.b();
    }

    /**
     * 重置ONU
     */
    public void reset() {

        mOnuInspectHelper.l();
    }

    /**
     * 保存当前配置
     *
     * @return if save success return true else return false
     */
    public boolean saveConfig() {

        // Any Exception, runtime ones included, becomes false, so callers cannot tell a failed
        // save from an error thrown while saving.
        try {

            return mOnuInspectHelper.p();
        } catch (Exception e) {

            return false;
        }
    }


    /**
     * 配置LAN mode
     *
     * @throws ParseException
     * @throws InterruptedException
     * @throws IOException
     */
    public void setLanMode(ajv.j model) throws IOException,
            InterruptedException, ParseException {

        mOnuInspectHelper.a(model);
    }

    /**
     * 配置MAC地址，返回配置成功或失败
     *
     * @throws ParseException
     * @throws InterruptedException
     * @throws IOException
     */
    public boolean setMac(String mac) throws IOException, InterruptedException,
            ParseException {

        return mOnuInspectHelper.a(mac);
    }



    /**
     * 配置PPPoE wan信息
     *
     * @param onuWanInstInfo
     * @throws ParseException
     * @throws InterruptedException
     * @throws IOException
     */
    public boolean setPPPoEWan(BeanOnuWanInstance onuWanInstInfo)
            throws IOException, InterruptedException, ParseException {

        return mOnuInspectHelper.a(onuWanInstInfo);
    }


    /**
     * 配置SN
     *
     * @throws ParseException
     * @throws InterruptedException
     * @throws IOException
     */
    public boolean setSN(String sn, String snHex, String key)
            throws IOException, InterruptedException, ParseException {

        return mOnuInspectHelper.a(sn, snHex, key);
    }


    /**
     * Both arguments go straight to the helper, and the listener receives ajv.q values through
     * onStateChanged.
     */
    public boolean startZeroConfig(final BeanOnuConfig beanOnuConfig,
                                   final ZeroConfigStateListener listener) {
        return mOnuInspectHelper.a(beanOnuConfig, listener);
    }


    /**
     * 零配置状态监听
     */
    public interface ZeroConfigStateListener {
        abstract public void onStateChanged(ajv.q state);
    }


    /**
     * 设置ONU状态监听
     */
    public void setOnuStateListener(final OnuStateListener listener) {
        // The listener is handed to the helper as is; this class keeps no reference to it.
        mOnuInspectHelper.a(listener);
    }


    /**
     *  设置GW DNS
     */

    private boolean setGatewayDNS2ONU() {

        return mOnuInspectHelper.r();
    }
}
