/*
 * Lazily created singleton that requests network-provider location updates for an activity held by
 * weak reference. getInstance builds it once, and init fetches the LocationManager and picks a
 * best provider from a coarse, low-power Criteria. Every getInstance call rebinds the activity.
 * requestLocation wraps the caller's callback in a fresh GpsLocationListener and may open location
 * settings when the network provider is off. Without permission it returns; otherwise it replays
 * the last known fix and registers for updates. stopUpdates unregisters that listener.
 */
package com.ralvivan.speedtest.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

public class LocationHelper {
    private static final String NETWORK_PROVIDER = "network";
    /**
     * Weak, so the static singleton does not by itself keep the activity alive; get() can return
     * null.
     */
    private WeakReference<Activity> activityRef;
    private LocationManager locationManager;
    private String bestProvider; //最佳provider
    private boolean providerEnabled;
    private boolean promptGpsSettings;
    private long minTime;
    private float minDistance;
    /**
     * Set to the network provider in init and used for both the last-known lookup and update
     * registration.
     */
    private static String provider;
    private static Criteria criteria;
    private GpsLocationListener listener;
    private static LocationHelper instance;
    /**
     * Guards only the creation of instance in getInstance.
     */
    private static Object lock=new Object();

    private LocationHelper(Activity activity){
        init(activity);
    }

    /**
     * Every call returns the one instance and makes it use the calling activity, so a recreated
     * activity replaces the finished one.
     */
    public static LocationHelper getInstance(Activity activity){
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed the outer one from building two instances.
        if(instance==null){
            synchronized (lock){
                if(instance==null){
                    instance=new LocationHelper(activity);
                }
            }
        }
        instance.activityRef = new WeakReference<>(activity);
        return instance;
    }

    private void init(Activity activity)  {
        activityRef = new WeakReference<>(activity);
        // The LocationManager comes from the activity's system services, so it is fetched only
        // while the activity is still reachable.
        if(activityRef.get()!=null){
            locationManager = (LocationManager) activityRef.get().getSystemService(Context.LOCATION_SERVICE);
        }
        //=============自动匹配定位方式↓================
                /*
                1. 功耗 - 指选择我们定位时，使用电量少的方式
                      Criteria.POWER_LOW - 低功耗
                      Criteria.POWER_MEDIUM -中等功耗
                      Criteria.POWER_HIGH -高功耗
                      Criteria.NO_REQUIREMENT -无要求
                2.定位精度 - 指选择我们定位时，采用那种精度的方式
                      Criteria.NO_REQUIREMENT -无要求
                      Criteria.ACCURACY_COARSE - 模糊精度
                      Criteria.ACCURACY_FINE - 良好的精度
                */
        criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);//设置模糊精度
        criteria.setAltitudeRequired(false);//要求海拔
        criteria.setBearingRequired(false);//要求方向
        criteria.setCostAllowed(true);//是否允许付费
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        //getBestProvider 只有允许访问调用活动的位置供应商的条件时才会返回
        // 自动提供最适合得 设备可用的位置方式
        bestProvider = locationManager.getBestProvider(criteria, true);
        provider = NETWORK_PROVIDER;
        // Default for the one-argument requestLocation; each two-argument call overwrites it.
        promptGpsSettings=false;
         /*
          位置更新的最短通知时间（毫秒）与最短通知距离
          */
        minTime = 100L;
        // With minTime at 100 ms and minDistance at 0, updates are limited by time alone.
        minDistance = 0;
    }

    public void promptEnableGps() {
        Toast.makeText(activityRef.get(),"请打开GPS设置",Toast.LENGTH_SHORT).show();
        // The settings screen opens only above API 15; on older versions only the toast shows. It
        // is started with request code 0, which the activity's onActivityResult sees when the user
        // returns.
        if(Build.VERSION.SDK_INT>15){
            final Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            activityRef.get().startActivityForResult(i,0);
        }
    }

    /**
     * The setters take effect on the next requestLocation, because the values are read only when
     * updates are registered.
     */
    public void setMinDistance(float minDistance) {
        this.minDistance = minDistance;
    }

    public void setMinTime(long minTime) {
        this.minTime = minTime;
    }

    public void requestLocation(LocationCallback callback) {
        // Reuses the flag left by the last two-argument call, which is false until a call passes
        // true.
        requestLocation(callback, promptGpsSettings);
    }

    public void requestLocation(LocationCallback callback, boolean promptGpsSettings) {
        // The flag is saved before the activity check, so it becomes the default even when this
        // call returns early.
        this.promptGpsSettings=promptGpsSettings;
        // Without a live activity nothing changes, and any previous listener stays registered.
        if(activityRef.get()==null){
            return;
        }
        // Each call replaces the listener, removing the previous one from the location manager first.
        if(this.listener!=null){
            this.locationManager.removeUpdates(this.listener);
        }
        this.listener =new GpsLocationListener(callback) ;
        // Only the network provider is checked. When it is off and no prompt is wanted, the code
        // still goes on to the permission check and registration.
        providerEnabled=this.locationManager.isProviderEnabled(NETWORK_PROVIDER);
         /*
            ======================请求当前位置信息↓======================================
                1. 位置服务未启用且需要提示时，打开设置页面
                2. 如果没有权限，退出，否则，加载最后的位置并请求位置更新
         */
        if (!providerEnabled) {
            if(promptGpsSettings){
                // After the prompt, no updates are registered. The new listener is already stored,
                // so stopUpdates would act on it rather than on the old one, which has been
                // removed.
                promptEnableGps();return;
            }
        }
        // Either fine or coarse permission is enough. With neither, the method returns silently,
        // after the old listener has already been removed.
        if (ContextCompat.checkSelfPermission(activityRef.get(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activityRef.get(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The last fix, which may be null, goes through the listener first, so the callback can
        // get a position before live updates arrive; the listener drops a null fix.
        Location location = this.locationManager.getLastKnownLocation(provider);
        listener.onLocationChanged(location);
        this.locationManager.requestLocationUpdates(provider,
                minTime,
                minDistance,listener);
    }

    public void stopUpdates() {
        //移除定位监听前判断Activity不为空
        if(this.activityRef.get()!=null && listener!=null){
            // removeUpdates is reached only with fine or coarse permission; without either, the
            // listener stays registered.
            if (ContextCompat.checkSelfPermission(activityRef.get(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activityRef.get(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // listener is not cleared here, so a later requestLocation calls removeUpdates on it
            // again before replacing it.
            this.locationManager.removeUpdates(listener);
        }
    }
}
