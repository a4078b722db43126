package com.ralvivan.speedtest.pdaself.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvivan.speedtest.pdaself.BlueBallPdaActivity;
import com.ralvivan.speedtest.pdaself.speedtest.RegionTestersTest.Screen;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.HandheldApplication;
import standin.HttpSpeedPeer;

/**
 * The region testers that report the handheld's PPP address when dialed (through PdaDeviceTool) or grade
 * by the screen's test mode (BlueBallPdaActivity): from the settings JSON to the platform's verdict, against
 * the HTTP speed stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HandheldApplication.class)
public class ReportingTestersTest {

    private static HttpSpeedPeer peer;

    @BeforeClass
    public static void startPeer() throws Exception {
        peer = new HttpSpeedPeer().start(0);
        String origin = peer.origin();
        System.setProperty("addr.http://speedtest-portal.example:9081", origin);
        System.setProperty("addr.https://ifconfig.co", origin);
        System.setProperty("addr.http://203.0.113.24:4401", origin);
        System.setProperty("addr.http://speedtest-platform.example:8091", origin);
    }

    @AfterClass
    public static void stopPeer() {
        peer.stop();
        System.clearProperty("device.root");
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static float percent(String text) {
        return Float.parseFloat(text.replaceAll("\\s*%.*", ""));
    }

    @Test
    public void shandongMobileTestsThePortalsAddressAndReportsAverageAndPeak() throws Exception {
        Screen screen = new Screen();
        new ServerReporter(context()).parseConfig(new JSONObject("{\"account\":\"pda-test\",\"threadnumber\":2}"), screen);
        String done = screen.await(10, 30);
        assertTrue(done, done.contains("宽带账号：pda-test") && done.contains("测速ID："));
        screen.await(161, 10);
        String report = peer.reports.get(peer.reports.size() - 1);
        assertTrue(report, report.startsWith("/networkspeedtest/pdaApp/acceptPDASpeedResult.do")
                && report.contains("\"account\":\"pda-test\"") && report.contains("KB/s"));
    }

    @Test
    public void innerMongoliaUnicomGivesThePassRateAgainstTheContractedBand() throws Exception {
        Screen screen = new Screen();
        new SpeedTestTask3(context()).parseConfig(new JSONObject("{\"account\":\"pda-test\",\"threadnumber\":2}"), screen);
        String done = screen.await(10, 30);
        float passRate = percent(done.split("\\|")[0]);
        assertTrue(done, passRate > 20 && passRate < 45); // ~33 Mbps of 100
        assertTrue(done, done.contains("测速合格率："));
        screen.await(161, 10);
        assertTrue(peer.reports.get(peer.reports.size() - 1).startsWith("/reportUrl?info="));
    }

    @Test
    public void tianjinUnicomTestsTheContractFileWithEightConnections() throws Exception {
        Screen screen = new Screen();
        new ContractRateTask(context()).parseConfig(new JSONObject("{\"name\":\"pda-test\"}"), screen);
        String done = screen.await(10, 30);
        float passRate = percent(done.split("\\|")[0]);
        assertTrue(done, passRate > 90 && passRate < 180); // ~134 Mbps of 100
        screen.await(161, 10);
        assertTrue(peer.reports.get(peer.reports.size() - 1).startsWith("/speedfile/services/contractrate/results/insert"));
    }

    @Test
    public void sichuanTelecomChecksTheWorkOrderAndShowsTheServersGrade() throws Exception {
        BlueBallPdaActivity.testMode = 17;
        peer.workOrders.put("T1", peer.account);
        Screen screen = new Screen();
        new SichuanTelecomSpeedTest(context()).parseConfig(new JSONObject("{\"threadnumber\":4,\"serverip\":\"127.0.0.1:"
                + peer.port() + "\",\"TaskInfoID\":\"T1\",\"IMEI\":\"860000000000001\",\"specialLineSpeedTestFlag\":0}"), screen);
        screen.await(0, 15);
        String graded = screen.await(10, 40);
        assertTrue(graded, graded.contains("评估质量：较好")); // ~67 of 100 Mbps: grade -2
        String report = peer.reports.get(peer.reports.size() - 1);
        assertTrue(report, report.startsWith("/ScGetSpeedTestResult?startTime=") && report.contains("&TaskInfoID=T1&"));
    }

    @Test
    public void sichuanTelecomStopsOnAFailedWorkOrderCheck() throws Exception {
        Screen screen = new Screen();
        new SichuanTelecomSpeedTest(context()).parseConfig(new JSONObject("{\"threadnumber\":2,\"serverip\":\"127.0.0.1:"
                + peer.port() + "\",\"TaskInfoID\":\"bad\"}"), screen);
        assertEquals("认证失败", screen.await(225, 10).split("\\|")[3]);
    }
}
