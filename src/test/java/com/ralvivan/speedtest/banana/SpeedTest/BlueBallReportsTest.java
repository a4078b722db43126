package com.ralvivan.speedtest.banana.SpeedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.net.diag.SpeedModuleParser;

import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.banana.SpeedTest.dialog.PopSetDialog;
import com.ralvivan.speedtest.banana.SpeedTest.dialog.SetDownDialogFactory;
import com.ralvivan.speedtest.banana.SpeedTest.format.RegionControl;
import com.ralvivan.speedtest.util.Prefs;
import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Handheld;

/**
 * The module speed test's screen, begun behind the module licence check (which refuses here): the module's
 * reports as the SDK hands them to the screen, from the property report to the final result.
 */
@RunWith(RobolectricTestRunner.class)
public class BlueBallReportsTest {

    private static SpeedTestOpenApi.SpeedTestResult result(String json) {
        SpeedTestOpenApi.SpeedTestResult result = new SpeedTestOpenApi.SpeedTestResult();
        result.speedResult = json;
        return result;
    }

    @Test
    public void theModulesReportsGoThroughTheSettingsDialogAndTheRegionsHandler() throws Exception {
        Handheld.boot("ST-P009");
        SpeedTestConfig.deviceSpeedType = SpeedTestOpenApi.DeviceSpeedType.GEQ;
        BlueBallSpeedTestActivity screen = Robolectric.buildActivity(BlueBallSpeedTestActivity.class,
                new Intent().putExtra("who", 0)).setup().get();
        assertTrue(screen.isFinishing()); // the licence check
        screen.initPanel(); // what onCreate does next with a licensed module

        screen.speedCallback.speedModulePropertyReport(
                new SpeedModuleParser.SpeedModuleInfo("2.0.1", "999999", "00:11:22:AA:BB:CC"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("00:11:22:AA:BB:CC", Prefs.getPrefString(screen, "speedmoduleMac", ""));
        assertTrue(PopSetDialog.instance instanceof SetDownDialogFactory);
        SpeedTestConfig.startTimeMillis = 0;
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the dialog's region lookup (RegionControl.loadRegionNo) picks the result handler on a licensed module
        RegionControl.initRegion(screen, RegionControl.REGION_NO);

        screen.speedCallback.speedTestResultReport(0, result("{\"currentSpeed\":1250000}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9.54", ((TextView) screen.findViewById(R.id.textViewSpeed)).getText().toString());

        screen.speedCallback.speedTestResultReport(1, result("{\"downAvgSpeed\":11800000,\"downPeakSpeed\":12400000}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("测试结束\r\n平均速率：90.03 Mbps\r\n峰值速率：94.60 Mbps\r\n",
                shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
    }
}
