package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;

import app.device.system.DeviceFiles;
import app.device.system.SystemOper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.Handheld;

@RunWith(RobolectricTestRunner.class)
public class StPowerMngerTest {

    private static String read(String devicePath) throws IOException {
        return new String(Files.readAllBytes(Paths.get(DeviceFiles.path(devicePath)))).trim();
    }

    @Test
    public void xdslShutdownCutsTheModemPinsOfTheV5AndLeavesXtPins() throws IOException {
        Handheld.boot("ST-P009");
        SystemOper.getInstance().modemPowerOn();
        assertEquals("1", read("/sys/senter_ctrl/dsl_vbat_en"));
        StPowerMnger.xDSLFuncPowerShutdown();
        assertEquals("0", read("/sys/senter_ctrl/dsl_vbat_en"));
        assertEquals("0", read("/sys/senter_ctrl/adsl_5v_en"));
        SystemOper.getInstance().modemPowerOff();

        Handheld.boot("ST-4");
        SystemOper.getInstance().modemPowerOn();
        StPowerMnger.xDSLFuncPowerShutdown();
        assertEquals("1", read("/sys/devices/soc.0/xt_dev.68/xt_out_5v_en"));
        SystemOper.getInstance().modemPowerOff();
    }
}
