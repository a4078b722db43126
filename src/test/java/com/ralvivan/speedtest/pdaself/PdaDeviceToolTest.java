package com.ralvivan.speedtest.pdaself;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemProperties;

import com.ralvivan.speedtest.util.Prefs;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.HandheldApplication;
import standin.HttpSpeedPeer;

/**
 * The device → region lookup that the start screen makes on a handheld without a region: the vendor's
 * device-info server (the HTTP stand-in) names the region and operator registered for the IMEI.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HandheldApplication.class, instrumentedPackages = "com.ralvivan.speedtest.pdaself")
public class PdaDeviceToolTest {

    @BeforeClass
    public static void ownHandheldRoot() {
        System.clearProperty("device.root"); // a handheld root of this sandbox's own, not one another sandbox serves
    }

    @AfterClass
    public static void leaveTheMachinesPaths() {
        System.clearProperty("device.root");
    }

    @Test
    public void theRegisteredRegionBecomesTheHandheldsRegion() throws Exception {
        HttpSpeedPeer peer = new HttpSpeedPeer().start(0);
        try {
            System.setProperty("addr.http://update.vendor.example:8080", peer.origin());
            SystemProperties.set("gsm.phone.imei1", "860000000000001");
            peer.devices.put("860000000000001", new String[]{"天津", "联通"});
            Application app = RuntimeEnvironment.getApplication();
            PdaDeviceTool.fetchDeviceInfo(app);
            assertEquals("1200001", Prefs.getPrefString(app, "region", ""));

            peer.devices.put("860000000000001", new String[]{"西藏", "电信"}); // no region of this version
            PdaDeviceTool.fetchDeviceInfo(app);
            assertEquals("999999", Prefs.getPrefString(app, "region", ""));
            assertEquals("111111", Prefs.getPrefString(app, "deviceMatchFlag", ""));
        } finally {
            peer.stop();
        }
    }
}
