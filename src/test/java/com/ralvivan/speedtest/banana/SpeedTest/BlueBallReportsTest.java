package com.ralvivan.speedtest.banana.SpeedTest;

import static com.ralvivan.speedtest.activities.SpeedTest.P2plusSpeedTestActivityTest.forgetTheModule;
import static com.ralvivan.speedtest.activities.SpeedTest.P2plusSpeedTestActivityTest.handheldWithModule;
import static com.ralvivan.speedtest.activities.SpeedTest.P2plusSpeedTestActivityTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.net.diag.SpeedModuleParser;
import app.speedtest.SpeedModuleLinksTest;

import com.ralvivan.speedtest.banana.R;
import com.ralvivan.speedtest.banana.SpeedTest.dialog.PopSetDialog;
import com.ralvivan.speedtest.banana.SpeedTest.dialog.SetDownDialogFactory;
import com.ralvivan.speedtest.banana.SpeedTest.format.RegionControl;
import com.ralvivan.speedtest.util.NetTool;
import com.ralvivan.speedtest.util.Prefs;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Handheld;
import standin.SpeedModulePeer;
import standin.UpdateServer;

/**
 * The module speed test's screen, begun behind the module licence check (which refuses here): the module's
 * reports as the SDK hands them to the screen, from the property report to the final result.
 */
@RunWith(RobolectricTestRunner.class)
public class BlueBallReportsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private UpdateServer updates;
    private SpeedModulePeer module;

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

    /**
     * The screen, started on a handheld whose module announces region, goes on behind the licence check;
     * the region's settings are confirmed as they come, and the module's test runs to the result dialog.
     */
    private AlertDialog moduleTest(String region) throws Exception {
        updates = new UpdateServer(folder.getRoot());
        int port = handheldWithModule(updates);
        SpeedTestConfig.deviceSpeedType = SpeedTestOpenApi.DeviceSpeedType.GEQ;
        BlueBallSpeedTestActivity screen = Robolectric.buildActivity(BlueBallSpeedTestActivity.class).setup().get();
        assertTrue(screen.isFinishing()); // the licence check
        // what onCreate does next with a licensed module
        SpeedTestOpenApi.InitSpeedManager(SuperModuleConst.ProcessEnum.SpeedProcess);
        screen.initPanel();
        SpeedTestOpenApi.initSpeedModule(screen.speedCallback);
        module = new SpeedModulePeer();
        module.region = region;
        SpeedModuleLinksTest.dial(module, port);
        AlertDialog settings = waitForDialog(null);
        SpeedTestConfig.startTimeMillis = 0;
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RegionControl.initRegion(screen, RegionControl.REGION_NO); // the dialog's region lookup on a licensed module
        return waitForDialog(settings);
    }

    /**
     * The module reports in the form of its region's result handler, whose result shows the speeds it measured (and
     * no key that the module left out); the handler of 湖南移动 hands them on to the client app that started the test,
     * as the screen does on exit.
     */
    @Test
    public void eachRegionsResultShowsTheSpeedsTheModuleMeasured() throws Exception {
        // region, and the line of its result with the average it shows (download 0, upload 2)
        Object[][] regions = {{"510000", "平均速率：", 0}, {"340000", "上行平均：", 2}, {"4600001", "上行速率：", 2},
                {"310000", "上行速率：", 2}, {"1200001", "平均速率：", 0}, {"1500001", "平均速率：", 0},
                {"3700002", "平均速率：", 0}, {"4300002", "下行速率：", 0}};
        for (Object[] region : regions) {
            try {
                AlertDialog result = moduleTest((String) region[0]);
                String text = shadowOf(result).getMessage().toString();
                Matcher line = Pattern.compile(region[1] + "([0-9.]+)").matcher(text);
                assertTrue(text, line.find() && !text.contains("null"));
                assertEquals(text, NetTool.convertSpeedF("Mbps", module.measured[(int) region[2]], 1024),
                        Double.parseDouble(line.group(1)), 0.01);
                result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                SpeedTestOpenApi.destroySpeedModule(); // powered down as the screen's exit does: its link ends here
            } finally {
                forgetTheModule(updates);
            }
        }
        RegionControl.INSTANCE.onProgress(18);
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(intent -> "com.ralvivan.action.speedtestresult".equals(intent.getAction())).findFirst().get();
        assertEquals(module.measured[2], new JSONObject(sent.getStringExtra("result")).getDouble("uploadAvgSpeed"), 0);
    }
}
