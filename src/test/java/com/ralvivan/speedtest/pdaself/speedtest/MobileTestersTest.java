package com.ralvivan.speedtest.pdaself.speedtest;

import static com.ralvivan.speedtest.pdaself.speedtest.RegionTestersTest.assertTwoConnections;
import static com.ralvivan.speedtest.pdaself.speedtest.RegionTestersTest.settings;
import static org.junit.Assert.assertEquals;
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
 * The mobile regions' testers that find their account and servers through a chain of platform requests
 * (重庆移动) or a reference point (广东移动, signed requests), or take them from the settings (陕西移动), from
 * the settings JSON to the reported result, against the HTTP speed stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HandheldApplication.class, instrumentedPackages = "com.ralvivan.speedtest.pdaself")
public class MobileTestersTest {

    private static final String[] ADDRESSES = {"http://speed.cq.chinamobile.com", "http://pv.sohu.com",
            "http://203.0.113.10:5080"};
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
    public void chongqingMobileFindsItsAccountAndServerThroughThePlatformChain() throws Exception {
        Screen screen = new Screen();
        new SpeedTestTask(context()).parseConfig(settings("threadnumber", "2",
                "threadNumberUp", "2"), screen);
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
    public void shaanxiMobileReportsTheDownloadAverageToTheDialogsResultAddress() throws Exception {
        Screen screen = new Screen();
        new SpeedTestController2(context()).parseConfig(settings("url", peer.origin() + "/download",
                "upUrl", "", "resultUploadUrl", peer.origin() + "/speedtest_persist.php", "threadnumber", "2",
                "threadNumberUp", "2", "testtime", "15"), screen);
        assertTwoConnections(screen.await(10, 20).split("\\|")[1]);
        screen.await(161, 10);
        String report = peer.reports.get(peer.reports.size() - 1);
        assertTrue(report, report.startsWith("/speedtest_persist.php?terminal_type=5"));
        float reported = Float.parseFloat(report.replaceAll(".*dl=", ""));
        assertTrue(report, reported > 2 && reported < 45);
    }
}
