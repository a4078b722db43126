package com.ralvivan.speedtest.activities.BlueTooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.ralvivan.speedtest.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceScanActivityTest {

    /** The scan lists the boxes found; picking one keeps its address for the box screens. */
    @Test
    public void picksAFoundBox() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        DeviceScanActivity scan = Robolectric.buildActivity(DeviceScanActivity.class).setup().get();
        assertTrue(adapter.isDiscovering());

        BluetoothDevice box = adapter.getRemoteDevice("00:11:22:AA:BB:CD");
        scan.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, box));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, scan.getListView().getCount());

        shadowOf(scan.getListView()).performItemClick(0);
        assertEquals("00:11:22:AA:BB:CD", Prefs.getPrefString(scan, "deviceaddress", ""));
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertTrue(scan.isFinishing());
    }
}
