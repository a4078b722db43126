package com.ralvivan.speedtest.activities.SpeedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;

import standin.Handheld;
import standin.SpeedModulePeer;
import standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class P2plusSpeedTestActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The next dialog with buttons that the screen shows, over previous. */
    static AlertDialog waitForDialog(AlertDialog previous) throws InterruptedException {
        for (int i = 0; i < 750; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest instanceof AlertDialog && !(latest instanceof ProgressDialog) && latest != previous && latest.isShowing()) {
                return (AlertDialog) latest;
            }
        }
        throw new AssertionError("no new dialog");
    }

    /**
     * The screen checks for an app update first; with nothing newer it powers the module, opens the settings on the
     * module's report, runs a test to its result, and on a confirmed exit powers the module down and closes.
     */
    @Test
    public void updateCheckSettingsTestAndExit() throws Exception {
        Handheld.boot("ST-4");
        GatherStub.getInstance(new GatherStub.ReportListener() {
            @Override
            public void onReport(GatherProxy.Report report) {
            }
        });
        // a fresh app process is on SpeedProcess (an earlier test in this JVM may have left another)
        SuperModuleConst.currentProcess = SuperModuleConst.ProcessEnum.SpeedProcess;
        SpeedTestConfig.deviceSpeedType = SpeedTestOpenApi.DeviceSpeedType.GEQ; // a handheld with the speed module
        UpdateServer updates = new UpdateServer(folder.getRoot());
        System.setProperty("addr.http://update.example:8080", "http://127.0.0.1:" + updates.start(0));
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("addr.192.168.2.2:15566", String.valueOf(port)); // the phone's server, where the module dials
        SpeedModulePeer module = new SpeedModulePeer();
        module.region = "999999"; // a factory module: the settings dialog keeps the stored test time
        ActivityController<P2plusSpeedTestActivity> screen = null;
        try {
            Prefs.putPrefInt(RuntimeEnvironment.getApplication(), "testtime", 2);
            screen = Robolectric.buildActivity(P2plusSpeedTestActivity.class).setup();
            // after the update check the screen powers the module, which then boots and dials the phone
            for (int i = 0; i < 300 && ShadowLog.getLogsForTag(P2plusSpeedTestActivity.TAG).isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            Thread dial = new Thread(() -> {
                try {
                    module.connect("127.0.0.1", port);
                } catch (IOException closed) {
                    // the phone has closed the link
                }
            });
            dial.setDaemon(true);
            dial.start();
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
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1000); // the screen takes one click a second

            // back twice and confirm: the module is powered off and the screen closes
            screen.get().onBackPressed();
            screen.get().onBackPressed();
            waitForDialog(result).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 1000 && !screen.get().isFinishing(); i++) { // the module is given 8 s to power down
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertTrue(screen.get().isFinishing());
        } finally {
            if (screen != null) {
                screen.pause().stop().destroy();
            }
            SpeedTestOpenApi.setCallback(null); // the module's reports go to the next screen in this JVM, not this one
            SpeedTestOpenApi.destroySpeedManager();
            System.clearProperty("addr.http://update.example:8080");
            System.clearProperty("addr.192.168.2.2:15566");
            updates.stop();
        }
    }
}
