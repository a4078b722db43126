package com.ralvivan.speedtest.activities.SpeedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GigaDemoTest {

    /** The gigabit demo runs only on a handheld licensed for the gigabit (Q) module: without it the screen says so and closes. */
    @Test
    public void closesWithoutTheGigabitModule() {
        GigaDemo demo = Robolectric.buildActivity(GigaDemo.class).setup().get();
        assertEquals("该设备未安装千兆速率模块", ShadowToast.getTextOfLatestToast());
        assertTrue(demo.isFinishing());
    }
}
