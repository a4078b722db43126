package com.ralvivan.speedtest.activities.SpeedTest;

import static com.ralvivan.speedtest.activities.SpeedTest.P2plusSpeedTestActivityTest.dialOncePowered;
import static com.ralvivan.speedtest.activities.SpeedTest.P2plusSpeedTestActivityTest.exitPowersTheModuleDown;
import static com.ralvivan.speedtest.activities.SpeedTest.P2plusSpeedTestActivityTest.forgetTheModule;
import static com.ralvivan.speedtest.activities.SpeedTest.P2plusSpeedTestActivityTest.handheldWithModule;
import static com.ralvivan.speedtest.activities.SpeedTest.P2plusSpeedTestActivityTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.util.Prefs;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.SpeedModulePeer;
import standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class RouteSpeedTestActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpdateServer updates;
    private final SpeedModulePeer module = new SpeedModulePeer();
    private RouteSpeedTestActivity screen;

    /** After the update check the screen powers the module, whose report ends the init and opens the settings. */
    private AlertDialog settings() throws Exception {
        updates = new UpdateServer(folder.getRoot());
        int port = handheldWithModule(updates);
        screen = Robolectric.buildActivity(RouteSpeedTestActivity.class).setup().get();
        dialOncePowered(module, port);
        return waitForDialog(null);
    }

    @After
    public void forget() {
        forgetTheModule(updates);
    }

    /**
     * After the update check the screen powers the module; the module's report ends the init and opens the settings,
     * whose one-click test runs to its result; a confirmed exit powers the module down and closes the screen. (The
     * screen is not destroyed here: its onDestroy ends the process.)
     */
    @Test
    public void initSettingsTestAndExit() throws Exception {
        AlertDialog settings = settings();
        assertEquals(1, updates.asks.size()); // the update check came first
        assertEquals("510000", Prefs.getPrefString(screen, "region", ""));
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AlertDialog result = waitForDialog(settings);
        assertEquals("0xC2", module.netConfig.get("networkMode").getAsString()); // DHCP, as stored
        assertTrue(shadowOf(result).getMessage().toString(), shadowOf(result).getMessage().toString().contains("Mbps"));
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        exitPowersTheModuleDown(screen, result);
    }

    /** An emptied test time is refused with a toast and nothing is saved; the screen goes on and exits as usual. */
    @Test
    public void anEmptyTestTimeIsRefused() throws Exception {
        AlertDialog settings = settings();
        ((EditText) settings.findViewById(R.id.editText_testtime)).setText("");
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.key_not_get_valid_value), ShadowToast.getTextOfLatestToast());
        assertEquals(2, Prefs.getPrefInt(screen, "testtime", 0)); // as handheldWithModule stored it
        exitPowersTheModuleDown(screen, settings);
    }
}
