/*
 * Main Bluetooth screen. It takes the device address stored by DeviceScanActivity and opens that
 * screen first when none is stored. Otherwise it either lets BlueToothOperApi turn Bluetooth on or
 * connects at once, using the inherited gattCallback. GATT state arrives as messages on
 * messageHandler, which is registered with the base class in onResume, and is shown in stateText
 * in colour. The speed-test button opens SpeedBoxActivity only while channelReady is true. The
 * match button disconnects and rescans, and tapping the status retries the connection. Pressing
 * Back twice within 1.5 s asks before exiting, and onDestroy turns Bluetooth off.
 */
package com.ralvivan.speedtest.activities.BlueTooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.banana.LoadingDialog;
import com.ralvivan.speedtest.activities.SpeedTest.SpeedBoxActivity;
import com.ralvivan.support.openapi.BlueToothOperApi;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import java.io.IOException;

public class FunctionSelectActivity extends BaseBlueToothControlActivity {
	public Context context;
	public static String logTag ="FunctionSelectActivity";
	public Activity activity;
	/**
	 * Matches the literal 0 passed to startActivityForResult when the scan screen is opened.
	 */
	private final static int REQUEST_SCAN_DEVICE = 0;
	private final static int REQUEST_ENABLE_BLUETOOTH = 2;	
	private final static int REQUEST_SPEED_TEST = 3;
	private long lastBackPressTime = 0;

	public TextView stateText;
	public Button speedTestButton;
	public Button matchButton;

	public String deviceAddress = null;
	@SuppressWarnings("unused")
	private int pendingMode = 1;
	
	
	public boolean pendingEnable = false;
	private LoadingDialog progressDialog;
	
	public static Handler messageHandler = null;
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED (0) closes this screen, since no connection is possible; RESULT_OK (-1)
		// connects now that Bluetooth is on.
		if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
			switch (resultCode) {
			case 0:
				Log.v(logTag, "用户不允许打开蓝牙");
				FunctionSelectActivity.this.finish();
				break;
			case -1:
				Log.v(logTag, "用户允许打开蓝牙");
				BlueToothOperApi.connectBlueTooth(deviceAddress, gattCallback);
				break;
			}
		} else if (requestCode == REQUEST_SCAN_DEVICE) {
			// The result code is not checked; a non-empty stored address is the only sign that a
			// device was picked.
			deviceAddress = Prefs.getPrefString(context,"deviceaddress", "");
			if (deviceAddress.equals("")) {
				this.finish();
			} else {
				try {
					// Connects directly only when turnOnBluetooth returns false; when it returns
					// true, connecting is left to the REQUEST_ENABLE_BLUETOOTH branch above.
					if (!BlueToothOperApi.turnOnBluetooth(activity)) {
						BlueToothOperApi.connectBlueTooth(deviceAddress,gattCallback);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (requestCode == REQUEST_SPEED_TEST) {
			switch (resultCode) {
			case 0:
				// Shows the lost-connection status again if the channel dropped while the
				// speed-test screen was in front.
				if(!channelReady){
					messageHandler.sendEmptyMessage(MSG_GATT_DISCONNECTED);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Example: a first press at time t shows the toast and records t; a press at t+1000 ms
		// opens the exit dialog, while one at t+2000 ms only shows the toast again and resets the
		// timer.
		if (System.currentTimeMillis() - lastBackPressTime > 1500) {
			Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			showExitDialog();
		}

	}
	



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_functionselect);
		context = this;
		activity =this;
		deviceAddress = Prefs.getPrefString(context, "deviceaddress", "");
		// dismissProgressDialog binds stateText and the buttons, so it must run after
		// setContentView and before any message on the handler touches stateText.
		dismissProgressDialog();
		// Messages only arrive here after onResume passes this handler to setHandler; gattCallback
		// ignores events before that.
		messageHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_GATT_DISCONNECTED:
					Log.e(logTag, "失去连接");
					stateText.setTextColor(context.getResources().getColor(
							R.color.red));
					 stateText.setText(deviceAddress
							 + " "+getString(R.string.key_blue_lost_connect)+"\r\n"+getString(R.string.key_blue_reConnect));
					break;
				case MSG_GATT_CONNECTED:
					stateText.setTextColor(context.getResources().getColor(
							R.color.blue));
					stateText.setText(deviceAddress
							+ "\r\n"+getString(R.string.key_blue_conncting));
					break;
				case MSG_GATT_SERVICES_READY:
					Log.e(logTag, "通道建立");
					stateText.setTextColor(context.getResources().getColor(
							R.color.seagreen));
					stateText.setText(deviceAddress
							+ "\r\n"+getString(R.string.key_blue_discovery_channel));
					break;
				case MSG_GATT_CONNECT_FAILED:
					Log.e(logTag, "本次连接失败");
					stateText.setTextColor(context.getResources().getColor(
							R.color.red));
					 stateText.setText(deviceAddress
							 + " "+getString(R.string.key_blue_connect_false)
							 +"\r\n"+getString(R.string.key_blue_reConnect));
					break;
				case MSG_TIMEOUT:
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					Toast.makeText(activity,
							getString(R.string.key_timeout),
							Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		};
		
		try {
			// A failure here is only printed, and the screen carries on.
			SpeedTestOpenApi.InitSpeedManager();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e(logTag, "进入功能选择界面");
		if (deviceAddress.equals("")) {
			Intent intent = new Intent();
			intent.setClass(this, DeviceScanActivity.class);
			// This flag value makes DeviceScanActivity ask for Bluetooth to be turned on before it
			// scans.
			intent.setFlags(30583);
			startActivityForResult(intent, 0);
			
		} else {
			try {
				if (!BlueToothOperApi.turnOnBluetooth(activity)) {
					BlueToothOperApi.connectBlueTooth(deviceAddress, gattCallback);
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(context, getString(R.string.key_blue_cannot_use), Toast.LENGTH_LONG).show();
				this.finish();
			} 
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;

	}
	@Override
	protected void onDestroy() {
		Log.e(logTag, "关掉蓝牙");
		// Turning Bluetooth off before super.onDestroy ends the link whenever this screen goes
		// away.
		BlueToothOperApi.turnOffBluetooth();
		super.onDestroy();
	}




	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case 1:
			FunctionSelectActivity.this.finish();
			break;
		case R.id.action_about:
			createProgressDialog();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	
	@Override
	protected void onResume() {
		super.onResume();
		// Registering on each resume makes this screen the message target again after a child
		// screen returns.
		setHandler(messageHandler);
	}
	
	// 显示“关于”对话框：区域号、测速软件版本、测速模块MAC
	public void createProgressDialog() {
		View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_set_meu, null);
		TextView regionNo=(TextView)contentView.findViewById(R.id.textView_regionNo);
		TextView speetTestver=(TextView)contentView.findViewById(R.id.textView_speettestVer);
		TextView speedmoudleMacID=(TextView)contentView.findViewById(R.id.id_SpeedMoudleMac);
		regionNo.setText(Prefs.getPrefString(context, "region", ""));
		speetTestver.setText(Prefs.getPrefString(context, "speetSoftVer", ""));
		// The MAC defaults to "-" rather than an empty string, so an unknown module still shows a
		// visible value.
		speedmoudleMacID.setText(Prefs.getPrefString(context, "speedmoduleMac", "-"));
		
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setTitle(R.string.action_about)
		.setView(contentView)
		.setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	// 初始化界面控件及其点击事件
	public void dismissProgressDialog() {

		stateText = (TextView) findViewById(R.id.textView_scan_state);
		speedTestButton = (Button) findViewById(R.id.button_speettest);
		matchButton = (Button) findViewById(R.id.button_match);
		
		speedTestButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Speed tests need the GATT services found; channelReady is set only by the base
				// callback.
				if(!channelReady){
					Toast.makeText(context, getString(R.string.key_blue_channel_not_create_functCanntUse), Toast.LENGTH_LONG).show();
				}
				else{
					Intent intent = new Intent();
					intent.setClass(context, SpeedBoxActivity.class);
					startActivityForResult(intent, REQUEST_SPEED_TEST);
				}
			}
		});

		matchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if ((deviceAddress == ""))
						deviceAddress = Prefs.getPrefString(context, "deviceaddress", "");
				// The old link is dropped before choosing a new device; the choice comes back
				// through the REQUEST_SCAN_DEVICE branch. No 30583 flag is set, so the scan screen
				// does not try to turn Bluetooth on.
				BlueToothOperApi.disConnectBlue(deviceAddress);
				Intent intent = new Intent();
				intent.setClass(context, DeviceScanActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		
		// Tapping the status text retries with the same turn-on-or-connect steps as onCreate.
		stateText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					if (!BlueToothOperApi.turnOnBluetooth(activity)) {
						BlueToothOperApi.connectBlueTooth(deviceAddress,
								gattCallback);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, getString(R.string.key_blue_cannot_use), Toast.LENGTH_LONG).show();	
					FunctionSelectActivity.this.finish();
				}
			}
		});
	}


	protected void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(FunctionSelectActivity.this,
				3);
		builder.setMessage(R.string.key_areyousure_exit);
		builder.setTitle(R.string.idPrompt);
		builder.setNegativeButton(R.string.idCancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Disconnects before finishing; onDestroy then turns Bluetooth off.
				BlueToothOperApi.disConnectBlue(deviceAddress);
				dialog.dismiss();
				FunctionSelectActivity.this.finish();
			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}
}
