package com.ralvivan.speedtest.pdaself.speedtest;

import static com.ralvivan.speedtest.pdaself.speedtest.RegionTestersTest.assertTwoConnections;
import static com.ralvivan.speedtest.pdaself.speedtest.RegionTestersTest.settings;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ralvivan.speedtest.pdaself.speedtest.RegionTestersTest.Screen;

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
 * The region testers whose platform gives the test addresses and grades or keeps the result (广东电信, the
 * unicom platform of 吉林/江苏/湖南/青海/宁夏), from the settings JSON to the final result, against the HTTP speed
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HandheldApplication.class, instrumentedPackages = "com.ralvivan.speedtest.pdaself")
public class TelecomAndUnicomTestersTest {

    private static final String[] ADDRESSES = {"https://speedtest-platform.example", "http://127.0.0.1:12347",
            "http://203.0.113.12:8080", "203.0.113.20:8096"};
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
