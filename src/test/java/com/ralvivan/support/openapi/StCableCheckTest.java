package com.ralvivan.support.openapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import app.device.system.SystemOper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.CableTesterPeer;
import standin.Handheld;

/** The cable tester through the SDK's StCableCheck, against the tester stand-in on the handheld's cable port. */
@RunWith(RobolectricTestRunner.class)
public class StCableCheckTest {

    @Test
    public void namesTheCableAndLightsEachConductorsFarEnd() throws Exception {
        Handheld.boot("ST-P008");
        CableTesterPeer tester = new CableTesterPeer();
        tester.attach(SystemOper.getInstance().cableTesterSerialPortPath());
        tester.wiring[3] = 6; // a split pair
        tester.wiring[6] = 3;
        tester.wiring[8] = 0; // an open conductor
        BlockingQueue<int[]> lights = new LinkedBlockingQueue<>();
        StCableCheck check = StCableCheck.getInstance();
        assertTrue(check.CableCheckPowerOn((what, arg1, arg2, obj) -> lights.add(new int[]{what, arg1, arg2})));
        check.CableCheckStart();
        assertArrayEquals(new int[]{171, 220, -1}, lights.poll(20, TimeUnit.SECONDS));
        int[][] expected = {{1, 1}, {2, 2}, {6, 3}, {4, 4}, {5, 5}, {3, 6}, {7, 7}};
        for (int[] light : expected) {
            assertArrayEquals(new int[]{172, light[0], light[1]}, lights.poll(20, TimeUnit.SECONDS));
        }
        check.CableCheckPowerOff();
    }
}
