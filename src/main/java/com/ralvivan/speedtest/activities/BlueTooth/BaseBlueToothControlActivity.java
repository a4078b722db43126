/*
 * Forwards GATT state changes reported through BlueToothOperApi to the Handler that a subclass
 * registers with setHandler, as empty messages. It also keeps the static channelReady flag in step
 * with those changes. Both the handler and the flag are static, so every subclass instance shares
 * them. The screen whose handler was registered last receives all callbacks;
 * FunctionSelectActivity registers its handler in onResume.
 */
package com.ralvivan.speedtest.activities.BlueTooth;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.ralvivan.speedtest.banana.AppRootActivity;
import com.ralvivan.support.openapi.BlueToothOperApi;

public class BaseBlueToothControlActivity extends AppRootActivity {
	public static String LOG_TAG = "BaseActivity";
	/**
	 * While this is null, each callback below does nothing, so neither a message nor a
	 * channelReady update happens.
	 */
	public static Handler gattHandler = null;
	public static final int MSG_TIMEOUT = 161;
	public static final int MSG_RESERVED_162 = 162;
	public static final int MSG_RESERVED_163 = 163;
	public static final int MSG_GATT_CONNECTED = 225;
	public static final int MSG_GATT_DISCONNECTED = 226;
	public static final int MSG_GATT_SERVICES_READY = 227;
	public static final int MSG_RESERVED_228 = 228;
	public static final int MSG_GATT_CONNECT_FAILED = 229;
	/**
	 * Set true only on services discovered and false on disconnect or connect failure; callers use
	 * it to decide whether device functions may run.
	 */
	public static boolean channelReady = false;
	protected void setHandler(Handler actHandler) {
		gattHandler = actHandler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Subclasses pass this to BlueToothOperApi.connectBlueTooth.
	 */
	protected BlueToothOperApi.GattStateChangeCallback gattCallback = new BlueToothOperApi.GattStateChangeCallback() {

		@Override
		public void onGattConnected() {
			if (gattHandler != null) {
				Log.e(LOG_TAG, "GattStateChangeCallback界面连");
				gattHandler.sendEmptyMessage(MSG_GATT_CONNECTED);
			}
		}

		@Override
		public void onGattDisconnected() {
			if (gattHandler != null) {
				Log.e(LOG_TAG, "GattStateChangeCallback界面断");
				gattHandler.sendEmptyMessage(MSG_GATT_DISCONNECTED);
				channelReady = false;
			}
		}

		@Override
		public void onGattServicesDiscovered() {
			if (gattHandler != null) {
				Log.e(LOG_TAG, "GattStateChangeCallback界面可用了");
				gattHandler.sendEmptyMessage(MSG_GATT_SERVICES_READY);
				channelReady = true;
			}
		}

		@Override
		public void onGattServicesConnectFail() {
			if (gattHandler != null) {
				Log.e(LOG_TAG, "GattStateChangeCallback连接失败了");
				gattHandler.sendEmptyMessage(MSG_GATT_CONNECT_FAILED);
				channelReady = false;
			}
		}

	};

}
