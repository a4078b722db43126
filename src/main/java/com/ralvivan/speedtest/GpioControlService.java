/*
 * Android service whose only work beyond logging is in onTaskRemoved; it cannot be bound, and its
 * create, start and destroy callbacks only log and defer to Service. When the app's task is
 * removed, the device type stored in SpeedTestConfig picks the cleanup. Non-GEQ devices get a
 * CLOSE_LAN broadcast and, if a test is flagged as running, that flag is cleared and Wi-Fi is
 * turned back on. GEQ devices instead get three StPowerMnger power-down calls.
 */
package com.ralvivan.speedtest;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.logger.Logger;

import com.blankj.utilcode.util.NetworkUtils;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.StPowerMnger;

public class GpioControlService extends Service {
    public static final String TAG = "GpioControlService";

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so the service can only be started, never bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        Logger.logVerbose(TAG, "服务onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Logger.logVerbose(TAG, "服务onDestroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.logVerbose(TAG, "服务onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Logger.logObject(TAG, "onTaskRemoved-------1");
        // deviceSpeedType is assigned in SpeedTestApplication.onCreate, so it already holds the
        // detected type when a task is removed.
        if (SpeedTestConfig.deviceSpeedType != SpeedTestOpenApi.DeviceSpeedType.GEQ) {
            Logger.logObject(TAG, "onTaskRemoved-------2");
            //关闭LAN
            sendBroadcast(new Intent("senter.intent.action.CLOSE_LAN"));
            //移除任务时若测试仍在进行，则结束测试状态
            if (SpeedTestConfig.testRunning){
                // Wi-Fi is re-enabled only when a test was marked running; otherwise its state is
                // left as it is.
                SpeedTestConfig.testRunning=false;
                NetworkUtils.setWifiEnabled(true);
            }
        } else {
            //切换电源状态
            StPowerMnger.speedTestFuncPowerShutdown();//网速测试功能掉电
            StPowerMnger.onuFuncPowerShutdown();//ONU功能掉电
            StPowerMnger.netcardFuncPowerShutdown();//网卡功能掉电
        }
        Logger.logObject(TAG, "onTaskRemoved-------3");
        // super is called last, so every cleanup step above runs before the base class handles the
        // removal.
        super.onTaskRemoved(rootIntent);
    }
}
