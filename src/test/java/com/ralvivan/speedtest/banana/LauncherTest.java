package com.ralvivan.speedtest.banana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.ralvivan.speedtest.banana.SpeedTest.BlueBallSpeedTestActivity;
import com.ralvivan.speedtest.banana.SpeedTest.DialPlateActivity;
import com.ralvivan.speedtest.pdaself.BlueBallPdaActivity;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.Arrays;

import standin.HandheldApplication;

/** The start screen on a GE handheld (the handheld stand-in's default model). */
@RunWith(RobolectricTestRunner.class)
@Config(application = HandheldApplication.class)
public class LauncherTest {
    private static final String DEVICE_INFO = "addr.http://update.vendor.example:8080";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void noDeviceInfoServer() throws Exception {
        try (ServerSocket free = new ServerSocket(0)) {
            System.setProperty(DEVICE_INFO, "http://127.0.0.1:" + free.getLocalPort());
        }
    }

    @After
    public void forgetIt() {
        System.clearProperty(DEVICE_INFO);
    }

    @Test
    public void theSpeedTestButtonOpensTheTesterOfTheDeviceAndRegion() throws Exception {
        ActivityController<MultipleFunctionSelectActivity> controller =
                Robolectric.buildActivity(MultipleFunctionSelectActivity.class).setup();
        MultipleFunctionSelectActivity launcher = controller.get();
        assertTrue(Arrays.asList(shadowOf(launcher).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        shadowOf(launcher).clearNextStartedActivities();
        for (int i = 0; i < 100 && !launcher.versionTipText.getText().toString().equals("工厂版本PDA测速"); i++) {
            Thread.sleep(50); // the region lookup runs on the app's executor
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("工厂版本PDA测速", launcher.versionTipText.getText().toString());
        assertEquals("999999", Prefs.getPrefString(context, "region", ""));

        launcher.speedTestButton.performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(BlueBallPdaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("who", -1));
        launcher.speedTestButton.performClick();
        assertNull(shadowOf(launcher).getNextStartedActivity()); // one launch until the screen is back

        SpeedTestConfig.deviceSpeedType = SpeedTestOpenApi.DeviceSpeedType.GEQ; // a handheld with the speed module
        Prefs.putPrefString(context, "region", "510000");
        controller.pause().resume();
        launcher.speedTestButton.performClick();
        next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(BlueBallSpeedTestActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(17, next.getIntExtra("who", -1));

        Prefs.putPrefString(context, "region", "5100002");
        controller.pause().resume();
        assertEquals(DialPlateActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void theAboutDialogShowsTheModuleAndItsMacAsAQrCode() throws Exception {
        SpeedTestConfig.deviceSpeedType = SpeedTestOpenApi.DeviceSpeedType.GEQ;
        Prefs.putPrefString(context, "region", "3500002");
        Prefs.putPrefString(context, "speedmoduleMac", "00:11:22:AA:BB:CC");
        MultipleFunctionSelectActivity launcher = Robolectric.buildActivity(MultipleFunctionSelectActivity.class).setup().get();

        shadowOf(launcher).clickMenuItem(R.id.action_about);
        AlertDialog about = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("福建移动", ((TextView) about.findViewById(R.id.textView_regionNo)).getText().toString());
        assertEquals("1.06.08.41", ((TextView) about.findViewById(R.id.idversionname)).getText().toString());
        about.findViewById(R.id.id_SpeedMoudleMac).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(TwoCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("00:11:22:AA:BB:CC", next.getStringExtra("mac"));
    }
}
