package com.ralvivan.speedtest.banana.SpeedTest.format;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultHandlersTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static SpeedTestOpenApi.SpeedTestResult moduleResult(String json) {
        SpeedTestOpenApi.SpeedTestResult result = new SpeedTestOpenApi.SpeedTestResult();
        result.speedResult = json;
        return result;
    }

    /** The region code picks its result handler, and the handler turns the module's bytes/s into the screen's text. */
    @Test
    public void eachRegionFormatsTheModuleResultWithItsHandler() {
        Object[][] handlers = {
                {340000, SpeedTextFormatter.class}, {430000, UpDownSpeedTestHandler.class},
                {999998, RegionResultHandler.class}, {1500001, CodeNumHandler.class},
                {2200001, ReachStateHandler.class}, {5100002, ResultReporter.class},
                {4300002, BroadcastSpeedTestHandler.class}, {2100002, UpDownSpeedHandler.class},
                {310000, ResultTextFormatter.class}, {999999, AvgMaxTextFormatter.class},
        };
        for (Object[] h : handlers) {
            RegionControl.initRegion(context, (Integer) h[0]);
            assertEquals(h[1], RegionControl.INSTANCE.getClass());
        }

        SpeedTestOpenApi.SpeedTestResult result = moduleResult(
                "{\"currentSpeed\":1250000,\"downAvgSpeed\":11800000,\"downPeakSpeed\":12400000}");
        RegionControl.INSTANCE.processResult(result);
        assertEquals("9.54", RegionControl.INSTANCE.formatResultWithSuffix(0, result, "Mbps"));
        assertEquals("测试结束\r\n平均速率：90.03 Mbps\r\n峰值速率：94.60 Mbps\r\n",
                RegionControl.INSTANCE.formatResultWithSuffix(1, result, "Mbps"));
        assertEquals("网络中断", RegionControl.INSTANCE.formatResultWithSuffix(4, result, "Mbps"));
    }

    /** Hunan Mobile: the client app that started the test gets the final result as a broadcast. */
    @Test
    public void theHunanClientGetsTheResultBroadcast() throws Exception {
        RegionControl.initRegion(context, RegionControl.HUNAN_MOBILE);
        SpeedTestOpenApi.SpeedTestResult result = moduleResult(
                "{\"downloadSpeed\":11800000,\"uploadSpeed\":5900000,\"downloadPeakSpeed\":12400000,\"uploadPeakSpeed\":6100000}");
        RegionControl.INSTANCE.processResult(result);
        RegionControl.INSTANCE.formatResultWithSuffix(1, result, "Mbps");

        RegionControl.INSTANCE.onProgress(18);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals("com.ralvivan.action.speedtestresult", broadcast.getAction());
        JSONObject json = new JSONObject(broadcast.getStringExtra("result"));
        assertEquals("success", json.getString("speedTestState"));
        assertEquals(11800000, json.getDouble("downloadAvgSpeed"), 0);
        assertEquals(6100000, json.getDouble("uploadPeakSpeed"), 0);
    }

    /**
     * 安徽电信: a network break carries no speeds, and its text shows instead of a crash. 安徽电信 and
     * 湖南电信 show speeds in the unit chosen.
     */
    @Test
    public void anhuiTelecomShowsANetworkBreakWithoutSpeedsAndSpeedsInTheChosenUnit() {
        RegionControl.initRegion(context, RegionControl.ANHUI_TELECOM);
        SpeedTestOpenApi.SpeedTestResult result = moduleResult("");
        RegionControl.INSTANCE.processResult(result);
        assertEquals("网络中断", RegionControl.INSTANCE.formatResultWithSuffix(4, result, "Mbps"));

        for (int region : new int[] {RegionControl.ANHUI_TELECOM, RegionControl.HUNAN_TELECOM}) {
            RegionControl.initRegion(context, region);
            result = moduleResult("{\"currentSpeedTestMethod\":1,\"currentspeed\":1048576,\"avgspeed\":1048576,"
                    + "\"maxspeed\":2097152,\"minspeed\":524288}");
            RegionControl.INSTANCE.processResult(result);
            assertEquals("\r\n下行平均：1024.00 KB/s\r\n下行最大：2048.00 KB/s\r\n下行最小：512.00 KB/s\r\n下行当前：1024.00",
                    RegionControl.INSTANCE.formatResultWithSuffix(0, result, "KB/s"));
        }
    }

    /** 上海电信: the average shows as the average and the peak as the peak (kbit/s from the module). */
    @Test
    public void shanghaiTelecomLabelsAverageAndPeakAsSuch() {
        RegionControl.initRegion(context, RegionControl.SHANGHAI_TELECOM);
        SpeedTestOpenApi.SpeedTestResult result = moduleResult("{\"avgSpeed\":\"92160\",\"peakSpeed\":\"102400\","
                + "\"upAvgSpeed\":\"0\",\"upPeakSpeed\":\"0\",\"id\":\"\",\"isCompliance\":\"1\"}");
        RegionControl.INSTANCE.processResult(result);
        assertEquals("平均速率：\r\n90.00 Mbps", RegionControl.INSTANCE.formatResult(1, result));
        assertEquals("峰值速率：\r\n100.00 Mbps", RegionControl.INSTANCE.formatSummary(1, result));
        String report = RegionControl.INSTANCE.formatResultWithSuffix(1, result, "Mbps");
        assertTrue(report, report.contains("下行速率：90.00 Mbps\r\n下行峰值速率：100.00 Mbps\r\n"));
    }

    /** 江苏电信: a quality code the module leaves empty shows as unknown. */
    @Test
    public void jiangsuTelecomShowsAnEmptyQualityAsUnknown() {
        RegionControl.initRegion(context, RegionControl.JIANGSU_TELECOM);
        SpeedTestOpenApi.SpeedTestResult result = moduleResult("{\"downAvgSpeed\":11800000,\"other\":\"\"}");
        RegionControl.INSTANCE.processResult(result);
        String report = RegionControl.INSTANCE.formatResultWithSuffix(10, result, "Mbps");
        assertTrue(report, report.endsWith("达标评估：未知"));
    }
}
