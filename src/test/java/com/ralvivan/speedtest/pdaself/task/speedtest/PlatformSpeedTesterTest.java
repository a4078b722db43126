package com.ralvivan.speedtest.pdaself.task.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import com.ralvivan.speedtest.pdaself.HttpSpeedPeers;

/**
 * 辽宁联通's PDA speed test (the platform tester that RegionControl also calls HuaTang): authentication,
 * the download the PDA server names, the pass rate, the result insert; against the HTTP speed stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HandheldApplication.class, instrumentedPackages = "com.ralvivan.speedtest.pdaself")
public class PlatformSpeedTesterTest {

    private static final String[] ADDRESSES = {"203.0.113.10:6116"};
    private static HttpSpeedPeer peer;

    @BeforeClass
    public static void startPeer() throws Exception {
        peer = HttpSpeedPeers.start(ADDRESSES);
    }

    @AfterClass
    public static void stopPeer() {
        HttpSpeedPeers.stop(peer, ADDRESSES);
    }

    @Test
    public void liaoningUnicomAuthenticatesTestsAndInsertsTheResult() throws Exception {
        Screen screen = new Screen();
        new PlatformSpeedTester(RuntimeEnvironment.getApplication(), 2100001).parseConfig(new JSONObject(), screen);
        screen.await(0, 15);
        String done = screen.await(10, 30);
        assertTrue(done, done.contains("用户帐号:pda-test"));
        // against the contracted 100M, the pass rate is the average speed in Mbps
        float average = Float.parseFloat(done.replaceAll("(?s).*平均速率：([0-9.]+).*", "$1"));
        assertTrue(done, average > 0);
        assertEquals(done, average, Float.parseFloat(done.replaceAll("(?s).*测速合格率:([0-9.]+).*", "$1")), 0.01f);
        screen.await(161, 10);
        assertTrue(peer.reports.get(0).startsWith("/PDAServer/services/results/insert?info="));
    }
}
