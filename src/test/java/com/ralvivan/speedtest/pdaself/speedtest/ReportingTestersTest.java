package com.ralvivan.speedtest.pdaself.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvivan.speedtest.pdaself.speedtest.RegionTestersTest.Screen;
import com.ralvivan.speedtest.pdaself.task.SpeedCodes;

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
import com.ralvivan.speedtest.pdaself.HttpSpeedPeers;

/**
 * The region testers that report the handheld's PPP address when dialed (through PdaDeviceTool): from the
 * settings JSON to the platform's verdict, against the HTTP speed stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HandheldApplication.class, instrumentedPackages = "com.ralvivan.speedtest.pdaself")
public class ReportingTestersTest {

    private static final String[] ADDRESSES = {"http://speedtest-portal.example:9081", "https://ifconfig.co",
            "http://203.0.113.24:4401", "http://speedtest-platform.example:8091"};
    private static HttpSpeedPeer peer;

    @BeforeClass
    public static void startPeer() throws Exception {
        peer = HttpSpeedPeers.start(ADDRESSES);
    }

    @AfterClass
    public static void stopPeer() {
        HttpSpeedPeers.stop(peer, ADDRESSES);
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** the number after a label of the result text */
    private static float number(String text, String label) {
        return Float.parseFloat(text.replaceAll("(?s).*" + label + "\\s*([0-9.]+).*", "$1"));
    }

    /** against the contracted 100M, the pass rate is the average speed in Mbps */
    private static void assertPassRateOfTheAverage(String done) {
        float average = number(done, "平均速率：");
        assertTrue(done, average > 0);
        assertEquals(done, average, number(done, "测速合格率："), 0.01f);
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
    public void shandongMobileDialedReportsTheIssuedSpeedtestId() throws Exception {
        int code = SpeedCodes.currentCode;
        SpeedCodes.currentCode = 34; // dialed: the PPP address goes with the record, not in place of its id
        try {
            Screen screen = new Screen();
            new ServerReporter(context()).parseConfig(new JSONObject("{\"account\":\"pda-test\",\"threadnumber\":2}"), screen);
            String id = screen.await(10, 30).replaceAll("(?s).*测速ID：(\\d+).*", "$1");
            screen.await(161, 10);
            String report = peer.reports.get(peer.reports.size() - 1);
            assertTrue(report, report.contains("\"speedtest_id\":\"" + id + "\""));
        } finally {
            SpeedCodes.currentCode = code;
        }
    }

    @Test
    public void innerMongoliaUnicomGivesThePassRateAgainstTheContractedBand() throws Exception {
        Screen screen = new Screen();
        new SpeedTestTask3(context()).parseConfig(new JSONObject("{\"account\":\"pda-test\",\"threadnumber\":2}"), screen);
        String done = screen.await(10, 30);
        assertPassRateOfTheAverage(done);
        screen.await(161, 10);
        assertTrue(peer.reports.get(peer.reports.size() - 1).startsWith("/reportUrl?info="));
    }

    @Test
    public void tianjinUnicomTestsTheContractFileWithEightConnections() throws Exception {
        Screen screen = new Screen();
        new ContractRateTask(context()).parseConfig(new JSONObject("{\"name\":\"pda-test\"}"), screen);
        String done = screen.await(10, 30);
        assertPassRateOfTheAverage(done);
        screen.await(161, 10);
        assertTrue(peer.reports.get(peer.reports.size() - 1).startsWith("/speedfile/services/contractrate/results/insert"));
    }

}
