/*
 * Static facade over the SuperModuleController singleton: connect passes the callback to init,
 * disconnect calls destroy, and isReady returns whatever notifyFirmwareUpdate returns.
 */
package app.device.api;

import app.module.SuperModuleController;

public class DeviceApi {

    public static class DeviceInfo2 {

        public String deviceName;   //设备名称
        public String deviceId; //设备id
    }

    /**
     * Callers subclass this and pass it to connect, which hands it to init.
     */
    public static abstract class DeviceCallback {
        public abstract void onConnected();
        public abstract void onInfo(DeviceInfo2 deviceInfo);
        public abstract void onError(int code, String error);
    }

    public static void connect(DeviceCallback callback) {
        SuperModuleController.getInstance().init(callback);
    }

    public static void disconnect(DeviceCallback callback) {
        SuperModuleController.getInstance().destroy();
    }
    /**
     * 是否已经准备好了
     * */
    public static boolean isReady() throws InterruptedException {
        return SuperModuleController.notifyFirmwareUpdate();
    }
}
