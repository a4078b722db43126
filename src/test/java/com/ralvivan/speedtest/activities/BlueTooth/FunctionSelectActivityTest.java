package com.ralvivan.speedtest.activities.BlueTooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.TextView;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.activities.SpeedTest.SpeedBoxActivity;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.support.openapi.BlueToothOperApi;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import app.bluetooth.BluetoothChannel;
import app.speedtest.SpeedModuleLinksTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;



@RunWith(RobolectricTestRunner.class)
public class FunctionSelectActivityTest {
    private static final String MAC = "00:11:22:AA:BB:CD";

    /**
     * Leaves no link behind for the next test (the screen's exit dialog would drop it), nor the speed manager that
     * the screen made for the box's speed test (that screen's exit drops it).
     */
    @After
    public void unlink() {
        BluetoothChannel.resetReadState();
        BlueToothOperApi.disConnectBlue(MAC);
        SpeedTestOpenApi.destroySpeedManager();
        System.clearProperty("addr.192.168.2.2:15566");
    }

    /** The box picked before is linked at once; with the link up, the speed test opens. */
    @Test
    public void linksTheBoxThenOpensTheSpeedTest() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice(MAC)));
        Prefs.putPrefString(RuntimeEnvironment.getApplication(), "deviceaddress", MAC);
        // where the manager that the screen makes listens for the module
        System.setProperty("addr.192.168.2.2:15566", String.valueOf(SpeedModuleLinksTest.freePort()));

        ActivityController<FunctionSelectActivity> screen = Robolectric.buildActivity(FunctionSelectActivity.class).setup();
        FunctionSelectActivity select = screen.get();
        TextView state = select.findViewById(R.id.textView_scan_state);
        String linked = MAC + "\r\n" + select.getString(R.string.key_blue_discovery_channel);
        // the link may come up before the screen listens (onResume): a tap on the state links again
        Thread.sleep(500);
        state.performClick();
        for (int i = 0; i < 50 && !linked.contentEquals(state.getText()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(linked, state.getText().toString());

        select.findViewById(R.id.button_speettest).performClick();
        assertEquals(SpeedBoxActivity.class.getName(),
                shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        screen.pause().stop().destroy();
    }
}
