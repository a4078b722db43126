package com.ralvivan.speedtest.activities.SpeedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.ralvivan.speedtest.banana.SpeedTest.format.RegionControl;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;

import app.gather.GatherProxy;
import app.gather.GatherStub;
import app.speedtest.BananaSpeedTestManager;
import app.speedtest.SpeedModuleLinksTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;

import standin.Handheld;
import standin.SpeedModulePeer;
import standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class P2plusSpeedTestActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The next dialog with buttons that the screen shows, over previous (within some 40 s: a region may test for 20). */
    public static AlertDialog waitForDialog(AlertDialog previous) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest instanceof AlertDialog && !(latest instanceof ProgressDialog) && latest != previous && latest.isShowing()) {
                return (AlertDialog) latest;
            }
        }
        throw new AssertionError("no new dialog");
    }

    /** The handheld, the update server (nothing newer) and the phone's module server on a free port, which it returns. */
    public static int handheldWithModule(UpdateServer updates) throws IOException {
        Handheld.boot("ST-4");
        GatherStub.getInstance(new GatherStub.ReportListener() {
            @Override
            public void onReport(GatherProxy.Report report) {
            }
        });
        // a fresh app process is on SpeedProcess (an earlier test in this JVM may have left another)
        SuperModuleConst.currentProcess = SuperModuleConst.ProcessEnum.SpeedProcess;
        BananaSpeedTestManager.powerState = 0; // and its module unpowered
        System.setProperty("addr.http://update.example:8080", "http://127.0.0.1:" + updates.start(0));
        int port = SpeedModuleLinksTest.freePort();
        System.setProperty("addr.192.168.2.2:15566", String.valueOf(port)); // where the module dials
        Prefs.putPrefInt(RuntimeEnvironment.getApplication(), "testtime", 2);
        return port;
    }

    /**
     * The module dials the phone's server on port once the screen has powered it (after the update check): one that
     * announced itself earlier, while its screen was not yet told, would not be heard.
     */
    public static void dialOncePowered(SpeedModulePeer module, int port) throws InterruptedException {
        for (int i = 0; i < 1000 && BananaSpeedTestManager.powerState != BananaSpeedTestManager.POWER_ON; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        SpeedModuleLinksTest.dial(module, port);
    }

    /** Back twice and confirm: the module is powered off and the screen closes. */
    static void exitPowersTheModuleDown(Activity screen, AlertDialog shown) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1000); // the screen takes one click a second
        screen.onBackPressed();
        screen.onBackPressed();
        waitForDialog(shown).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 1000 && !screen.isFinishing(); i++) { // the module is given 8 s to power down
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(screen.isFinishing());
    }

    public static void forgetTheModule(UpdateServer updates) {
        SpeedTestOpenApi.setCallback(null); // the module's reports go to the next screen in this JVM, not this one
        SpeedTestOpenApi.destroySpeedManager();
        System.clearProperty("addr.http://update.example:8080");
        System.clearProperty("addr.192.168.2.2:15566");
        updates.stop();
    }

    /**
     * The screen checks for an app update first; with nothing newer it powers the module, opens the settings on the
     * module's report, runs a test to its result, and on a confirmed exit powers the module down and closes.
     */
    @Test
    public void updateCheckSettingsTestAndExit() throws Exception {
        UpdateServer updates = new UpdateServer(folder.getRoot());
        int port = handheldWithModule(updates);
        SpeedTestConfig.deviceSpeedType = SpeedTestOpenApi.DeviceSpeedType.GEQ; // a handheld with the speed module
        SpeedModulePeer module = new SpeedModulePeer();
        module.region = "999999"; // a factory module: the settings dialog keeps the stored test time
        ActivityController<P2plusSpeedTestActivity> screen = null;
        try {
            screen = Robolectric.buildActivity(P2plusSpeedTestActivity.class).setup();
            dialOncePowered(module, port);
            AlertDialog settings = waitForDialog(null);
            assertEquals(1, updates.asks.size());
            assertEquals("Giga327", updates.asks.get(0).get("software_marker"));
            assertNotNull("the module linked up", module.time);
            settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // the dialog's region lookup (RegionControl.loadRegionNo) picks the result handler on a licensed module
            RegionControl.initRegion(screen.get(), RegionControl.REGION_NO);
            // the net config is set, the test runs and its result shows
            AlertDialog result = waitForDialog(settings);
            assertTrue(shadowOf(result).getMessage().toString(), shadowOf(result).getMessage().toString().contains("Mbps"));
            result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            exitPowersTheModuleDown(screen.get(), result);
        } finally {
            if (screen != null) {
                screen.pause().stop().destroy();
            }
            forgetTheModule(updates);
        }
    }
}
