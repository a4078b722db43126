package com.ralvivan.speedtest.activities.SpeedTest;

import static com.ralvivan.speedtest.activities.SpeedTest.P2plusSpeedTestActivityTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.ralvivan.speedtest.util.Prefs;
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
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;

import standin.Handheld;
import standin.SpeedModulePeer;
import standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class RouteSpeedTestActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * After the update check the screen powers the module; the module's report ends the init and opens the settings,
     * whose one-click test runs to its result; a confirmed exit powers the module down and closes the screen. (The
     * screen is not destroyed here: its onDestroy ends the process.)
     */
    @Test
    public void initSettingsTestAndExit() throws Exception {
        Handheld.boot("ST-4");
        GatherStub.getInstance(new GatherStub.ReportListener() {
            @Override
            public void onReport(GatherProxy.Report report) {
            }
        });
        // a fresh app process is on SpeedProcess (an earlier test in this JVM may have left another)
        SuperModuleConst.currentProcess = SuperModuleConst.ProcessEnum.SpeedProcess;
        UpdateServer updates = new UpdateServer(folder.getRoot());
        System.setProperty("addr.http://update.example:8080", "http://127.0.0.1:" + updates.start(0));
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("addr.192.168.2.2:15566", String.valueOf(port)); // the phone's server, where the module dials
        SpeedModulePeer module = new SpeedModulePeer();
        try {
            Prefs.putPrefInt(RuntimeEnvironment.getApplication(), "testtime", 2);
            RouteSpeedTestActivity screen = Robolectric.buildActivity(RouteSpeedTestActivity.class).setup().get();
            // after the update check the screen powers the module, which then boots and dials the phone
            for (int i = 0; i < 300 && ShadowLog.getLogsForTag(RouteSpeedTestActivity.TAG).isEmpty(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertEquals(1, updates.asks.size());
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
            assertEquals("510000", Prefs.getPrefString(screen, "region", ""));
            settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AlertDialog result = waitForDialog(settings);
            assertEquals("0xC2", module.netConfig.get("networkMode").getAsString()); // DHCP, as stored
            assertTrue(shadowOf(result).getMessage().toString(), shadowOf(result).getMessage().toString().contains("Mbps"));
            result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1000); // the screen takes one click a second

            // back twice and confirm: the module is powered off and the screen closes
            screen.onBackPressed();
            screen.onBackPressed();
            waitForDialog(result).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 1000 && !screen.isFinishing(); i++) { // the module is given 8 s to power down
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertTrue(screen.isFinishing());
        } finally {
            SpeedTestOpenApi.setCallback(null); // the module's reports go to the next screen in this JVM, not this one
            SpeedTestOpenApi.destroySpeedManager();
            System.clearProperty("addr.http://update.example:8080");
            System.clearProperty("addr.192.168.2.2:15566");
            updates.stop();
        }
    }
}
