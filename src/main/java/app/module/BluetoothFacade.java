/*
 * Static pass-through from the module layer to BluetoothChannel, with no state of its own:
 * connect, close, enable request, socket monitoring and disable each map to one BluetoothChannel
 * call.
 */
package app.module;

import android.app.Activity;
import android.bluetooth.BluetoothSocket;

import app.bluetooth.BluetoothChannel;

import com.ralvivan.support.openapi.BlueToothOperApi;

public class BluetoothFacade {
	public static void disconnect() {
		BluetoothChannel.close();
	}

	/**
	 * The device argument is not used, so this closes the channel exactly as disconnect does.
	 */
	public static void disconnectDevice(String targetDeviceToConnect) {

		BluetoothChannel.close();
	}

	public static void connectDevice(String targetDeviceToConnect, BlueToothOperApi.BTStateCallback listener) {
		BluetoothChannel.connect(targetDeviceToConnect, listener);
	}

	public static boolean requestBluetooth(Activity act) throws Exception {
		return BluetoothChannel.requestEnableBluetooth(act);

	}

	public static boolean watchSocket(BluetoothSocket clientSocket, BlueToothOperApi.SocketStateSpy socketMonitor) {
		return BluetoothChannel.attachSocket(clientSocket, socketMonitor);
	}

	public static void disableBluetooth() {
		BluetoothChannel.disableBluetooth();
	}
}
