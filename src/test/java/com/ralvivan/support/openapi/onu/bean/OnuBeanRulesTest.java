package com.ralvivan.support.openapi.onu.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralvivan.support.newonu.beans.RawWan;

import org.junit.Test;

public class OnuBeanRulesTest {

    @Test
    public void wlanValuesMapToTheirConstantsAndBack() {
        assertEquals(WlanInfo.AuthMode.WPA2PSK, WlanInfo.AuthMode.getMode("WPA2PSK"));
        assertEquals("OPEN", WlanInfo.AuthMode.getMode("open").value);
        assertEquals(WlanInfo.EncrypType.TKIPAES, WlanInfo.EncrypType.getType("TKIPAES"));
        assertEquals(9, WlanInfo.WirelessMode.getMode(9).value);
        assertNull(WlanInfo.AuthMode.getMode(""));
        assertNull(WlanInfo.WirelessMode.getMode(3));
    }

    @Test
    public void rawWanNamesItsTcapiNode() {
        RawWan wan = new RawWan();
        wan.pvc = "PVC1";
        wan.entry = "Entry0";
        assertEquals("Wan_PVC1_Entry0", wan.getWanInterface());
    }
}
