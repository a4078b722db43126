package com.ralvivan.support.openapi;

import app.module.ModuleFacade;
import app.module.SpeedTestFacade;

import com.google.gson.annotations.SerializedName;
import com.ralvivan.speedtestsdk.bean.netconfig.ApConnectBean;
import com.ralvivan.speedtestsdk.bean.netconfig.DhcpNetConfig;
import com.ralvivan.speedtestsdk.bean.netconfig.PppoeConfig;
import com.ralvivan.speedtestsdk.bean.netconfig.StaticIpConfig;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static; each call forwards straight to ModuleFacade or SpeedTestFacade and adds
 * no checks of its own.
 */
public final class SpeedTestOpenApi {

    /**
     * 测速模块实例类型定义
     */
    public enum VersionEnum {
        LEGACYVERSION,
        NORMALQVERSION
    }

    /**
     * 测速模块实例环境
     */
    public enum EnvironmentEnum {
        /**
         * 蓝牙环境
         */
        BT,
        /**
         * WiFi环境
         */
        APWIFI
    }

    /**
     * 初始化模块运行环境
     */
    public static void InitEnvironment(EnvironmentEnum env) {
        // env is passed through unchanged; null is not rejected here.
        ModuleFacade.setEnvironment(env);
    }

    //**********************
    // 初始化测速管理器
    //**********************
    public static void InitSpeedManager() throws IOException {
        // The client returned is discarded; the call matters only for its side effects and any
        // IOException it throws.
        ModuleFacade.getCurrentClient();
    }

    public static void InitSpeedManager(SuperModuleConst.ProcessEnum processEnum) throws IOException {
        ModuleFacade.getClient(processEnum);
    }

    public static String getIMEI() {
        // Returns whatever ModuleFacade.getImei yields, unchanged.
        return ModuleFacade.getImei();
    }

    //**********************
    // 请求区号 DB 版本 并缓存
    //**********************
    public static void askRegionAndVer() {
        // Only delegates to ModuleFacade.queryMeid; nothing is cached in this class.
        ModuleFacade.queryMeid();
    }

    public static void setSleeepTime(int mode) {
        ModuleFacade.setCountdown(mode);
    }

    /**
     * API：刷新代理列表
     */
    public static void updateAgency() {
        // The no-argument form calls reset; the String overload below sends cmd through
        // sendCommand instead.
        ModuleFacade.reset();
    }

    /**
     * API：刷新代理列表
     */
    public static void updateAgency(String cmd) {
        ModuleFacade.sendCommand(cmd);
    }

    //**********************
    // 停止当前正在进行的测速
    //**********************
    public static boolean stopSpeedTest() {
        return SpeedTestFacade.stopSpeedTest();
    }

    public static void upLoadSpeedTestResult() {
        ModuleFacade.onStop();
    }

    public static boolean destroySpeedModule(int flag) throws IOException {
        // flag goes to powerOff unchanged; the deprecated overload below always passes 0.
        return ModuleFacade.powerOff(flag);
    }

    public static boolean destroySpeedManager() {
        return ModuleFacade.destroy();
    }

    //**********************
    // 手动接管
    //**********************
    public static void handConnect() {
        ModuleFacade.connect();
    }

    @Deprecated
    public static boolean destroySpeedModule() throws IOException {
        return ModuleFacade.powerOff(0);
    }

    public static boolean checkIfHaveQModule(VersionEnum v) {
        return ModuleFacade.isVersionSupported(v);
    }

    /**
     * API 将参数转换成网络拨号所需要的对象
     *
     * @param username 拨号用户名
     * @param password 拨号密码
     */
    public static Netconfigurate getParamToPPPoe(String username, String password) {
        // Credentials are not checked; null or empty values reach PppoeConfig as given.
        PppoeConfig configurate=new PppoeConfig(username,password);
        return configurate;
    }

    public static Netconfigurate getParamToDHCP() {
        DhcpNetConfig configurate=new DhcpNetConfig();
        return configurate;
    }

    public static Netconfigurate getParamToStaticIP(String ipaddress, String gateway, String subNet, String dns) {
        // All four are String, so a swapped argument still compiles; keep the order ip, gateway,
        // subnet, dns.
        StaticIpConfig configurate = new StaticIpConfig(ipaddress, subNet, gateway, dns);
        return  configurate;
    }

    /**
     * API 将参数转换成网络拨号所需要的对象
     *
     * @param ssid
     * @param pwd
     * @param encrypt 接入点的加密方式
     * @param encrypt_mode 接入点的加密模式
     * @param bandType 配置的频率
     * @param strOutChoise
     */
    public static Netconfigurate getParamToAp(String ssid, String pwd, String encrypt, String encrypt_mode, String bandType, String strOutChoise) {
        ApConnectBean configurate = new ApConnectBean(ssid, pwd, encrypt, encrypt_mode, bandType, strOutChoise);
        return configurate;
    }

    //**********************
    //设置网络参数
    //**********************
    public static boolean setNetWork(Netconfigurate bean) throws JSONException {
        // A JSONException raised while applying the config propagates to the caller.
        return SpeedTestFacade.applyNetConfig(bean);
    }

    /**
     * API：<br>
     * 根据传递的参数不同，进行对应的测速
     *
     * @param testItem 测速参数
     * @return 成功下发返回 true ，否则返回false
     */
    //**********************
    //开始测速
    //**********************
    public static boolean startSpeedTest(NetSpeedTestConfigBean testItem) {
        return SpeedTestFacade.startSpeedTest(testItem);
    }

    public static boolean transparentTransfer(JSONObject jsonObject) {
        // The JSON object is forwarded without inspection.
        return SpeedTestFacade.sendJsonParam(jsonObject);
    }

    public static DeviceSpeedType checkDeviceSpeedType() {
        return ModuleFacade.getDeviceSpeedType();
    }

    //**********************
    // 传入回调
    //**********************
    public static boolean initSpeedModule(UICallback callback) {
        // Returns the result of powerOn; setCallback below passes its argument to
        // setUiCallback.
        return ModuleFacade.powerOn(callback);
    }

    public static void setCallback(UICallback callback) {
        ModuleFacade.setUiCallback(callback);
    }

    /**
     * All four methods are abstract, so implementers must override the deprecated ones as well.
     */
    public static abstract class UICallback {
        /**
         * 返回测试的状态
         *
         * @param msg handler的what参数
         * @param str 状态信息
         */
        public abstract void ReportTest(int msg, String str);

        /**
         * 汇报测速结果
         *
         * @param msg          handler的what参数
         * @param extraMsgInfo 测试结果
         */
        public abstract void speedTestResultReport(int msg, SpeedTestResult extraMsgInfo);

        /**
         * 电源状态异常回调
         */
        @Deprecated
        public abstract void powerOffReport();

        /**
         * 汇报模块属性
         *
         * @param extraMsgInfo 模块属性
         */
        @Deprecated
        public abstract void speedModulePropertyReport(SpeedModuleProperty extraMsgInfo);
    }

    //***********************
    //测速结果解析
    //***********************
    public static class SpeedTestResult {

        public SpeedTestResult() {
        }

        /**
         * Gson maps the JSON key speedResult here; when the key is absent the field stays an empty
         * string.
         */
        @SerializedName(value = "speedResult")
        public String speedResult = "";
    }

    public abstract static class SpeedModuleProperty extends SuperModuleOpenApi.SuperModuleProperty {

    }

    public static class NetSpeedTestConfigBean {
        /**
         * Starts empty, but the constructor overwrites it with order, which may be null.
         */
        public String speedTestOrder = "";

        public NetSpeedTestConfigBean(String order) {
            this.speedTestOrder = order;
        }

        public static NetSpeedTestConfigBean getParamToNetST(String order) {
            return new NetSpeedTestConfigBean(order);
        }
    }

    public static class Netconfigurate extends SuperModuleNetSetOpenApi.BaseNetconfigurate {
    }

    public enum DeviceSpeedType {
        FE,
        GEQ,
        GE,
    }

    }
