package com.ralvivan.support.openapi;

import android.app.Activity;

import app.module.BluetoothFacade;

/**
 * 蓝牙模块的连接接口：打开/关闭蓝牙，按地址连接和断开模块。
 */
public class BlueToothOperApi {

    /**
     * 蓝牙连接状态回调
     */
    public interface BTStateCallback {
        void onBlueToothConnecting();

        void onBlueToothConnected();

        void onBlueToothDisconnected();
    }

    /**
     * Socket异常回调
     */
    public interface SocketStateSpy {
        void onSoketException();
    }

    /**
     * 界面的连接状态回调
     */
    public interface GattStateChangeCallback {
        void onGattConnected();

        void onGattDisconnected();

        void onGattServicesDiscovered();

        void onGattServicesConnectFail();
    }

    /**
     * @return true when the request to switch Bluetooth on was started (the result comes to the activity with request
     * code 2), false when it is on already
     * @throws Exception when the handheld has no Bluetooth
     */
    public static boolean turnOnBluetooth(Activity activity) throws Exception {
        return BluetoothFacade.requestBluetooth(activity);
    }

    /**
     * A link that drops before it was ever up is reported as a failed connect.
     */
    public static void connectBlueTooth(String address, final GattStateChangeCallback callback) {
        BluetoothFacade.connectDevice(address, new BTStateCallback() {
            private boolean connected;

            @Override
            public void onBlueToothConnecting() {
            }

            @Override
            public void onBlueToothConnected() {
                connected = true;
                callback.onGattConnected();
                callback.onGattServicesDiscovered();
            }

            @Override
            public void onBlueToothDisconnected() {
                if (connected) {
                    connected = false;
                    callback.onGattDisconnected();
                } else {
                    callback.onGattServicesConnectFail();
                }
            }
        });
    }

    public static void disConnectBlue(String address) {
        BluetoothFacade.disconnectDevice(address);
    }

    public static void turnOffBluetooth() {
        BluetoothFacade.disableBluetooth();
    }
}
