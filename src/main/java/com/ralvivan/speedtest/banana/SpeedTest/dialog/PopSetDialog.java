/*
 * Chooses and opens the region-specific settings dialog, and reports which regions use a pop-up or
 * an account setup. showDialog reloads the saved "region" preference into RegionControl, then
 * walks a chain of region numbers to construct one dialog subclass and keeps it in the static
 * instance. Many branches also set the "needSetThread" preference to 1. A region matching no
 * branch gets a factory dialog chosen by the device speed type, and subclasses report the
 * collected settings through ResultCallback.
 */
package com.ralvivan.speedtest.banana.SpeedTest.dialog;

import android.content.Context;

import com.ralvivan.speedtest.banana.SpeedTest.format.RegionControl;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import app.logger.Logger;
import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.json.JSONObject;

public class PopSetDialog {
	public static String TAG = "BasePopSetDialog";
	/**
	 * Starts as a base instance whose onStatus and dismiss do nothing, until showDialog replaces
	 * it.
	 */
	public static PopSetDialog instance = new PopSetDialog();
	/**
	 * This overload has an empty body and shows nothing.
	 */
	public static void showDialog(final Context context, final int netType, final ResultCallback callback) {
	}
	public static void showDialog(final Context context, final int netType, final ResultCallback callback, final IHandlerLikeNotify notify) {
		//按保存的地区码弹出对应的设置界面
		RegionControl.loadRegionNo(context, Prefs.getPrefString(context, "region", "999999"));
		// Every comparison reads RegionControl.REGION_NO as set by loadRegionNo just above, so
		// that call must come first.
		if (RegionControl.REGION_NO == 310000) {
			instance = new PopSetDialog2(context, netType, callback);
			Logger.logDebug(TAG, "弹出了上海设置界面");
		} else if (RegionControl.REGION_NO == 330000 || RegionControl.REGION_NO == 350000 || RegionControl.REGION_NO == 500000||RegionControl.REGION_NO == 410000
				|| RegionControl.REGION_NO == 140000) {
			instance = new ZhejiangSettingsDialog(context, netType, callback);
			Logger.logDebug(TAG, "弹出了福富设置界面");
		} else if (RegionControl.REGION_NO == 6300001 || RegionControl.REGION_NO == 4300001
				|| RegionControl.REGION_NO == 2200001||RegionControl.REGION_NO==320000||RegionControl.REGION_NO==440000||
				RegionControl.REGION_NO == 3200001||RegionControl.REGION_NO==2300001||RegionControl.REGION_NO==5300002||RegionControl.REGION_NO== 999998||RegionControl.REGION_NO==6400001) {
			instance = new NetSetDialog2(context, netType, callback, notify);
			// Here needSetThread is set only when the device speed type is not GEQ, unlike the
			// unconditional writes in later branches.
			if (SpeedTestConfig.deviceSpeedType != SpeedTestOpenApi.DeviceSpeedType.GEQ)
				Prefs.putPrefInt(context, "needSetThread", 1);
			Logger.logDebug(TAG, "弹出了纯网络设置界面");
		}else if (RegionControl.REGION_NO == 5000002) {
			instance =new NetSetDialog2(context, netType, callback, notify);
			Prefs.putPrefInt(context, "needSetThread", 1);
			Logger.logDebug(TAG, "弹出了纯网络设置界面");
		} else if (RegionControl.REGION_NO == 430000) {
			instance =new NetSetDialog2(context, netType, callback, notify);
			Logger.logDebug(TAG, "弹出了湖南电信置界面");
		} else if (RegionControl.REGION_NO == 1200001) {
			instance = new SetTianjinDialog(context, netType, callback, notify);
			Logger.logDebug(TAG, "弹出了天津置界面");
		} else if (RegionControl.REGION_NO == 1300001) {
			instance = new TimeSetDialog(context, netType, callback);
			Logger.logDebug(TAG, "弹出了河北联通置界面");
		} else if (RegionControl.REGION_NO == 510000) {
			instance = new SichuanSetDialog(context, netType, callback, notify);
			Logger.logDebug(TAG, "弹出了四川置界面");
		} else if (RegionControl.REGION_NO == 3700001 || RegionControl.REGION_NO==3400001 || RegionControl.REGION_NO==2100002
				|| RegionControl.REGION_NO==3300001 || RegionControl.REGION_NO==4600001
				|| RegionControl.REGION_NO==2100001) {
			instance= new NetSettingDialog(context, netType, callback, notify);
			Prefs.putPrefInt(context, "needSetThread", 1);
			Logger.logDebug(TAG, "弹出了山东联通的设置界面");
		} else if (RegionControl.REGION_NO == 1500001) {
			instance=new AccountThreadNumberDialog(context, netType, callback, notify);
			Prefs.putPrefInt(context, "needSetThread", 1);
			Logger.logDebug(TAG, "弹出了内蒙联通的设置界面");
		}else if (RegionControl.REGION_NO ==3700002){
			instance=new ThreadNumberDialog(context, netType, callback, notify);
			Prefs.putPrefInt(context, "needSetThread", 1);
			Logger.logDebug(TAG, "弹出了山东移动的设置界面");
		}else if (RegionControl.REGION_NO ==5100002){
			instance=new SichuanCmccSettingsDialog(context, netType, callback);
			Prefs.putPrefInt(context, "needSetThread", 1);
			Logger.logDebug(TAG, "弹出了四川移动的设置界面");
		}else if (RegionControl.REGION_NO ==4300002){
			// This branch, like the 310000, 430000, 1200001 and 1300001 ones, leaves needSetThread
			// as it was.
			instance =new NetSetDialog(context, netType, callback);
			Logger.logDebug(TAG, "弹出了纯网络设置界面，此界面会设置帐号");
		}else if (RegionControl.REGION_NO ==6100002) {
			instance = new NetworkSettingsDialog2(context, netType, callback, notify);
			Prefs.putPrefInt(context, "needSetThread", 1);
			Logger.logDebug(TAG, "弹出了陕西西安的设置界面");
		} else if (RegionControl.REGION_NO ==4400002) {
			instance = new AccountBandDialog(context, netType, callback, notify);
			Prefs.putPrefInt(context, "needSetThread", 1);
			Logger.logDebug(TAG, "弹出了广东移动的设置界面");  
		}else if (RegionControl.REGION_NO ==3500002||RegionControl.REGION_NO==610000||RegionControl.REGION_NO==3500001){
			instance = new NetworkSettingsDialog(context, netType, callback, notify);
			Prefs.putPrefInt(context, "needSetThread", 1);
		}else {
			// Fallback for every region number not matched above.
			if (SpeedTestConfig.deviceSpeedType == SpeedTestOpenApi.DeviceSpeedType.GEQ) {
				instance = new SetDownDialogFactory(context, netType, callback, notify);
			} else {
				instance = new PopSetDialogFactory(context, netType, callback, notify);
			}
			Logger.logDebug(TAG, "弹出了工厂设置界面");
		}
	}
	public void onStatus(String str) {
	}
	public void dismiss() {

	}
	/**
	 * Parses the saved "region" (default "999999") and writes it into RegionControl.REGION_NO as a
	 * side effect, so calling this changes the shared value. Non-numeric text makes parseInt
	 * throw. Since 999999 is in the list, this returns true when nothing is saved.
	 */
	public static boolean isPopRegion(Context context) {
		RegionControl.REGION_NO = Integer.parseInt(Prefs.getPrefString(context, "region", "999999"));
		if (RegionControl.REGION_NO == 1200001||RegionControl.REGION_NO == 510000||RegionControl.REGION_NO == 2100001
				||RegionControl.REGION_NO == 3700001||RegionControl.REGION_NO == 3400001||RegionControl.REGION_NO==3300001
				||RegionControl.REGION_NO==4400002||RegionControl.REGION_NO==3500002||RegionControl.REGION_NO==610000||
				RegionControl.REGION_NO==5000002||RegionControl.REGION_NO == 3200001||RegionControl.REGION_NO ==6100002
				||RegionControl.REGION_NO==440000||RegionControl.REGION_NO ==3700002||RegionControl.REGION_NO== 1500001
				||RegionControl.REGION_NO==3500001||RegionControl.REGION_NO==999999) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Same parsing and side effect as isPopRegion, checked against a shorter list that also
	 * includes 999999.
	 */
	public static boolean isAccountRegion(Context context) {
		RegionControl.REGION_NO = Integer.parseInt(Prefs.getPrefString(context, "region", "999999"));
		if (RegionControl.REGION_NO == 4400002
				||RegionControl.REGION_NO==3400001||RegionControl.REGION_NO==5000002||RegionControl.REGION_NO==999999) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Receives the collected settings as a JSON object. AccountBandDialog sends buildJson's result
	 * after applying the network config.
	 */
	public static abstract class ResultCallback {
		public abstract void onResult(JSONObject jsonObject);
	}
}
