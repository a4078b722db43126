package com.ralvivan.speedtest.pdaself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.banana.SpeedTest.a.AlertDialogUtil;
import com.ralvivan.speedtest.banana.SpeedTest.format.RegionControl;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.support.openapi.StNetMnger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.HandheldApplication;
import standin.HttpSpeedPeer;

/**
 * The PDA speed test on its screen (a GE handheld in the factory region 999999): the settings dialog opens,
 * its static address is set on the card, the test downloads and uploads against the HTTP speed stand-in with
 * running and final results on the steps, a second run is stopped, and the exit closes the card and the screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HandheldApplication.class, instrumentedPackages = "com.ralvivan.speedtest.pdaself")
public class BlueBallPdaActivityTest {

    private static HttpSpeedPeer peer;

    @BeforeClass
    public static void startPeer() throws Exception {
        peer = HttpSpeedPeers.start();
    }

    @AfterClass
    public static void stopPeer() {
        HttpSpeedPeers.stop(peer);
    }

    /** Lets the main looper run, the screen's clock (its package is instrumented) five times as fast as the real one. */
    private static void waitFor(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
        for (int tick = 0; tick < seconds * 10; tick++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + what);
    }

    private static String text(BlueBallPdaActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsNetworkTestStopAndExit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Prefs.putPrefString(app, "UrlKey", peer.origin() + "/download");
        Prefs.putPrefString(app, "upUrlKey", peer.origin() + "/upload");
        Prefs.putPrefInt(app, "testtime", 15);
        Prefs.putPrefInt(app, "threadnumber", 2);
        Prefs.putPrefInt(app, "threadNumberUp", 2);
        Prefs.putPrefInt(app, "whichType", 3); // static address
        RegionControl.loadRegionNo(app, "999999"); // as the start screen does
        BlueBallPdaActivity screen = Robolectric.buildActivity(BlueBallPdaActivity.class).setup().get();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("running result", 20, () -> app.getString(R.string.key_current_speet).equals(
                text(screen, R.id.textViewPrompt)));
        assertEquals("192.168.200.5", StNetMnger.getNCardProp().getIP());
        assertTrue(Float.parseFloat(text(screen, R.id.textViewSpeed)) >= 0);
        waitFor("final result", 30, () -> screen.findViewById(R.id.step4).getVisibility() == View.VISIBLE
                && app.getString(R.string.key_testover).equals(text(screen, R.id.textView4)));
        assertTrue(text(screen, R.id.textViewXX), text(screen, R.id.textViewXX).contains("Mbps"));
        assertTrue(text(screen, R.id.textViewSX), text(screen, R.id.textViewSX).contains("Mbps"));

        Thread.sleep(1000); // the buttons take no second click within 800 ms
        screen.findViewById(R.id.startTestButton).performClick();
        waitFor("second run", 20, () -> app.getString(R.string.key_current_speet).equals(
                text(screen, R.id.textViewPrompt)));
        screen.findViewById(R.id.stopTestButton).performClick();
        waitFor("stop", 10, () -> app.getString(R.string.key_speedtest_initiative_stop).equals(
                text(screen, R.id.textView2)));
        assertTrue(screen.findViewById(R.id.startTestButton).isEnabled());

        screen.onBackPressed();
        screen.onBackPressed();
        AlertDialogUtil.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("exit", 20, screen::isFinishing);
        assertFalse(StNetMnger.getNCardState());
    }
}
