package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.device.system.SystemOper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Handheld;
import standin.MultimeterPeer;

/** The multimeter through the SDK's StDmmTest, against the meter stand-in on the handheld's telephone port. */
@RunWith(RobolectricTestRunner.class)
public class StDmmTestTest {
    private final MultimeterPeer meter = new MultimeterPeer();
    private StDmmTest dmm;

    @Before
    public void attachTheMeter() throws Exception {
        Handheld.boot("ST-P008");
        meter.attach(SystemOper.getInstance().telephoneSerialPortPath());
        dmm = StDmmTest.getInstance();
        assertTrue(dmm.dmmInit());
    }

    @After
    public void stop() {
        dmm.dmmStop();
    }

    private static void assertReading(double value, String unit, StDmmTest.DmmResult result) {
        assertEquals(result.toString(), StDmmTest.DmmReslutState.normal, result.state);
        assertEquals(value, result.value, 1e-9);
        assertEquals(unit, result.unit);
    }

    @Test
    public void measuresTheLine() {
        meter.dcVolts = -48.25;
        assertReading(-48.25, "V", dmm.dmmDirectCurrentTest());
        meter.dcVolts = 0;
        assertReading(532.6, "Ω", dmm.dmmLoopResistanceTest());
        assertReading(52.3, "nF", dmm.dmmCapacityTest());
        assertReading(20.5, "MΩ", dmm.dmmInsulationTest());
        meter.acVolts = 230.5;
        assertReading(230.5, "V", dmm.dmmAlternatingCurrentTest());
        assertTrue(dmm.ifSaftExit());
    }

    @Test
    public void refusesReadingsTheLineDoesNotAllowAndReadsTheFixedRanges() {
        meter.acVolts = 230.5;
        StDmmTest.DmmResult result = dmm.dmmLoopResistanceTest();
        assertEquals(StDmmTest.DmmReslutState.abnormal, result.state);
        assertEquals("line have Ac", result.abnoralInfo);
        meter.acVolts = 0;
        assertEquals("OutRange", dmm.dmmJLr(100).abnoralInfo);
        assertReading(532.6, "Ω", dmm.dmmJLr(600));
    }

    @Test
    public void aRangeNotOnTheListGivesNoReadingAndTheMeterStillReads() {
        assertNull(dmm.dmmJLr(500));
        assertReading(532.6, "Ω", dmm.dmmJLr(600));
    }
}
