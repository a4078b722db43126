/*
 * Public entry point for starting and shutting down the module and for firmware update checks,
 * with each method delegating to ModuleManager. Callers implement ModuleInitUiCallback to receive
 * state reports, a SuperModuleProperty describing the device, and a power-off notice. Starting
 * takes one ProcessEnum value that chooses the service module.
 */
package com.ralvivan.support.openapi;

import app.module.ModuleManager;

import com.ralvivan.support.util.WifiConnector;

/**
 * 速显SuperModuleOPENAPI 接口对外提供类
 */
public class SuperModuleOpenApi {

    /**
     * 速显设备获取，拓展Wifi属性。模块硬件属性提供回调
     */
    public static abstract class SuperModuleProperty {
        /**
         * 获得模块设备类型
         */
        public abstract String getDeviceType();


        /**
         * 得到SuperModule的Mac地址
         */
        public abstract String getSpeedModuleMac();

        /**
         * 得到SuperModule的SSid名称
         */
        public abstract String getModuleApSSid();

        /**
         * 得到SuperModule的访问密码
         */
        public abstract String getModuleApPassword();


        /**
         * 获取速显设备的安全策略
         */
        public abstract WifiConnector.WifiCipher getApSecurityPolicy();


        /**
         * 得到Speed模块当前的软件的Marker值
         */
        public abstract String getFirmwareMarker();


        /**
         * 得到Speed模块当前的固件软件版本
         */
        public abstract String getFirmwareSystemVersion();

        /**
         * 得到Speed的当前状态
         */
        public abstract String getModuleState();

        /**
         * 得到Speed模块的地区
         */
        public abstract String getRegion();

        /**
         * 当前的Speed模块的软件版本号，
         */
        public abstract String getSpeedModuleSoftVersion();


    }

    /**
     * 速显设备初始化提供回调
     */
    public static abstract class ModuleInitUiCallback {
        /**
         * 运行状态信息。
         */
        public abstract void reportState(int type, String info);

        /**
         * 结果返回速显设备属性
         */
        public abstract void speedModulePropertyReport(SuperModuleProperty info);

        public abstract void powerOffReport();
    }

    /**
     * @param processEnum        开启的服务模块
     * @param moduleInitCallback 结果通过回调添加
     * @throws InterruptedException
     */
    public static void iniSuperModlue(SuperModuleConst.ProcessEnum processEnum, ModuleInitUiCallback moduleInitCallback) throws InterruptedException {
        // Both arguments go to ModuleManager.start unchanged; the call may block, as it declares
        // InterruptedException.
        ModuleManager.start(processEnum, moduleInitCallback);
    }

    /**
     * @throws InterruptedException
     */
    public static void destroySuperModlue() throws InterruptedException {
        // Powers off without a callback; the overload below passes one to ModuleManager.powerOff.
        ModuleManager.powerOff();
    }

    public static void destroySuperModlue(ModuleInitUiCallback moduleInitCallback) throws InterruptedException {
        ModuleManager.powerOff(moduleInitCallback);
    }


    //升级相关

    public static boolean notifyfirmwareUpdateByItself() throws InterruptedException {

        // Returns ModuleManager.updateItself's result unchanged.
        return ModuleManager.updateItself();
    }

    public static int notifyfirmwareCheckUpdate() throws InterruptedException {

        // Returns the firmware status as an int, exactly as ModuleManager.getFirmwareStatus
        // reports it.
        return ModuleManager.getFirmwareStatus();

    }

    public static boolean notifyFirmwareUpdate(String firmwarePath) throws InterruptedException {

        // The firmware path is passed to ModuleManager unchanged.
        return ModuleManager.updateFirmware(firmwarePath);
    }

}
