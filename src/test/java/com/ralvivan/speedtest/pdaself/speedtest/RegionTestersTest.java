package com.ralvivan.speedtest.pdaself.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralvivan.speedtest.pdaself.result.SpeedResult;
import com.ralvivan.speedtest.pdaself.result.TestResult;
import com.ralvivan.speedtest.pdaself.task.ProgressListener;
import com.ralvivan.speedtest.pdaself.task.SpeedController;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.HandheldApplication;
import standin.HttpSpeedPeer;

/**
 * Each region's PDA speed test, from the settings dialog's JSON to the final result, against the HTTP
 * speed stand-in (2 MB/s per connection): the region's platform gives the test addresses, the base
 * class downloads (and uploads) and reports each second, and the result goes back to the platform.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HandheldApplication.class)
public class RegionTestersTest {

    private static HttpSpeedPeer peer;

    /** What the screen gets: each state with the texts it shows. */
    static final class Screen implements ProgressListener {
        final List<Integer> states = new ArrayList<>();
        final List<String> texts = new ArrayList<>();

        @Override
        public synchronized void onProgress(int state, TestResult result, SpeedResult detail) {
            states.add(state);
            texts.add(result.speedText + "|" + result.downloadText + "|" + result.summary + "|" + result.message
                    + "|" + result.detail);
        }

        /** Waits for a state, letting the main looper deliver the running results meanwhile. */
        String await(int state, int seconds) throws InterruptedException {
            long end = System.currentTimeMillis() + seconds * 1000L;
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                synchronized (this) {
                    int at = states.indexOf(state);
                    if (at >= 0) {
                        return texts.get(at);
                    }
                }
                Thread.sleep(100);
            }
            throw new AssertionError("no state " + state + " in " + states + " " + texts);
        }
    }

    @BeforeClass
    public static void startPeer() throws Exception {
        peer = new HttpSpeedPeer().start(0);
        String origin = peer.origin();
        System.setProperty("addr.https://speedtest-platform.example", origin);
        System.setProperty("addr.http://127.0.0.1:12347", origin);
        System.setProperty("addr.http://203.0.113.12:8080", origin);
        System.setProperty("addr.http://speed.cq.chinamobile.com", origin);
        System.setProperty("addr.http://pv.sohu.com", origin);
        System.setProperty("addr.http://203.0.113.10:5080", origin);
        System.setProperty("addr.203.0.113.20", "127.0.0.1");
        System.setProperty("addr.203.0.113.20:8096", "" + peer.port());
    }

    @AfterClass
    public static void stopPeer() {
        peer.stop();
        System.clearProperty("device.root");
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    private static float mbps(String text) {
        return Float.parseFloat(text.replaceAll("(?s).*?([0-9]+\\.[0-9]+) Mbps.*", "$1"));
    }

    /** 2 connections at 2 MB/s, counted by the base with its 1.051 factor, in Mbps (1024 based) */
    private static void assertTwoConnections(String text) {
        float speed = mbps(text);
        assertTrue(text, speed > 20 && speed < 45);
    }

    private static JSONObject settings(String... pairs) throws Exception {
        JSONObject json = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) {
            json.put(pairs[i], pairs[i + 1]);
        }
        return json;
    }

    @Test
    public void factoryTestDownloadsThenUploadsTheDialogsAddressesAndStops() throws Exception {
        SpeedController tester = new SpeedTestTask4(context());
        Screen screen = new Screen();
        tester.parseConfig(settings("url", peer.origin() + "/download", "upUrl", peer.origin() + "/upload",
                "threadnumber", "2", "threadNumberUp", "2", "testtime", "7"), screen);
        String running = screen.await(0, 15);
        assertTrue(running, Float.parseFloat(running.split("\\|")[0]) > 0);
        screen.await(2, 15);
        screen.await(1, 15);
        String done = screen.await(10, 20);
        assertTwoConnections(done.split("\\|")[1]);
        assertTwoConnections(done.split("\\|")[2]);

        Screen stopped = new Screen();
        tester.parseConfig(settings("url", peer.origin() + "/download", "upUrl", "", "threadnumber", "2",
                "threadNumberUp", "2", "testtime", "30"), stopped);
        stopped.await(0, 15);
        tester.reset();
        assertEquals("测速已主动停止", stopped.await(168, 10).split("\\|")[3]);
    }

    @Test
    public void shaanxiMobileReportsTheDownloadAverageToTheDialogsResultAddress() throws Exception {
        Screen screen = new Screen();
        new SpeedTestController2(context()).parseConfig(settings("url", peer.origin() + "/download",
                "upUrl", "", "resultUploadUrl", peer.origin() + "/result", "threadnumber", "2",
                "threadNumberUp", "2", "testtime", "7"), screen);
        assertTwoConnections(screen.await(10, 20).split("\\|")[1]);
        screen.await(161, 10);
        String report = peer.reports.get(peer.reports.size() - 1);
        assertTrue(report, report.startsWith("/result?terminal_type=5"));
        float reported = Float.parseFloat(report.replaceAll(".*dl=", ""));
        assertTrue(report, reported > 20 && reported < 45);
    }

    @Test
    public void guangdongTelecomTestsTheServersThePlatformGivesAndReportsPerSecondSpeeds() throws Exception {
        peer.reports.clear();
        Screen screen = new Screen();
        new SpeedTestTask2(context()).parseConfig(settings("threadnumber", "2", "threadNumberUp", "2"), screen);
        screen.await(2, 40);
        String done = screen.await(10, 40);
        assertTrue(done, done.contains("宽带帐号:pda-test") && done.contains("下行带宽:100 M"));
        screen.await(161, 10);
        String report = peer.reports.get(0);
        assertTrue(report, report.startsWith("/uem/main.in?module=userTestResultByPort&method=saveDate&dataFrom=SDXT")
                && report.contains("&account=pda-test&") && report.contains("&logs="));
    }

    @Test
    public void chongqingMobileFindsItsAccountAndServerThroughThePlatformChain() throws Exception {
        Screen screen = new Screen();
        new SpeedTestTask(context()).parseConfig(settings("threadnumber", "2", "threadNumberUp", "2"), screen);
        screen.await(0, 20);
        screen.await(1, 40);
        String done = screen.await(10, 40);
        assertTrue(done, done.contains("宽带帐号:pda-test") && done.contains("签约带宽下行:100"));
        assertEquals("127.0.0.1", SpeedTestTask.publicIp.replaceAll("[\" ]", ""));
    }

    @Test
    public void guangdongMobileTestsTheReferencePointAndGetsASerialNumberForItsReport() throws Exception {
        Screen screen = new Screen();
        new WebSpeedTask(context()).parseConfig(settings("account", "pda-test", "band", "100", "areaCode", "20",
                "threadnumber", "2", "threadNumberUp", "2"), screen);
        screen.await(3, 45);
        String done = screen.await(10, 60);
        assertTrue(done, done.contains("用户归属地:广州") && done.contains("测速序列号:"));
        assertTrue(done, done.contains("上传服务器成功"));
    }

    @Test
    public void unicomPlatformGradesTheReportedSamples() throws Exception {
        Screen screen = new Screen();
        new PlatformSpeedTest(context(), 2200001).parseConfig(settings("threadnumber", "2"), screen);
        screen.await(0, 20);
        String graded = screen.await(161, 20);
        assertTrue(graded, graded.contains("最终评价："));
        assertTwoConnections(graded.split("\\|")[1].replace("\r\n", " "));
        screen.await(10, 10);
    }
}
