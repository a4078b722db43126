/*
 * Builds and shows a settings dialog where the user picks a connection method (DHCP, PPPoE, static
 * IP or WiFi), enters a test duration and a thread count, and applies that choice. Constructing an
 * instance inflates the layout, finds every view, then calls showDialog, which loads saved
 * preferences into the views before it wires the radio listener and displays the dialog. The
 * show*View methods switch which inputs are visible for the selected method. The positive button
 * runs applyNetConfig, which validates the numbers, persists the choices through saveSettings,
 * builds a network configuration, passes it to NetConfigApplier and reports a JSON parameter
 * object through resultCallback. The connectType field links these steps: loadSettings derives it
 * from preferences and deviceType, and applyNetConfig sets it from the checked radio button before
 * saving.
 */
package com.ralvivan.speedtest.banana.SpeedTest.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.banana.SpeedTest.format.RegionControl;
import com.ralvivan.speedtest.pdaself.NetConfigApplier;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.Endpoints;

import app.logger.Logger;
import app.netcard.NetCardManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkSettingsDialog extends PopSetDialog {

	public Context context;
	public LayoutInflater inflater;
	public View contentView;


	public TextView accountLabel;// 用户名label
	public TextView passwordLabel;// 密码label
	public EditText accountEdit;// 用户名
	public EditText passwordEdit;// 密码
	public EditText testTimeEdit;// 测试时间
	public EditText threadNumberEdit;// 测试线程
	public EditText maskEdit;// 子网掩码
	public EditText gatewayEdit;// 网关
	public EditText dnsEdit;// DNS
	public EditText staticIpEdit;// 静态IP
	public TextView gatewayLabel;// 网关label
	public TextView dnsLabel;// DNS label

	public int testTime;
	public int threadNumber = SpeedTestConfig.defaultThreadCount;// 数字类型
	/**
	 * Never read from the UI; it only comes from the "threadNumberUp" preference, and saveSettings
	 * writes it back unchanged.
	 */
	public int threadNumberUp = SpeedTestConfig.defaultUploadThreadCount;
	public ResultCallback resultCallback;

	/**
	 * Static, so it is shared by all instances: each showDialog overwrites it, and dismiss()
	 * closes only the most recently created dialog.
	 */
	public static AlertDialog dialog;
	public RadioGroup netMethodGroup;
	public RadioButton dhcpRadio;
	public RadioButton staticIpRadio;
	public RadioButton pppoeRadio;
	public RadioButton wifiRadio;
	/**
	 * Compared with 358 and 375 in loadSettings and showStaticIpView; any other value leaves the
	 * saved connection type and the preference-based field values in place.
	 */
	public int deviceType = 0;
	/**
	 * Holds the last configuration built by applyNetConfig; it is reset to null when reading the
	 * inputs throws.
	 */
	public SpeedTestOpenApi.Netconfigurate netConfig = null;
	public IHandlerLikeNotify notifier;
	public static String TAG = "PopShanDongUnicomDialog";
	public int connectType = 1;// 上网的类型：1 DHCP，2 PPPoE，3 静态IP，4 WiFi
	/**
	 * @param context  上下文对象
	 * @param deviceType  ADSL或MTU的id
	 * @param resultCallback  参数回调
	 * @param callback 网络配置回调   
	 */
	public NetworkSettingsDialog(Context context, int deviceType,
								 ResultCallback resultCallback, IHandlerLikeNotify callback) {
		super();
		this.context = context;
		this.resultCallback = resultCallback;
		this.notifier = callback;
		this.deviceType = deviceType;
		inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.dialog_set_threadnumber, null);
		accountLabel = (TextView) contentView
				.findViewById(R.id.textView_account);
		passwordLabel = (TextView) contentView
				.findViewById(R.id.textView_password);
		accountEdit = (EditText) contentView.findViewById(R.id.editText_account);
		passwordEdit = (EditText) contentView
				.findViewById(R.id.editText_password);
		testTimeEdit = (EditText) contentView
				.findViewById(R.id.editText_testtime);
		threadNumberEdit = (EditText) contentView
				.findViewById(R.id.editText_testthread);
		maskEdit = (EditText) contentView.findViewById(R.id.editText_mask);
		gatewayEdit = (EditText) contentView.findViewById(R.id.editText_gateway);
		dnsEdit = (EditText) contentView.findViewById(R.id.editText_DNS);
		gatewayLabel = (TextView) contentView.findViewById(R.id.textView_gateway);
		dnsLabel = (TextView) contentView.findViewById(R.id.textView_DNS);
		netMethodGroup = (RadioGroup) contentView.findViewById(R.id.netmethod);
		staticIpEdit = (EditText) contentView
				.findViewById(R.id.editText_static_ip);
		dhcpRadio = (RadioButton) contentView.findViewById(R.id.radio_DHCP);
		staticIpRadio = (RadioButton) contentView.findViewById(R.id.radio_STAICIP);
		pppoeRadio = (RadioButton) contentView.findViewById(R.id.radio_PPPOE);
		wifiRadio = (RadioButton) contentView.findViewById(R.id.radio_wifi);
		// Must come last, because loadSettings inside showDialog uses every view found above;
		// creating an instance therefore also displays the dialog.
		showDialog();
	}

	@Override
	public void dismiss() {
		// Guards the case where no dialog has been created yet in this process.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	/**
	 * Thread counts are re-read from preferences rather than taken from the fields; after
	 * applyNetConfig's saveSettings they match what was just entered. If a put fails, the partly
	 * filled object is still returned.
	 */
	public JSONObject buildParams() {
		threadNumber = Prefs.getPrefInt(context,
				"threadnumber", SpeedTestConfig.defaultThreadCount);
		threadNumberUp = Prefs.getPrefInt(context,
				"threadNumberUp", SpeedTestConfig.defaultUploadThreadCount);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("testtime", testTime);
			jsonObj.put("threadnumber", threadNumber);
			jsonObj.put("threadNumberUp", threadNumberUp);
			jsonObj.put("url", getDownloadUrl());
			jsonObj.put("upUrl", getUpUrl());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * DHCP或WiFi时隐藏账号、密码及静态IP相关输入框
	 */
	public void showDhcpView() {
		Logger.logDebug(TAG, "本次选取的是DHCP");
		// Only visibility changes; label texts altered by showStaticIpView stay as they are until
		// showPppoeView resets them.
		accountLabel.setVisibility(View.GONE);
		passwordEdit.setVisibility(View.GONE);
		accountEdit.setVisibility(View.GONE);
		passwordLabel.setVisibility(View.GONE);
		maskEdit.setVisibility(View.GONE);
		gatewayEdit.setVisibility(View.GONE);
		dnsEdit.setVisibility(View.GONE);
		gatewayLabel.setVisibility(View.GONE);
		dnsLabel.setVisibility(View.GONE);
		staticIpEdit.setVisibility(View.GONE);
	}
	/**
	 * 从SharePreferences载入上次设定过的参数
	 */
	public void loadSettings() {
		// Example: a saved "whichType" of 4 on a GEQ device reaches the check below and is changed
		// to 1, so the DHCP radio is checked and the DHCP view is shown.
		connectType = Prefs.getPrefInt(context, "whichType", 1);
		testTime = Prefs.getPrefInt(context,
				"testtime", SpeedTestConfig.sampleCount);
		threadNumber = Prefs.getPrefInt(context,
				"threadnumber", SpeedTestConfig.defaultThreadCount);
		threadNumberUp = Prefs.getPrefInt(context, "threadNumberUp",
				SpeedTestConfig.defaultUploadThreadCount);
		testTimeEdit.setText(""+testTime);
		threadNumberEdit.setText(""+threadNumber);
		// The device type overrides the saved method: 358 forces DHCP (1) and 375 forces PPPoE
		// (2), and each hides the radios it does not use.
		switch (deviceType){
		case 358:// ADSL
			dhcpRadio.setVisibility(View.VISIBLE);
			pppoeRadio.setVisibility(View.GONE);
			staticIpRadio.setVisibility(View.GONE);
			connectType = 1;
			break;
		case 375:// MTU
			dhcpRadio.setVisibility(View.GONE);
			pppoeRadio.setVisibility(View.VISIBLE);
			staticIpRadio.setVisibility(View.GONE);
			connectType = 2;
			break;
		}
		if(SpeedTestConfig.deviceSpeedType != SpeedTestOpenApi.DeviceSpeedType.GEQ){
			wifiRadio.setVisibility(View.VISIBLE);
		}else{
			wifiRadio.setVisibility(View.GONE);
			if(connectType == 4) connectType = 1;
		}
		// Any value other than 1, 2 or 4 (including 3) falls through to the static IP view.
		if (connectType == 1) {
			// check() runs before showDialog registers its listener, so the matching show*View
			// call must be made here explicitly.
			netMethodGroup.check(R.id.radio_DHCP);
			showDhcpView();
		} else if (connectType == 2) {
			netMethodGroup.check(R.id.radio_PPPOE);
			showPppoeView();
		} else if (connectType == 4){
			netMethodGroup.check(R.id.radio_wifi);
			showDhcpView();
		} else{
			netMethodGroup.check(R.id.radio_STAICIP);
			showStaticIpView();
		}
	}

	/**
	 * 返回下载的url，
	 */
	public String getDownloadUrl() {
		String url = "";
		// A region that matches no case yields an empty URL string in the parameters.
		switch (RegionControl.REGION_NO) {
		case 610000:
		case 6100002:
			url=Endpoints.url("http://203.0.113.41:2011/download_pda.php?terminal_type=5&batch_id=123&ckSize=5000");
			break;
		case 3500001:
			// Two download addresses are joined into one string with a "|" separator.
			url=Endpoints.url("http://203.0.113.204:13561/stDownload/speedtest.bin")	+ "|" + Endpoints.url("http://203.0.113.212:13561/stDownload/speedtest.bin");  
			break;
		case 3500002:
			url=Endpoints.url("http://speed.carrier.example/download/1000M.txt");
			break;
		}
		return url;
	}

	/**
	 * 从界面获取测试时间
	 * @return 测试时间
	 */
	public int getTestTime() {
		String testTimeString= testTimeEdit.getText().toString().trim();
		// An empty field falls back to RegionControl.RETRY_COUNT; non-numeric text makes parseInt
		// throw NumberFormatException, which applyNetConfig catches.
		if(testTimeString.isEmpty()){
			testTimeString=RegionControl.RETRY_COUNT+"";
		}
		int testTime = Integer
				.parseInt(testTimeString);
		// Clamps to 1..30 and rewrites the field so the user sees the corrected value; for
		// example, "45" becomes 30 with the "less than 30" toast.
		if (testTime < 1) {
			testTimeEdit.setText("1");
			Toast.makeText(context, R.string.key_test_time_more_than_1,
					Toast.LENGTH_LONG).show();
			testTime = 1;
		} else if (testTime > 30) {
			testTimeEdit.setText("30");
			Toast.makeText(context, R.string.key_test_time_less_than_30,
					Toast.LENGTH_LONG).show();
			testTime = 30;
		}
		return testTime;
	}

	/**
	 * 获取线程数
	 * @return 线程数
	 */
	public int getThreadNumber() {
		String threadNumberString = threadNumberEdit
				.getText().toString().trim();
		// Same rules as getTestTime(): empty input uses SpeedTestConfig.defaultThreadCount, and the value
		// is clamped to 1..30.
		if(threadNumberString.isEmpty()){
			threadNumberString=SpeedTestConfig.defaultThreadCount+"";
		}
		int threadNumber = Integer
				.parseInt(threadNumberString);
		if (threadNumber < 1) {
			threadNumberEdit.setText("1");
			Toast.makeText(context,
					R.string.key_thread_number_more_than_1,
					Toast.LENGTH_LONG).show();
			threadNumber = 1;
		} else if (threadNumber > 30) {
			threadNumberEdit.setText("30");
			Toast.makeText(context,
					R.string.key_thread_number_less_than_30,
					Toast.LENGTH_LONG).show();
			threadNumber = 30;
		}
		return threadNumber;
	}

	public String getUpUrl() {
		String url = "";
		return url;
	}


	/**
	 * 配置网络参数
	 */
	public void applyNetConfig() {
		// Both readers run first in the try block, so their clamping toasts appear even if building
		// the config fails; a non-numeric entry is reported as a parameter error.
		try {
			testTime = getTestTime();
			threadNumber = getThreadNumber();
			// With no radio checked the default case runs: neither saveSettings nor a config build
			// happens, so netConfig keeps whatever value it already had.
			switch (netMethodGroup.getCheckedRadioButtonId()) {
			case R.id.radio_DHCP:
				connectType = 1;
				// Settings are saved before the config is built, so they persist even if the
				// config call below throws.
				saveSettings();
				netConfig = SpeedTestOpenApi.getParamToDHCP();
				break;
			case R.id.radio_STAICIP:
				connectType = 3;
				saveSettings();
				netConfig = SpeedTestOpenApi.getParamToStaticIP(staticIpEdit
						.getText().toString().trim(), gatewayEdit.getText()
						.toString().trim(), maskEdit.getText().toString()
						.trim(), dnsEdit.getText().toString().trim());
				break;
			case R.id.radio_PPPOE:
				connectType = 2;
				saveSettings();
				netConfig = SpeedTestOpenApi.getParamToPPPoe(
						accountEdit.getText().toString().trim(), passwordEdit
								.getText().toString().trim());
				break;
			case R.id.radio_wifi:
				connectType = 4;
				// WiFi uses an empty configuration object; the ethernet reset further down is the
				// step that applies only to WiFi.
				netConfig = new SpeedTestOpenApi.Netconfigurate();
				saveSettings();
				break;
			default:
				break;
			}
		} catch (Exception e1) {
			// The early return means resultCallback is never called for invalid input.
			netConfig = null;
			e1.printStackTrace();
			Logger.logInfo(TAG, "参数异常赋值");
			Toast.makeText(context, R.string.key_param_err_order_send_false,
					Toast.LENGTH_LONG).show();
			return;
		}

		// Built after saveSettings, so buildParams reads the thread counts stored in this call.
		JSONObject jsonObject = buildParams();
		try {
			// A failure while applying is only printed; the callback below still receives the
			// parameters.
			NetConfigApplier.applyNetConfig(netConfig, notifier);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// connectType was set by the switch above, so this reset runs only when WiFi was chosen.
		if (connectType == 4) {
			NetCardManager.resetEthernet();
		}
		resultCallback.onResult(jsonObject);
	}

	public void showDialog() {
		loadSettings();
		// Registered after loadSettings so the initial check() does not trigger it; afterwards
		// each user selection swaps the visible inputs.
		netMethodGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Unknown IDs fall to the static IP view, the same as the fallback in
						// loadSettings.
						switch (group.getCheckedRadioButtonId()) {
						case R.id.radio_DHCP:
						case R.id.radio_wifi:
							showDhcpView();
							break;
						case R.id.radio_PPPOE:
							showPppoeView();
							break;
						case R.id.radio_STAICIP:
						default:
							showStaticIpView();
							break;
						}
					}
				});
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setInverseBackgroundForced(true);
		builder.setView(contentView);
		builder.setTitle(R.string.settings);
		builder.setNegativeButton(R.string.key_canncel_exit,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Logger.logInfo(TAG, "点击KEY" + which);
			}
		});
		// As with any AlertDialog button, the dialog closes after the click whether or not
		// applyNetConfig succeeds.
		builder.setPositiveButton(R.string.settings,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Logger.logInfo(TAG, "点击KEY" + which);
				// applyNetConfig runs only when NetTool.checkClickInterval accepts this click.
				if (NetTool.checkClickInterval(which)) {
					applyNetConfig();
				}
			}
		});
		dialog = builder.create();
		// Touches outside the dialog do not close it, so it is closed only through its buttons or
		// dismiss().
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 如果是PPPoE就显示用户名密码的登录框
	 */
	public void showPppoeView() {
		Logger.logDebug(TAG, "本次选取的是PPPoE");
		accountLabel.setVisibility(View.VISIBLE);
		passwordEdit.setVisibility(View.VISIBLE);
		accountEdit.setVisibility(View.VISIBLE);
		passwordLabel.setVisibility(View.VISIBLE);
		maskEdit.setVisibility(View.GONE);
		gatewayEdit.setVisibility(View.GONE);
		dnsEdit.setVisibility(View.GONE);
		gatewayLabel.setVisibility(View.GONE);
		dnsLabel.setVisibility(View.GONE);
		staticIpEdit.setVisibility(View.GONE);
		// Saved credentials refill the fields each time PPPoE is selected, with "test" used when
		// none has been stored.
		accountEdit.setText(Prefs.getPrefString(context,
				"Account", "test"));
		passwordEdit.setText(Prefs.getPrefString(context,
				"Password", "test"));
		// The label texts are restored here because showStaticIpView reuses these two labels for
		// other fields.
		accountLabel.setText(R.string.key_pppoe_accounts);
		passwordLabel.setText(R.string.key_pppoe_password);
	}

	/**
	 * 保存本次设定的的参数，以便可以自动载入
	 */
	public void saveSettings() {
		// Only the fields of the current method are stored; DHCP and WiFi (1 and 4) save just the
		// type and the thread counts.
		if (connectType == 2) {
			Prefs.putPrefString(context, "Account", accountEdit
					.getText().toString().trim());
			Prefs.putPrefString(context, "Password", passwordEdit
					.getText().toString().trim());
		} else if (connectType == 3) {
			Prefs.putPrefString(context, "staticIP",
					staticIpEdit.getText().toString().trim());
			Prefs.putPrefString(context, "Gateway", gatewayEdit
					.getText().toString().trim());
			Prefs.putPrefString(context, "Mask", maskEdit.getText()
					.toString().trim());
			Prefs.putPrefString(context, "DNS", dnsEdit.getText()
					.toString().trim());
		}
		Prefs.putPrefInt(context, "whichType", connectType);
		Prefs.putPrefInt(context, "threadnumber", threadNumber);
		Prefs.putPrefInt(context, "threadNumberUp", threadNumberUp);
	}

	/**
	 * 如果是静态IP就显示IP、子网掩码、网关和DNS的输入框
	 */
	public void showStaticIpView() {
		Logger.logDebug(TAG, "本次选取的是静态IP");
		// The account and password labels are reused: accountLabel captions the IP field and
		// passwordLabel captions the subnet mask.
		accountLabel.setVisibility(View.VISIBLE);
		passwordLabel.setVisibility(View.VISIBLE);
		gatewayLabel.setVisibility(View.VISIBLE);
		dnsLabel.setVisibility(View.VISIBLE);
		passwordEdit.setVisibility(View.GONE);
		accountEdit.setVisibility(View.GONE);
		maskEdit.setVisibility(View.VISIBLE);
		gatewayEdit.setVisibility(View.VISIBLE);
		dnsEdit.setVisibility(View.VISIBLE);
		staticIpEdit.setVisibility(View.VISIBLE);
		accountLabel.setText("IP：");
		passwordLabel.setText(R.string.key_subMask);
		// Each field shows its saved value, or a fixed default when nothing has been stored.
		staticIpEdit.setText(Prefs.getPrefString(context,
				"staticIP", "192.168.200.5"));
		gatewayEdit.setText(Prefs.getPrefString(context,
				"Gateway", "192.168.200.254"));
		maskEdit.setText(Prefs.getPrefString(context,
				"Mask", "255.255.255.0"));
		dnsEdit.setText(Prefs.getPrefString(context,
				"DNS", "114.114.114.114"));
		// For 358 the IP and gateway are replaced by fixed values regardless of what is saved; 375
		// reloads the same preferences as above, so its result is unchanged.
		switch(deviceType){
		case 358:// ADSL
			staticIpEdit.setText("192.168.2.221");
			gatewayEdit.setText("192.168.2.1");
			break;
		case 375:// MTU
			staticIpEdit.setText(Prefs.getPrefString(context,
					"staticIP", "192.168.200.5"));
			gatewayEdit.setText(Prefs.getPrefString(context,
					"Gateway", "192.168.200.254"));
			maskEdit.setText(Prefs.getPrefString(context,
					"Mask", "255.255.255.0"));
			dnsEdit.setText(Prefs.getPrefString(context,
					"DNS", "114.114.114.114"));
			break;
		}
	}

}
