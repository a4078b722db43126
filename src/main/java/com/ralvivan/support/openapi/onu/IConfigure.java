/*
 * Declares the ONU configuration operations that callers get from ONUHelper.getConfigure: device
 * info, GPON, EPON, LOID and ITMS authentication data, TR-069 settings, WAN, VoIP, WLAN and WPS
 * settings, simulation mode, and connection, registration and optical status. Every method except
 * checkBootState declares IOException and InterruptedException, so callers must handle both I/O
 * failure and thread interruption. Setters mostly report success as a boolean, while the WAN
 * create, modify and delete calls return a Wan.ErrorNO code instead. Two prepareRegisterConfig
 * overloads take either GPON or LOID credentials together with an AreaCodeInfo, and register takes
 * LOID credentials only.
 */
package com.ralvivan.support.openapi.onu;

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
import com.ralvivan.support.openapi.onu.bean.TnDevice;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WirelessDevice;
import com.ralvivan.support.openapi.onu.bean.WlanInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>ONU配置信息操作类</p>
 */
public interface IConfigure {

    /**
     * Returns a DeviceInfo bean; in that bean only extendVersion, operator and areaCode are
     * database columns, while ponType and hardwareVersion keep their defaults unless assigned.
     */
    DeviceInfo getDeviceInfo() throws IOException, InterruptedException;

    // -------------------连接配置----------------------------

    /**
     * <p>设置GPON鉴权信息</p>
     */
    boolean setGPONAuthInfo(GponAuthInfo authInfo) throws IOException, InterruptedException;

    /**
     * <p>获取GPON鉴权信息</p>
     */
    GponAuthInfo getGPONAuthInfo() throws IOException, InterruptedException;


    /**
     * 设置ITMS认证信息
     */
    boolean setItmsAuthInfo(ItmsAuthInfo itmsAuthInfo) throws IOException, InterruptedException;

    /**
     * 获取ITMS认证信息
     */
    ItmsAuthInfo getItmsAuthInfo() throws IOException, InterruptedException;

    /**
     * <p>设置EPON认证信息</p>
     */
    boolean setEponAuthInfo(EponAuthInfo eponAuthInfo) throws IOException, InterruptedException;

    /**
     * <p>获取EPON认证信息</p>
     */
    EponAuthInfo getEponAuthInfo() throws IOException, InterruptedException;

    /**
     * <p>设置ITMS配置信息</p>
     */
    boolean setItmsConfig(Tr069Config itmsConfig) throws IOException, InterruptedException;

    /**
     * <p>获取ITMS配置信息</p>
     */
    Tr069Config getItmsConfig() throws IOException, InterruptedException;

    // -------------------WAN口配置----------------------------

    /**
     * <p>设置WLAN AP状态</p>
     */
    boolean setWlanApState(boolean open) throws IOException, InterruptedException;

    /**
     * <p>获取WLAN AP状态</p>
     */
    boolean getWlanApState() throws IOException, InterruptedException;

    /**
     * <p>获取WAN信息</p>
     */
    ArrayList<Wan> getWans() throws IOException, InterruptedException;

    /**
     * <p>新增WAN信息配置</p>
     */
    Wan.ErrorNO createWan(Wan wan) throws IOException, InterruptedException;

    /**
     * <p>修改WAN信息配置</p>
     */
    Wan.ErrorNO modifyWan(Wan wan) throws IOException, InterruptedException;

    /**
     * <p>删除WAN信息配置</p>
     */
    Wan.ErrorNO deleteWan(Wan wan) throws IOException, InterruptedException;

    // -------------------VoIP配置----------------------------

    /**
     * <p>获取VoIP</p>
     */
    VoIP getVoIP() throws IOException, InterruptedException;


    /**
     * <p>设置VoIP</p>
     */
    boolean setVoIP(VoIP voip) throws IOException, InterruptedException;


    // -------------------WLAN信息----------------------------

    /**
     * <p>添加Wlan</p>
     */
    boolean addWlanInfo(WlanInfo wlan) throws IOException, InterruptedException;

    /**
     * 获取WLAN信息
     */
    List<WlanInfo> getWlanInfos() throws IOException, InterruptedException;

    /**
     * <p>修改Wlan</p>
     */
    boolean changeWlanInfo(WlanInfo wlan) throws IOException, InterruptedException;

    // -------------------光连接状态----------------------------

    /**
     * 光是否已经连接
     */
    boolean isOpticalConnected() throws IOException, InterruptedException;

    // -------------------运营商配置----------------------------

    /**
     * <p>获取运营商</p>
     */
    AreaCodeInfo.Operator getOperator() throws IOException, InterruptedException;

    // -------------------无线设备列表----------------------------

    /**
     * <p>获取无线设备列表</p>
     */
    List<WirelessDevice> getWirelessDevices() throws IOException, InterruptedException;

    // -------------------有线设备列表----------------------------

    /**
     * <p>获取有线设备列表</p>
     */
    List<TnDevice> getTnDevices() throws IOException, InterruptedException;

    // -------------------仿真模式----------------------------

    /**
     * 获取仿真模式
     */
    OnuConst.SimulationMode getSimulationMode() throws IOException, InterruptedException;

    /**
     * 设置仿真模式
     */
    boolean setSimulationMode(OnuConst.SimulationMode mode) throws IOException, InterruptedException;

    /**
     * Reads the LOID credentials; either field of the returned LoidAuthInfo may be null, since
     * both are nullable columns.
     */
    LoidAuthInfo getLoidAuthInfo() throws IOException, InterruptedException;

    /**
     * Writes LOID credentials; the boolean is the success flag, following the same pattern as the
     * other setters in this interface.
     */
    boolean setLoidAuthInfo(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException;

    /**
     * Authentication status for GPON; the EPON and LOID getters below follow the same shape, each
     * with its own status type.
     */
    GponAuthStatus getGponAuthStatus() throws IOException, InterruptedException;

    EponAuthStatus getEponAuthStatus() throws IOException, InterruptedException;

    LoidAuthStatus getLoidAuthStatus() throws IOException, InterruptedException;

    /**
     * ITMS status, kept apart from the ITMS auth info and Tr069Config getters above.
     */
    ItmsStatus getItmsStatus() throws IOException, InterruptedException;

    /**
     * Returns the nested VoIPCommon.VoipStatus type, distinct from the VoIP configuration bean
     * that getVoIP returns.
     */
    VoIPCommon.VoipStatus getVoipStatus() throws IOException, InterruptedException;

    /**
     * Reads optical power as an OpticalPower bean, whereas isOpticalConnected gives only a yes or
     * no answer.
     */
    OpticalPower getOpticalPower() throws IOException, InterruptedException;

    /**
     * Authentication password as a plain String; setAuthPassword is its write counterpart and
     * returns a success flag.
     */
    String getAuthPassword() throws IOException, InterruptedException;

    boolean setAuthPassword(String pwd) throws IOException, InterruptedException;

    /**
     * GPON password read and written as a plain String, separate from the GponAuthInfo bean, which
     * also carries a password.
     */
    String getGponPassword() throws IOException, InterruptedException;

    boolean setGponPassword(String pwd) throws IOException, InterruptedException;

    /**
     * 准备注册配置
     */
    boolean prepareRegisterConfig(GponAuthInfo authInfo, AreaCodeInfo info) throws IOException, InterruptedException;

    /**
     * 准备注册配置
     */
    boolean prepareRegisterConfig(LoidAuthInfo authInfo, AreaCodeInfo info) throws IOException, InterruptedException;

    /**
     * 注册
     */
    boolean register(LoidAuthInfo loidAuthInfo) throws IOException, InterruptedException;

    /**
     * 检查启动状态
     */
    IConfigure checkBootState();

    /**
     * Returns registration progress as an AcsRegStatus.RegisterProcess value.
     */
    AcsRegStatus.RegisterProcess getRegisterStatus() throws IOException, InterruptedException;

    /**
     * WPS enable flag, read back by getWpsEnable.
     */
    boolean setWpsEnable(boolean enable) throws IOException, InterruptedException;

    boolean getWpsEnable() throws IOException, InterruptedException;

    /**
     * The WPS mode travels as a single boolean, so only two modes can be expressed through this
     * pair of calls.
     */
    boolean setWpsMode(boolean potb) throws IOException, InterruptedException;

    boolean getWpsMode() throws IOException, InterruptedException;
}
