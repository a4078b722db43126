package com.ralvivan.support.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.transport.frame.JsonFrameCodec;

import device.power.box.protocol.BoxCommand;

import net.renvatec.command.CommandOrder;

import org.junit.Test;

public class JsonUtilsTest {

    @Test
    public void boxInfoFrameDecodesIntoTheBeanAndBackByItsJsonNames() {
        byte[] frame = CommandOrder.GetVersionAndRegion.build(
                "{\"regionNo\":\"510000\",\"ver\":\"1.2\",\"mac\":\"00:11:22:33:44:55\",\"apSsid\":\"box\"}");
        BoxCommand.BoxDeviceInfo info = JsonFrameCodec.decodeObject(frame, BoxCommand.BoxDeviceInfo.class);
        assertEquals("510000", info.getRegionNo());
        assertEquals("box", info.getApSsid());

        String json = JsonUtils.toJson(info);
        assertTrue(json, json.contains("\"ver\":\"1.2\""));
        BoxCommand.BoxDeviceInfo again = JsonUtils.fromJson(json, BoxCommand.BoxDeviceInfo.class);
        assertEquals("00:11:22:33:44:55", again.getMac());
        assertEquals("510000", again.getRegionNo());
    }
}
