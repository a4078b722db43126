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
import com.ralvivan.speedtest.pdaself.HttpSpeedPeers;

/**
 * 四川电信's PDA speed test, which checks the work order against the account that measures and shows the
 * server's grade by the screen's test mode (BlueBallPdaActivity): from the settings JSON to the grade, against
 * the HTTP speed stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HandheldApplication.class, instrumentedPackages = "com.ralvivan.speedtest.pdaself")
public class SichuanTelecomTesterTest {

    private static HttpSpeedPeer peer;

    @BeforeClass
    public static void startPeer() throws Exception {
        peer = HttpSpeedPeers.start();
    }

    @AfterClass
    public static void stopPeer() {
        HttpSpeedPeers.stop(peer);
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void sichuanTelecomChecksTheWorkOrderAndShowsTheServersGrade() throws Exception {
        BlueBallPdaActivity.testMode = 17;
        peer.workOrders.put("T1", peer.account);
        peer.band = 1; // any speed is above 90% of it: the server grades 0
        Screen screen = new Screen();
        new SichuanTelecomSpeedTest(context()).parseConfig(new JSONObject("{\"threadnumber\":2,\"serverip\":\"127.0.0.1:"
                + peer.port() + "\",\"TaskInfoID\":\"T1\",\"IMEI\":\"860000000000001\","
                + "\"specialLineSpeedTestFlag\":0}"), screen);
        screen.await(0, 15);
        String graded = screen.await(10, 40);
        assertTrue(graded, graded.contains("评估质量：很好"));
        String report = peer.reports.get(peer.reports.size() - 1);
        assertTrue(report, report.startsWith("/ScGetSpeedTestResult?startTime=")
                && report.contains("&TaskInfoID=T1&"));
    }

    @Test
    public void sichuanTelecomStopsOnAFailedWorkOrderCheck() throws Exception {
        Screen screen = new Screen();
        new SichuanTelecomSpeedTest(context()).parseConfig(new JSONObject("{\"threadnumber\":2,"
                + "\"serverip\":\"127.0.0.1:" + peer.port() + "\",\"TaskInfoID\":\"bad\"}"), screen);
        assertEquals("认证失败", screen.await(225, 10).split("\\|")[3]);
    }
}
