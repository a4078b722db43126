package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.device.system.SystemOper;
import app.wavelength.OpticalPowerHelper;
import app.wavelength.PowerRange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Handheld;
import standin.PonMeterPeer;

@RunWith(RobolectricTestRunner.class)
public class StPonTestTest {

    @Test
    public void measuresAtTheChosenWavelengthInTheMetersRange() throws Exception {
        Handheld.boot("ST-4");
        new PonMeterPeer().attach(SystemOper.getInstance().ponSerialPortPath());
        StPonTest meter = StPonTest.getInstance();
        try {
            assertTrue(meter.start(StPonTest.WaveLength.WL1625nm));
            StPonTest.OpticalPower power = meter.getPower();
            assertEquals(StPonTest.WaveLength.WL1625nm, power.getWaveLenth());
            assertEquals(-25.0, power.getPowerByDbm(), 0.01);
            assertEquals(PowerRange.Min70, OpticalPowerHelper.getInstance().getPowerRange());

            assertTrue(meter.start(StPonTest.WaveLength.WL1310nm));
            power = meter.getPower();
            assertEquals(StPonTest.WaveLength.WL1310nm, power.getWaveLenth());
            assertEquals(-21.3, power.getPowerByDbm(), 0.01);
        } finally {
            meter.stop();
        }
    }

    @Test
    public void aNewWavelengthReadsItsOwnPowerAfterReadingsHaveQueued() throws Exception {
        Handheld.boot("ST-4");
        new PonMeterPeer().attach(SystemOper.getInstance().ponSerialPortPath());
        StPonTest meter = StPonTest.getInstance();
        try {
            assertTrue(meter.start(StPonTest.WaveLength.WL1625nm));
            Thread.sleep(1500); // the meter reports several times a second; 1625 nm readings queue up
            assertTrue(meter.start(StPonTest.WaveLength.WL1310nm));
            StPonTest.OpticalPower power = meter.getPower();
            assertEquals(StPonTest.WaveLength.WL1310nm, power.getWaveLenth());
            assertEquals(-21.3, power.getPowerByDbm(), 0.01);
        } finally {
            meter.stop();
        }
    }
}
