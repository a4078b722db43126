package com.ralvivan.speedtest.pdaself.task.speedtest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvivan.speedtest.pdaself.result.SpeedResult;
import com.ralvivan.speedtest.pdaself.result.TestResult;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.HandheldApplication;
import standin.HttpSpeedPeer;

/**
 * 辽宁联通's PDA speed test (the platform tester that RegionControl also calls HuaTang): authentication,
 * the download the PDA server names, the pass rate, the result insert; against the HTTP speed stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HandheldApplication.class)
public class PlatformSpeedTesterTest {

    @AfterClass
    public static void leaveTheMachinesPaths() {
        System.clearProperty("device.root");
    }

    @Test
    public void liaoningUnicomAuthenticatesTestsAndInsertsTheResult() throws Exception {
        HttpSpeedPeer peer = new HttpSpeedPeer().start(0);
        try {
            System.setProperty("addr.203.0.113.10", "127.0.0.1");
            System.setProperty("addr.203.0.113.10:6116", "" + peer.port());
            List<Integer> states = new ArrayList<>();
            List<String> texts = new ArrayList<>();
            new PlatformSpeedTester(RuntimeEnvironment.getApplication(), 2100001).parseConfig(new JSONObject(),
                    (int state, TestResult result, SpeedResult detail) -> {
                        synchronized (states) {
                            states.add(state);
                            texts.add(result.speedText + "|" + result.detail);
                        }
                    });
            long end = System.currentTimeMillis() + 40000;
            while (!states.contains(161) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(100);
            }
            synchronized (states) {
                assertTrue(states.toString(), states.contains(0) && states.contains(161));
                String done = texts.get(states.indexOf(10));
                float passRate = Float.parseFloat(done.split("\\|")[0].replaceAll("\\s*%.*", ""));
                assertTrue(done, passRate > 90 && passRate < 180); // 8 connections, ~134 Mbps of 100
                assertTrue(done, done.contains("用户帐号:pda-test") && done.contains("测速合格率:"));
            }
            assertTrue(peer.reports.get(0).startsWith("/PDAServer/services/results/insert?info="));
        } finally {
            peer.stop();
        }
    }
}
