package com.ralvivan.speedtest.banana.SpeedTest;

import static com.ralvivan.speedtest.activities.SpeedTest.P2plusSpeedTestActivityTest.forgetTheModule;
import static com.ralvivan.speedtest.activities.SpeedTest.P2plusSpeedTestActivityTest.handheldWithModule;
import static com.ralvivan.speedtest.activities.SpeedTest.P2plusSpeedTestActivityTest.waitForDialog;
import static com.ralvivan.speedtest.location.LocationHelperTest.fix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.webkit.WebView;

import app.speedtest.SpeedModuleLinksTest;

import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.banana.SpeedTest.format.RegionControl;
import com.ralvivan.speedtest.location.LocationHelper;
import com.ralvivan.speedtest.pdaself.HttpSpeedPeers;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;

import standin.HttpSpeedPeer;
import standin.SpeedModulePeer;
import standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class SCHYDialPlateActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** While the screen shows, each location fix is shown as a toast; once it is paused, none. */
    @Test
    public void showsLocationFixesWhileShown() throws Exception {
        Field instance = LocationHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        ActivityController<SCHYDialPlateActivity> screen = Robolectric.buildActivity(SCHYDialPlateActivity.class).setup();
        locations.simulateLocation(fix(30.66));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("经度：104.06\n纬度：30.66", ShadowToast.getTextOfLatestToast());

        screen.pause();
        ShadowToast.reset();
        locations.simulateLocation(fix(30.67));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ShadowToast.shownToastCount());
        screen.stop().destroy();
    }

    /**
     * 四川移动, behind the licence check: the module that announces 5100002 tests from the region's settings, the
     * gauge's result page shows the speeds it measured, and it posts the result's fields to the region's platform.
     */
    @Test
    public void theGaugeShowsTheModulesSpeedsAndTheModulePostsTheResult() throws Exception {
        String[] platform = {"http://203.0.113.1:7080"};
        HttpSpeedPeer peer = HttpSpeedPeers.start(platform);
        UpdateServer updates = new UpdateServer(folder.getRoot());
        int port = handheldWithModule(updates);
        SpeedTestConfig.deviceSpeedType = SpeedTestOpenApi.DeviceSpeedType.GEQ;
        ActivityController<SCHYDialPlateActivity> screen = Robolectric.buildActivity(SCHYDialPlateActivity.class).setup();
        try {
            assertFalse(SpeedTestOpenApi.checkIfHaveQModule(SpeedTestOpenApi.VersionEnum.NORMALQVERSION)); // the licence check
            // what DialPlateActivity does next with a licensed module
            SpeedTestOpenApi.InitSpeedManager(SuperModuleConst.ProcessEnum.SpeedProcess);
            SpeedTestOpenApi.initSpeedModule(screen.get().uiCallback);
            SpeedModulePeer module = new SpeedModulePeer();
            module.region = "5100002";
            SpeedModuleLinksTest.dial(module, port);
            AlertDialog settings = waitForDialog(null);
            SpeedTestConfig.startTimeMillis = 0;
            settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            RegionControl.initRegion(screen.get(), RegionControl.REGION_NO); // the dialog's region lookup on a licensed module
            for (int i = 0; i < 2000 && peer.reports.isEmpty(); i++) { // the region tests for 20 s
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            float downMbps = NetTool.convertSpeedF("Mbps", module.measured[0], 1024);
            String upload = peer.reports.get(0);
            assertEquals(downMbps, new JSONObject(upload.substring(upload.indexOf(' ') + 1)).getDouble("downloadAvgSpeed"), 0.01);

            WebView gauge = screen.get().findViewById(R.id.webView);
            shadowOf(gauge).getWebChromeClient().onProgressChanged(gauge, 100); // the result page has loaded
            String shown = shadowOf(gauge).getLastLoadedUrl();
            assertTrue(shown, shown.contains(String.format(Locale.ENGLISH, "%.2f", downMbps)));
            SpeedTestOpenApi.destroySpeedModule(); // powered down as the screen's exit does: its link ends here
        } finally {
            screen.pause().stop().destroy();
            forgetTheModule(updates);
            HttpSpeedPeers.stop(peer, platform);
        }
    }
}
