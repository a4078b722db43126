/*
 * Static helpers that drive an ONU through the ONUHelper and IConfigure APIs. initConfigure powers
 * the unit on, runs init for a PON type and returns the IConfigure handle. The other methods use
 * that handle to set up a PPPoE WAN, to set or register a LOID, to run and wait for
 * zero-configuration registration, and to read WAN, authorization and optical state. shutdown
 * tears the unit down through ONUHelper. Most IConfigure calls can throw IOException or
 * InterruptedException, and these are turned into false, null or a default enum. The wait methods
 * block the calling thread with SystemClock.sleep polls lasting seconds to minutes.
 */
package com.ralvivan.speedtest.banana.onu.lite;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.IConfigure;
import com.ralvivan.support.openapi.onu.ONUHelper;
import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.io.IOException;
import java.util.List;

/**
 * Holds no instance state, so callers must keep the ONUHelper and the IConfigure returned by
 * initConfigure and pass them to each call.
 */
public final class OnuHelperLite {

    private static final String TAG = "OnuHelperLite";

    /**
     * 初始化ONU
     *
     * @param onuHelper ONU助手
     * @param ponType   PON 类型
     * @return 初始化并加载配置成功则返回 {@link IConfigure}，失败返回NULL
     */

    public static IConfigure initConfigure(Context context, ONUHelper onuHelper, OnuConst.PonType ponType) {
        // Only on API level 19 or lower: a ready network is reconfigured with false and a
        // connected Wi-Fi is disabled before power-on. Newer releases skip both steps.
        if (Build.VERSION.SDK_INT <= 19) {
            if (NetworkUtils2.isNetworkReady(context)) {
                NetworkUtils2.configureNetwork(context, false);
            }
            if (NetworkUtils2.isWifiConnected(context)) {
                NetworkUtils2.setWifiEnabled2(context, false);
            }
        }
        // If power-on fails, init is never attempted and null is returned. The printed message
        // says the ONU can be held by only one app.
        if (!onuHelper.powerOn()) {
            System.err.println("ONU 上电失败，ONU功能为app独占的功能，请关闭其他操作ONU的app");
            return null;
        }
        // Only SUCCESS yields an IConfigure. Every other ErrorNO, and a null result, prints a
        // message to stderr and returns null, so callers must null-check the result.
        OnuConst.ErrorNO errorNO = onuHelper.init(ponType);
        String errorMsg;
        if (errorNO != null) {
            switch (errorNO) {
                case SUCCESS:
                    return onuHelper.getConfigure();
                case FAIL_POWER_ON_ERROR:
                case FAIL_ALREADY_IN_USE:
                    errorMsg = "已经被其他程序占用，请关闭其他使用ONU功能的进程";
                    break;
                case FAIL_CHANNEL_ERROR:
                    errorMsg = "传输通道错误，请检查PDA LAN有线网卡功能是否正常";
                    break;
                case FAIL_BOX_BOOT_ERROR1:
                case FAIL_BOX_BOOT_ERROR2:
                case FAIL_BOX_BOOT_ERROR3:
                case FAIL_INTERRUPT:
                case FAIL:
                    errorMsg = "初始化失败";
                    break;
                case FAIL_SET_PON_TYPE:
                    errorMsg = "切换PON类型错误，请联系厂家";
                    break;
                case FAIL_RESTORE_CONFIG:
                    errorMsg = "数据加载失败，请联系厂家";
                    break;
                case FAIL_RECOGNISE_ERROR:
                    errorMsg = "加载配置出错，请联系厂家";
                    break;
                case FAIL_INIT_TIMEOUT:
                    errorMsg = "初始化超时,请关闭其他使用ONU的进程后，使用装维测试中的“onu测试”功能初始化ONU,如果不行请检查授权文件是否与该PDA匹配";
                    break;
                default:
                    errorMsg = "这是为了代码的完整性，进到这里就是逻辑的笑话";
            }
        } else {
            errorMsg = "未知错误，一般也不会到这里";
        }
        System.err.println(errorMsg);
        return null;
    }

    /**
     * 检测ONU 是否能通信
     *
     * @param configure
     * @return
     */

    public static IConfigure checkBootState(IConfigure configure) {
        // Passes through to IConfigure.checkBootState. configure must not be null.
        return configure.checkBootState();
    }

    /**
     * 设置PPPoE 广域网
     *
     * @param configure IConfigure
     * @param userName  宽带帐号
     * @param pwd       宽带密码
     * @param vlanId    Vlan ID
     * @return 创建或修改广域网的结果
     */
    public static Wan.ErrorNO configurePppoeWan(IConfigure configure, String userName, String pwd,
                                                int vlanId) {
        Wan.VlanModel vlanModel;
        // A positive vlanId tags the WAN. For example, 100 gives TAG with VLAN 100, while 0 or a
        // negative value gives UNTAG, though that value is still written as the VLAN ID.
        if (vlanId > 0) {
            vlanModel = Wan.VlanModel.TAG;
        } else {
            vlanModel = Wan.VlanModel.UNTAG;
        }
        // One PPPoE credential object is used by whichever WAN is modified or created.
        Wan.PPPoE pppoE = new Wan.PPPoE();
        pppoE.setUser(userName);
        pppoE.setPassword(pwd);
        try {
            List<Wan> wans = configure.getWans();
            // Walks the WANs in list order. An INTERNET WAN in bridge mode is deleted and skipped.
            // The first INTERNET WAN that is not a bridge is switched to PPPoE and modified in
            // place, which ends the method. A new WAN is created only when no such WAN is found.
            for (Wan wan : wans) {
                if (wan.getServiceModel() == Wan.ServiceModel.INTERNET) {
                    if (wan.getNetModel() == Wan.NetModel.BRIDGE) {
                        configure.deleteWan(wan); // 删除桥接的
                        continue;
                    }
                    wan.setNetModel(Wan.NetModel.PPPOE);
                    // Multicast VLAN is fixed at 1 on both the modify and the create path.
                    wan.setMulticastVlanID(1);
                    wan.setVlanModel(vlanModel);
                    wan.setVlanID(vlanId);
                    wan.setPppoe(pppoE);
                    // 直接修改广域网
                    return configure.modifyWan(wan);
                }
            }
            // 创建广域网
            Wan wan = new Wan();
            wan.setServiceModel(Wan.ServiceModel.INTERNET);
            wan.setVlanModel(vlanModel);
            wan.setNetModel(Wan.NetModel.PPPOE);
            wan.setPppoe(pppoE);
            wan.setVlanID(vlanId);
            wan.setMulticastVlanID(1);
            return configure.createWan(wan);
        } catch (Exception e) {
            return Wan.ErrorNO.FAIL;
        }
    }

    /**
     * LOID认证状态检查
     *
     * @param status
     */

    public static void checkAuthStatus(LoidAuthStatus.AuthStatus status) {
        // 状态只被读取，不做进一步处理
        status.ordinal();
    }

    /**
     * 记录广域网创建结果
     *
     * @param state
     **/
    public static void logWanCreateState(Wan.ErrorNO state) {
        String msg = "";
        // state must not be null, because a switch on a null enum throws NullPointerException.
        switch (state) {
            case SUCCESS:
            case FAIL_SERVICE_MODE_ALREADY_EXISTED:
            case FAIL:
            case FAIL_MORE_THAN_THE_MAXIMUM_LIMIT:
            case FAIL_WAN_NO_EXIST:
                break;

            default:
                msg = "parseWanCreateState: 未处理的状态-->" + state.name();
                break;

        }

    }

    /**
     * TO REGISTER LOID
     *
     * @param configure
     * @param loidAuthInfo
     * @return 注册成功返回 true;
     */

    public static boolean registerLoid(IConfigure configure, LoidAuthInfo loidAuthInfo) {
        // Both checked exceptions print a stack trace and fall through to false. A false result
        // therefore means either the device refused the registration or communication with it
        // failed.
        try {
            return configure.register(loidAuthInfo);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 做准备零配置流程的关键操作
     *
     * @param configure
     * @param loidAuthInfo
     * @return 如果作准备成功,返回true
     */
    public static boolean prepareLoidRegister(IConfigure configure, LoidAuthInfo loidAuthInfo, AreaCodeInfo areaCodeInfo) {
        boolean isSuccess = false;
        try {

            // Sends the LOID and area-code information that zero-configuration needs. Either
            // checked exception maps to false.
            isSuccess = configure.prepareRegisterConfig(loidAuthInfo, areaCodeInfo);
        } catch (IOException e) {

            isSuccess = false;
        } catch (InterruptedException e) {

            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 更改授权密码
     *
     * @param configure
     * @param pwd
     * @return
     */
    public static boolean applyAuthPassword(IConfigure configure, String pwd) {
        boolean result = false;
        try {
            // Returns false both when the device rejects the password and when the call throws.
            result = configure.setAuthPassword(pwd);
        } catch (IOException e) {

        } catch (InterruptedException e) {

        }
        return result;
    }

    /******************************** ONU关闭 ********************************/

    public static boolean shutdown(ONUHelper onuHelper) {
        // Teardown runs destroy, then destroyChannel, then powerOff, which is the reverse of
        // initConfigure's power-on then init. The method returns true regardless of what these
        // calls do.
        onuHelper.destroy();
        onuHelper.destroyChannel();
        onuHelper.powerOff();

        return true;
    }

    /**
     * 分析注册状态
     *
     * @param reg
     * @return 如果正在进行零配置业务下发，返回TRUE
     */

    private static boolean isRegisterInProgress(AcsRegStatus.RegisterProcess reg) {
        // A null process object counts as not in progress, which makes waitForRegisterResult stop
        // waiting.
        if (reg == null) {
            return false;
        }

        boolean ingoing = false;

        AcsRegStatus.REGISTER_PROCESS regProcess = reg.getRegisterProcess();
        AcsRegStatus.REGISTER_STATE sta = reg.registerState;

        // If either the process step or the state is missing, the method reports not in progress.
        if ((regProcess == null) || (sta == null)) {
            return false;
        }
        String regStepMsg = "";
        // The process step only selects a label, and the label does not affect the result. The
        // answer comes from registerState alone.
        switch (regProcess) {
            case START:
                regStepMsg = "开始";
                break;
            case REGISTER_OLT:
                regStepMsg = "OLT注册";
                break;
            case DOWN_MANAGER_CHANNEL:
                regStepMsg = "获取管理通道";
                break;
            case REGISTER_ACS:
                regStepMsg = "注册ITMS";
                break;
            case DOWN_BUSINESS:
                regStepMsg = "业务下发";
                break;
            case SUCCESS:
                regStepMsg = "下发完成，零配置结束";
                break;
        }
        String msg = "parseOnuRegStatus: regProcess->" + regStepMsg;

        String regStateMsg = "";
        // Eight states return true: REGISTER_CHANNELING, REGISTER_CHANNEL_OK, REGISTER_DOWN_INIT,
        // REGISTER_OLT_OK, REGISTER_OK_DOWN_BUSINESS, REGISTER_OLT_OK_CONNECT_ITMS, REGISTER_OLT
        // and REGISTER_POK. Every other state, whether success, failure or timeout, returns false.
        switch (sta) {
            case REGISTER_CHANNELING:
                regStateMsg = "正在获取管理通道";
                ingoing = true;
                break;
            case REGISTER_CHANNEL_FAIL:
                regStateMsg = "零配置流程终止，获取管理通道失败";
                break;
            case REGISTER_CHANNEL_OK:
                regStateMsg = "获取管理通道成功";
                ingoing = true;
                break;
            case REGISTER_DOWN_BUSINESS_FAIL:
                regStateMsg = "零配置流程终止，业务下发失败，请联系ITMS管理员初始化工单后重新下发业务";
                break;
            case REGISTER_DOWN_BUSINESS_NO:
                regStateMsg = "零配置流程终止，没有收到ITMS下发业务";
                break;
            case REGISTER_DOWN_INIT:
                regStateMsg = "开始下发业务";
                ingoing = true;
                break;
            case REGISTER_DOWN_TIMEOUT:
                regStateMsg = "零配置流程终止，等待业务下发超时";
                break;
            case REGISTER_DOWN_BUSINESS_TIMEOUT:
                regStateMsg = "零配置流程终止，ITMS服务器业务下发超时";
                break;
            case REGISTER_NOACCOUNT_LIMITED:
            case REGISTER_NOACCOUNT_NOLIMITED:
                regStateMsg = "零配置流程终止，设备标识未在ITMS上审核过，请在ITMS系统注册该设备的设备标识";
                break;
            case REGISTER_NOAUTH_NORESULT:
                regStateMsg = "零配置流程终止，无认证结果未收到ITMS的认证结果";
                break;
            case REGISTER_NOMATCH_LIMITED:
            case REGISTER_NOMATCH_NOLIMITED:
                regStateMsg = "零配置流程终止，用户逻辑ID(LOID)与设备标识匹配失败，请联系ITMS管理员，解绑工单";
                break;
            case REGISTER_NOUSER_LIMITED:
            case REGISTER_NOUSER_NOLIMITED:
                regStateMsg = "零配置流程终止，用户逻辑ID(LOID)不存在，请联系ITMS管理员，检查使用的LOID是否在ITMS平台配置过";
                break;
            case REGISTER_OLT_OK:
                regStateMsg = "OLT注册成功";
                ingoing = true;
                break;
            case REGISTER_OLT_TIMEOUT:
                regStateMsg = "零配置流程终止，OLT注册超时";
                break;
            case REGISTER_OK:
                regStateMsg = "零配置流程终止，业务下发成功，工单下发完成。";
                // REGISTER_OK means the work orders have been delivered, so the flow is finished
                // and not in progress.
                ingoing = false;
                break;
            case REGISTER_OK_DOWN_BUSINESS:
                regStateMsg = "业务下发中";
                ingoing = true;
                break;
            case REGISTER_OLT_OK_CONNECT_ITMS:
                regStateMsg = "ACS注册中";
                ingoing = true;
                break;
            case REGISTER_OLT_FAIL:
                regStateMsg = "零配置流程终止，OLT注册失败";
                break;
            case REGISTER_OLT_FAIL_AUTH_LOID_NOT_EXIST:
                regStateMsg = "零配置流程终止，OLT注册失败－LOID不存在";
                break;
            case REGISTER_OLT_FAIL_AUTH_PASSWORD_ERROR:
                regStateMsg = "零配置流程终止，OLT注册失败－密码错误";
                break;
            case REGISTER_OLT_FAIL_AUTH_LOID_CONFLICT:
                regStateMsg = "零配置流程终止，OLT注册失败－LOID冲突";
                break;
            case REGISTER_OLT_FAIL_AUTH_REGISTER_COMPLETE:
                regStateMsg = "零配置流程终止，OLT注册失败－LOID注册失败，请联系PDA厂家及OLT厂家";
                break;
            case REGISTER_OLT:
                regStateMsg = "OLT注册中";
                ingoing = true;
                break;
            case REGISTER_REGISTED:
                regStateMsg = "零配置流程终止，已经注册过且无新的工单要执行。请从ITMS服务器上解绑并初始化工单";
                break;
            case REGISTER_TIMEOUT:
                regStateMsg = "零配置流程终止，ONU下发工单超时";
                break;
            case REGISTER_POK:
                regStateMsg = "初始状态(未收到ITMS下发状态值)";
                ingoing = true;
                break;
            case REGISTER_REMOTEQUEST_NOTRECEIVE:
                regStateMsg = "未收到远程连接请求";
                break;
            case REGISTER_REMOTEQUEST_INTERRUPTED:
                regStateMsg = "远程连接请求中断";
                break;
            // An enum constant not listed above is treated as finished, because ingoing stays
            // false.
            default:
                regStateMsg = "未知状态->" + reg.registerState.name();
        }

        msg = "parseOnuRegStatus: sta->" + regStateMsg;

        return ingoing;
    }

    /**
     * 获取ONU授权信息
     *
     * @param configure
     * @return
     */

    public static GponAuthInfo getGponAuthInfo(IConfigure configure) {
        try {
            // Returns null when either checked exception is thrown.
            return configure.getGPONAuthInfo();
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {

        }
        return null;
    }

    /**
     * 保存设置LOID
     *
     * @param configure
     * @param loidAuthInfo
     * @return 设置成功 返回true
     */
    public static boolean setLoidAuthInfo(IConfigure configure, LoidAuthInfo loidAuthInfo) {
        // TextUtils.isEmpty is true for a null or zero-length LOID. Such a LOID is rejected with
        // IllegalArgumentException before any device call, while communication failures return
        // false.
        if (TextUtils.isEmpty(loidAuthInfo.getLoid())) {
            throw new IllegalArgumentException("LOID不能为空");
        }
        try {

            return configure.setLoidAuthInfo(loidAuthInfo);
        } catch (IOException e) {

        } catch (InterruptedException e) {

        }
        return false;
    }

    /**
     * 重置ONU
     *
     * @param onuHelper
     * @return
     */
    public static boolean resetOnu(ONUHelper onuHelper) {
        // Passes the reset result from ONUHelper through unchanged.
        return onuHelper.reset();
    }

    /**
     * 获取认证密码
     *
     * @param configure
     * @return
     */
    public static String getAuthPassword(IConfigure configure) {
        String result = null;
        try {

            // The result stays null if the call throws.
            result = configure.getAuthPassword();
        } catch (IOException e) {

        } catch (InterruptedException e) {

        }
        return result;
    }

    /**
     * 获取PPPOE 状态
     *
     * @param configure
     * @return 返回Wan状态
     */
    public static Wan.WanState getPppoeWanState(IConfigure configure) {
        // Stays Nonexistent if no INTERNET WAN uses PPPoE or if the query throws. Otherwise it
        // holds the state of the first matching WAN only.
        Wan.WanState wanState = Wan.WanState.Nonexistent;
        try {
            List<Wan> wans = configure.getWans();
            for (Wan wan : wans) {
                if (wan.getServiceModel() == Wan.ServiceModel.INTERNET
                        && wan.getNetModel() == Wan.NetModel.PPPOE) {

                    wanState = wan.getWanState();
                    break;
                }
            }
        } catch (IOException e) {

        } catch (InterruptedException e) {

        }
        return wanState;
    }

    /************************************* LOID认证等待 ******************************************/

    /**
     * 等待认证结果
     *
     * @param configure
     * @return 返回认证状态
     */
    public static LoidAuthStatus.AuthStatus waitForLoidAuth(IConfigure configure) {

        // FAIL is returned if no poll completes, or if the last poll threw.
        LoidAuthStatus.AuthStatus result = LoidAuthStatus.AuthStatus.FAIL;

        /**
         * 先等待10秒再开始检查
         */
        SystemClock.sleep(1 * 10 * 1000);
        // The 3-minute window starts after the initial 10-second sleep. Polls every 8 seconds, at
        // roughly 0, 8, … 176 seconds into the window, about 23 polls, and stops early on SUCCESS.
        long prevTimeForCount = System.currentTimeMillis();
        /**
         * 在3分钟内检查
         */
        while (System.currentTimeMillis() - prevTimeForCount <= 6 * 30 * 1000) {
            try {
                result = configure.getLoidAuthStatus().getAuthStatus();
            } catch (IOException e) {
                // continue skips the 8-second sleep, so after an exception the status is requested
                // again immediately.
                result = LoidAuthStatus.AuthStatus.FAIL;
                continue;
            } catch (InterruptedException e) {
                result = LoidAuthStatus.AuthStatus.FAIL;
                continue;
            }

            if (result == LoidAuthStatus.AuthStatus.SUCCESS) {
                break;
            }
            SystemClock.sleep(8 * 1000);
        }

        return result;
    }

    /*****************************************
     * 零配置注册
     **********************************************/

    /**
     * 零配置状态
     *
     * @param configure
     * @return
     */
    public static AcsRegStatus.RegisterProcess getRegisterStatus(IConfigure configure) {
        try {
            // Prints the stack trace and returns null on either checked exception, so null also
            // means the query failed.
            return configure.getRegisterStatus();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 等待零配置结果
     *
     * @param configure
     * @return
     */
    public static AcsRegStatus.RegisterProcess waitForRegisterResult(IConfigure configure) {
        // The 10-minute window starts before the first 30-second sleep, and each round sleeps
        // another 30 seconds before polling. The first poll therefore comes at about 60 seconds,
        // and the last can come at about 630 seconds.
        long preTime = System.currentTimeMillis();
        SystemClock.sleep(30 * 1000);
        AcsRegStatus.RegisterProcess status = null;
        while (System.currentTimeMillis() - preTime <= 60 * 10 * 1000) {
            SystemClock.sleep(30 * 1000);
            status = getRegisterStatus(configure);
            // A failed query returns null and ends the wait at once. Otherwise the wait ends when
            // isRegisterInProgress reports a finished state or the window runs out, and the last
            // status is returned even if registration is still in progress.
            if (status == null) {

                break;
            }
            if (!isRegisterInProgress(status)) {
                break;
            }
        }
        return status;
    }

    /*********************************** TR069 WAN ****************************************/

    /**
     * 查找tr069 WAN节点
     *
     * @param configure
     * @return
     */
    public static Wan getTr069Wan(IConfigure configure) {
        // Returns the first WAN whose service model is TR069. It returns null when there is none,
        // when the list is null, or when the query throws.
        Wan wan = null;
        List<Wan> wans;
        try {
            wans = configure.getWans();
            if (wans != null) {
                for (Wan w : wans) {
                    if (w.getServiceModel() == Wan.ServiceModel.TR069) {
                        wan = w;
                        break;
                    }
                }
            }
        } catch (IOException e) {
        } catch (InterruptedException e) {
        }
        return wan;

    }

    /**
     * 等待tr069 WAN 连接状态
     *
     * @param configure
     * @return
     */
    public static Wan.WanState waitForWanConnected(IConfigure configure) {
        // Sleeps 10 seconds before each lookup and stops after 2 minutes, which gives about 13
        // lookups. It returns Connected on success, and null if the TR069 WAN is missing or the
        // lookup failed.
        long preTime = System.currentTimeMillis();
        Wan.WanState wanState = Wan.WanState.DisConnected;
        while (true) {
            if (System.currentTimeMillis() - preTime > 60 * 2 * 1000) {
                break;
            }
            SystemClock.sleep(10 * 1000);
            Wan tr069Wan = getTr069Wan(configure);
            if (tr069Wan == null) {
                wanState = null;
                break;
            }
            // When the wait times out, the last state seen is returned, which may be any state
            // other than Connected.
            wanState = tr069Wan.getWanState();

            if (wanState == Wan.WanState.Connected) {
                break;
            }

        }
        return wanState;
    }

    /*********************************** PON信息 ****************************************/

    /**
     * 光模块是否连接
     *
     * @param configure
     * @return 只有状态是已连接，才返回true
     */
    public static boolean isOpticalConnected(IConfigure configure) {
        boolean isConnected = false;
        try {
            // Returns false both when the optical module is disconnected and when the query
            // throws.
            isConnected = configure.isOpticalConnected();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return isConnected;
    }


}
