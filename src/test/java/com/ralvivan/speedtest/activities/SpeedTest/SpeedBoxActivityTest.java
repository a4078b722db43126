package com.ralvivan.speedtest.activities.SpeedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.activities.BlueTooth.BaseBlueToothControlActivity;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;

import app.gather.GatherProxy;
import app.gather.GatherStub;
import app.speedtest.SpeedModuleLinksTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.Handheld;
import standin.SpeedModulePeer;

@RunWith(RobolectricTestRunner.class)
public class SpeedBoxActivityTest {

    private static void waitFor(TextView view, String start) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end
                && !view.getText().toString().startsWith(start); ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** With the box linked: the settings dialog's one-click test runs, the gauge moves, the result shows. */
    @Test
    public void settingsThenTestThenResult() throws Exception {
        Handheld.boot("ST-4");
        GatherStub.getInstance(new GatherStub.ReportListener() {
            @Override
            public void onReport(GatherProxy.Report report) {
            }
        });
        Context app = RuntimeEnvironment.getApplication();
        Prefs.putPrefInt(app, "testtime", 2);
        BaseBlueToothControlActivity.channelReady = true;
        // a fresh app process is on SpeedProcess (an earlier test in this JVM may have left another)
        SuperModuleConst.currentProcess = SuperModuleConst.ProcessEnum.SpeedProcess;
        int port = SpeedModuleLinksTest.freePort(); // where the module dials
        System.setProperty("addr.192.168.2.2:15566", String.valueOf(port));
        SpeedTestOpenApi.InitSpeedManager(); // as the box's start screen does
        SpeedModulePeer module = new SpeedModulePeer();
        module.region = "999999"; // a factory module, whose result the screen shows in its status line
        SpeedModuleLinksTest.dial(module, port);

        ActivityController<SpeedBoxActivity> screen = Robolectric.buildActivity(SpeedBoxActivity.class).setup();
        SpeedBoxActivity box = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < 300 && module.time == null; i++) { // the handshake
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        TextView tip = box.findViewById(R.id.idSpeedTestMainActivity_tip_tvTip);
        waitFor(tip, box.getString(R.string.key_current_speet));
        assertTrue(tip.getText().toString().endsWith(" Mbps"));
        TextView state = box.findViewById(R.id.textView_state);
        waitFor(state, box.getString(R.string.key_testover));
        assertTrue(state.getText().toString(), state.getText().toString().contains(box.getString(R.string.key_avg_speed)));
        assertEquals(2, Prefs.getPrefInt(app, "testtime", 0));
        screen.pause().stop().destroy();
        SpeedTestOpenApi.destroySpeedModule(); // the box powered down: its link ends, and no later test hears it
        System.clearProperty("addr.192.168.2.2:15566");
        BaseBlueToothControlActivity.channelReady = false;
    }
}
