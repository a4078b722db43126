/*
 * Application subclass that sets up process-wide state before any activity runs. attachBaseContext
 * installs MultiDex. onCreate then registers a global RxJava error handler, starts logging and
 * stats, and detects the device speed type into SpeedTestConfig. On non-GEQ devices it also
 * creates the shared HttpHelper and the cached thread pool held in static fields. The default
 * thread count stored in SpeedTestConfig is 5 on GEQ devices and 8 on all others.
 */
package com.ralvivan.speedtest;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import app.logger.Logger;
import app.spider.SpiderHelper;
import base.stat.core.StatAgent;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import com.ralvivan.speedtest.pdaself.HttpHelper;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.LogConfig;
import com.ralvivan.support.util.SenterLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpeedTestApplication extends Application {

    /**
     * Both stay null on GEQ devices, because onCreate assigns them only in the non-GEQ branch.
     */
    public static HttpHelper pdaSelfManager;
    public static ExecutorService executor;

    private void setupRxErrorHandler() {
        /*
        意外的Rx异常，没有异常处理程序可接受Throwable
        因为RxJava中的语句是异步执行和发出的，所以不能从Observable的subscribe中直接捕获异常。
        这里需要做的是使用RxJavaPlugins注册全局错误处理程序。
        所有抛出的异常都将被此处提供的处理程序接收
         */
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            // The body is empty, so undeliverable Rx errors are dropped here instead of reaching
            // the thread's uncaught-exception handler and ending the process.
            @Override
            public void accept(Throwable throwable) throws Exception {
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes from secondary dex files can load
        // during the rest of startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {

        // Registered first, so Rx errors raised during the rest of startup already reach the
        // handler.
        setupRxErrorHandler();

        //初始化日志框架
        LogConfig.init(this);
        Logger.init(this, "SpeedTest", true);//初始化日志

        SenterLog.reloadEnabled();//是否打印逻辑

        StatAgent.setEnabled(true);
        SpiderHelper.getInstance(this);//初始化spider
        //获取设备类型
        SpeedTestConfig.deviceSpeedType = SpeedTestOpenApi.checkDeviceSpeedType();
        // GEQ devices keep 5; every other type takes the branch below and gets 8.
        int threadCount = 5;
        //根据设备类型，设置相关参数
        if (SpeedTestConfig.deviceSpeedType != SpeedTestOpenApi.DeviceSpeedType.GEQ) {
            pdaSelfManager = new HttpHelper();
            executor = Executors.newCachedThreadPool();

            threadCount = 8;
        }

        SpeedTestConfig.defaultThreadCount = threadCount;
        super.onCreate();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
}
