/*
 * Lets the user pick a Bluetooth device found by classic discovery and returns it to the caller.
 * The chosen address is stored in preferences under "deviceaddress", and the screen finishes with
 * RESULT_OK. onCreate registers one receiver for the found, started and finished broadcasts.
 * onResume builds an empty list adapter and starts discovery. The receiver fills the adapter and
 * switches the scan button text, which startScan reads to tell whether discovery is running. When
 * launched with flags 30583, the screen first asks BlueToothOperApi to turn Bluetooth on.
 */
package com.ralvivan.speedtest.activities.BlueTooth;

import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.R;
import com.ralvivan.support.openapi.BlueToothOperApi;

import java.util.ArrayList;

public class DeviceScanActivity extends ListActivity{

	private BluetoothAdapter bluetoothAdapter;
	private DeviceListAdapter deviceAdapter;
	private Button scanButton;
	private Activity activity;
	private Context context;
	private String selectedAddress;private String logTag = "DeviceScanActivity";
	public int scanState = 0;
	
	// 设备条目单元视图缓存对象的定义
	static class DeviceViewHolder {
		TextView nameView;
		TextView addressView;
	}

	// 开始扫描蓝牙设备，正在扫描时不重复开启
	private void startScan(){
		// The button text doubles as scan state: the receiver sets "Scaning" on
		// ACTION_DISCOVERY_STARTED and "Scan" on ACTION_DISCOVERY_FINISHED, so clicks during
		// discovery are ignored.
		if(scanButton.getText().equals("Scaning"))
			return;
		// Emptying the list first means a new scan shows only devices reported during that scan.
		deviceAdapter.clear();
		deviceAdapter.notifyDataSetChanged();
		bluetoothAdapter.startDiscovery();
	}

	// 连接打开蓝牙后的返回结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Result codes follow Activity: 0 is RESULT_CANCELED and -1 is RESULT_OK.
		if (requestCode == 2) {
			switch (resultCode) {
			case 0:
				Log.v(logTag, "用户不允许打开蓝牙");
				// Returning 0 tells the caller no device was picked; FunctionSelectActivity then
				// finds no stored address and closes too.
				setResult(0, new Intent());
				activity.finish();
				break;
			case -1:
				Log.v(logTag, "用户允许打开蓝牙");
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new Handler();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_scan);
		activity = this;
		context = this;
		// Default result, so leaving with Back returns 0 unless a device was picked.
		setResult(0);
		// Exact match on the flag value FunctionSelectActivity sets when no device address is
		// stored yet.
		if (this.getIntent().getFlags() == 30583) {
			try {
				BlueToothOperApi.turnOnBluetooth(activity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		scanButton = (Button) findViewById(R.id.buttonscan);
		scanButton.setText("Scan");
		scanButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startScan();
			}
		});
		// 注册发现设备、扫描开始和扫描结束的广播
		IntentFilter intent = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		this.registerReceiver(discoveryReceiver, intent);
		intent = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(discoveryReceiver, intent);
		intent = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		this.registerReceiver(discoveryReceiver, intent);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.out.println("进入ondestory");
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}
		
		this.unregisterReceiver(discoveryReceiver);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// 点击蓝牙设备条目：保存设备地址并返回
		BluetoothDevice device = deviceAdapter.getDevice(position);
		if (device == null)
			return;
		selectedAddress = device.getAddress();
		if ((selectedAddress == null) || (selectedAddress == "")) {
			Toast.makeText(this, getString(R.string.key_getbluetoothMacErr),
					Toast.LENGTH_SHORT).show();
		} else {
			// FunctionSelectActivity reads this key when the scan result comes back, since it
			// ignores the result code itself.
			Prefs.putPrefString(context, "deviceaddress", selectedAddress);
			// Discovery is stopped before leaving so it does not keep running after the screen
			// closes.
			if (bluetoothAdapter.isDiscovering()) {
				bluetoothAdapter.cancelDiscovery();
			}
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 初始化设备列表
		deviceAdapter = new DeviceListAdapter();
		setListAdapter(deviceAdapter);
		scanButton.setText("Scan");
		// 开始扫描
		startScan();
	}

	/**
	 * The three lists are parallel: index i in devices, rssiValues and scanRecords always
	 * describes the same device, because add and clear touch all three.
	 */
	private class DeviceListAdapter extends BaseAdapter {
		private ArrayList<BluetoothDevice> devices;
		private ArrayList<Integer> rssiValues;
		private ArrayList<byte[]> scanRecords;
		private LayoutInflater inflater;

		public DeviceListAdapter() {
			super();
			devices = new ArrayList<BluetoothDevice>();
			rssiValues = new ArrayList<Integer>();
			scanRecords = new ArrayList<byte[]>();
			inflater = DeviceScanActivity.this.getLayoutInflater();
		}

		public BluetoothDevice getDevice(int position) {
			return devices.get(position);
		}

		public void clear() {
			devices.clear();
			rssiValues.clear();
			scanRecords.clear();
		}

		public void addDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// BluetoothDevice equality is by address, so a device reported twice keeps the RSSI
			// and record from its first report; a later, stronger reading does not replace it.
			if (!devices.contains(device)) {
				devices.add(device);
				rssiValues.add(rssi);
				scanRecords.add(scanRecord);
			}
		}

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DeviceViewHolder viewHolder;
			// New row views get a holder stored as their tag, and recycled views reuse it, so
			// findViewById runs once per row view.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_device, null);
				viewHolder = new DeviceViewHolder();
				viewHolder.addressView = (TextView) convertView.findViewById(R.id.device_address);
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.device_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (DeviceViewHolder) convertView.getTag();
			}
			viewHolder.nameView.setTextColor(Color.BLUE);
			BluetoothDevice device = devices.get(position);
			final String deviceName = device.getName();
			if (deviceName != null && deviceName.length() > 0)
				viewHolder.nameView.setText(deviceName);
			else
				viewHolder.nameView.setText(R.string.key_unknowName);
			// The row shows the address followed by two spaces and the RSSI, e.g. "RSSI:-1" when
			// the broadcast carried no RSSI.
			viewHolder.addressView.setText(device.getAddress()+"  RSSI:" +String.valueOf(rssiValues.get(position)));
			return convertView;
		}
	}

	private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// -1 stands in when EXTRA_RSSI is absent; the short is widened to int when stored.
				short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) -1);
				// Discovery broadcasts carry no advertising record, so an empty array keeps the
				// parallel lists the same length.
				deviceAdapter.addDevice(device, rssi, new byte[0]);
				deviceAdapter.notifyDataSetChanged();
			}
			// Separate from the ACTION_FOUND check, but the actions differ, so at most one branch
			// acts per broadcast.
			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				Log.e(logTag, "本次扫描完毕");
				scanButton.setText("Scan");
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				Log.e(logTag, "新扫描开启");
				scanButton.setText("Scaning");
			}
		}
	};
}
