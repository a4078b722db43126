package com.ralvivan.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.blankj.utilcode.util.Utils;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.Handheld;

@RunWith(RobolectricTestRunner.class)
public class GpioControlServiceTest {

    /** A handheld without the licensed module: the LAN is closed and Wi-Fi comes back after a test. */
    @Test
    public void swipingTheTaskAwayClosesTheLanAndGivesWifiBack() throws Exception {
        Handheld.boot("ST-4");
        // utilcodex's Utils keeps the first Application it was given: on a handheld the app's one, here a test's before
        Utils.init(RuntimeEnvironment.getApplication());
        SpeedTestConfig.deviceSpeedType = SpeedTestOpenApi.checkDeviceSpeedType();
        assertEquals(SpeedTestOpenApi.DeviceSpeedType.FE, SpeedTestConfig.deviceSpeedType);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        SpeedTestConfig.testRunning = true;

        Robolectric.buildService(GpioControlService.class).create().get().onTaskRemoved(new Intent());

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("senter.intent.action.CLOSE_LAN", sent.get(sent.size() - 1).getAction());
        assertFalse(SpeedTestConfig.testRunning);
        assertTrue(wifi.isWifiEnabled());
    }
}
