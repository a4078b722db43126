package com.ralvivan.speedtest.pdaself;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.ralvivan.speedtest.util.Prefs;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.Handheld;
import standin.HandheldApplication;
import standin.HttpSpeedPeer;

/**
 * The device → region lookup that the start screen makes on a handheld without a region: the vendor's
 * device-info server (the HTTP stand-in) names the region and operator registered for the IMEI.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HandheldApplication.class, instrumentedPackages = "com.ralvivan.speedtest.pdaself")
public class PdaDeviceToolTest {

    private static final String[] ADDRESSES = {"http://update.vendor.example:8080"};
    private static HttpSpeedPeer peer;

    @BeforeClass
    public static void startPeer() throws Exception {
        peer = HttpSpeedPeers.start(ADDRESSES);
    }

    @AfterClass
    public static void stopPeer() {
        HttpSpeedPeers.stop(peer, ADDRESSES);
    }

    @Test
    public void theRegisteredRegionBecomesTheHandheldsRegion() throws Exception {
        peer.devices.put(Handheld.IMEI, new String[]{"天津", "联通"}); // registered for the booted handheld's own IMEI
        Application app = RuntimeEnvironment.getApplication();
        PdaDeviceTool.fetchDeviceInfo(app);
        assertEquals("1200001", Prefs.getPrefString(app, "region", ""));

        peer.devices.put(Handheld.IMEI, new String[]{"西藏", "电信"}); // no region of this version
        PdaDeviceTool.fetchDeviceInfo(app);
        assertEquals("999999", Prefs.getPrefString(app, "region", ""));
        assertEquals("111111", Prefs.getPrefString(app, "deviceMatchFlag", ""));
    }

    @Test
    public void noPppLinkGivesAnEmptyAddress() {
        assertEquals("", PdaDeviceTool.getPppIp());
    }
}
