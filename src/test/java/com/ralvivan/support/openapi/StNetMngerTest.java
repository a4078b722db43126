package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.system.DeviceFiles;
import app.netcard.NetCardManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.Handheld;

/**
 * The handheld's eth0 and PPPoE through the SDK, on an XT model (ST327: shell tools) and a
 * senter_ctrl model (ST327 V5: the vendor network service).
 */
@RunWith(RobolectricTestRunner.class)
public class StNetMngerTest {

    private static final String[] MODELS = {"ST-4", "ST-P009"};

    private static final class Result implements IHandlerLikeNotify {
        private final CountDownLatch done = new CountDownLatch(1);
        private volatile int what;
        private volatile int arg1;
        private volatile int arg2;

        @Override
        public void onNotify(int what, int arg1, int arg2, Object obj) {
            this.what = what;
            this.arg1 = arg1;
            this.arg2 = arg2;
            done.countDown();
        }

        Result await() throws InterruptedException {
            assertTrue("no answer", done.await(60, TimeUnit.SECONDS));
            return this;
        }
    }

    @Test
    public void staticAddressIsSetAndReadBack() throws Exception {
        for (String model : MODELS) {
            Handheld.boot(model);
            Result result = new Result();
            StNetMnger.setStaticIP(new StNetCfgInfo("192.168.10.20", "255.255.255.0", "192.168.10.1",
                    "8.8.8.8", "8.8.4.4"), result);
            assertEquals(model, 164, result.await().what);
            assertEquals(model, 0, result.arg1);
            StNetCfgInfo read = StNetMnger.getNCardProp();
            assertEquals(model, "192.168.10.20", read.getIP());
            assertEquals(model, "255.255.255.0", read.getNetmask());
            assertEquals(model, "192.168.10.1", read.getGateway());
            assertEquals(model, "8.8.8.8", read.getDNS1());
            Result refused = new Result();
            StNetMnger.setStaticIP(new StNetCfgInfo("192.168.10.30", "255.255.300.0", "", "", ""), refused);
            assertEquals(model, -1, refused.await().arg1);
            assertEquals(model, 257, refused.arg2); // the netmask
            assertEquals(model, "192.168.10.20", StNetMnger.getNCardProp().getIP());
        }
    }

    @Test
    public void netcardPowersOnAndOff() throws IOException {
        for (String model : MODELS) {
            Handheld.boot(model);
            assertFalse(model, StNetMnger.getNCardState());
            StNetMnger.enableNcard();
            assertTrue(model, StNetMnger.getNCardState());
            StNetMnger.disableNcard();
            assertFalse(model, StNetMnger.getNCardState());
        }
    }

    @Test
    public void dhcpLeaseAddressMacAndCountersAreRead() throws Exception {
        for (String model : MODELS) {
            Handheld.boot(model);
            Result result = new Result();
            assertTrue(StNetMnger.startDHCP(result));
            assertEquals(model, 163, result.await().what);
            assertEquals(model, 0, result.arg1);
            assertEquals(model, "192.168.1.100", StNetMnger.getNCardProp().getIP());
            assertEquals(model, "192.168.1.1", StNetMnger.getNCardProp().getGateway());
            assertEquals(model, "00:0A:F5:27:00:01", StNetMnger.getNetcardMAC());
            Handheld.traffic(1500, 700);
            StNetMnger.NetworkNodeTraffic traffic = StNetMnger.getNetworkNodeCurrentTraffic(StNetMnger.NetworkNode.eth0);
            assertEquals(model, 1500, traffic.getRxByByte());
            assertEquals(model, 700, traffic.getTxByByte());
        }
    }

    @Test
    public void pppoeDialsReportsItsStateAndHangsUp() throws Exception {
        for (String model : MODELS) {
            Handheld.boot(model);
            Handheld.isp("ad12345678", "secret");
            StNetMnger.enableNcard();
            Result result = new Result();
            StNetMnger.startPPPoEDial("ad12345678", "secret", result);
            assertEquals(model, 162, result.await().what);
            assertEquals(model, 0, result.arg1);
            assertEquals(model, 1, StNetMnger.getPPPoEState());
            assertEquals(model, "10.64.0.2", StNetMnger.getPPPoEProp().getIP());
            Handheld.traffic(300, 100);
            assertEquals(model, 300, StNetMnger.getPPPoECurrentTraffic().getRxByByte());
            assertTrue(StNetMnger.stopPPPoEDial());
            assertEquals(model, 3, StNetMnger.getPPPoEState());
        }
    }

    @Test
    public void pppoeRefusedByTheIspReportsTheAuthenticationFailure() throws Exception {
        for (String model : MODELS) {
            Handheld.boot(model);
            Handheld.isp("ad12345678", "secret");
            StNetMnger.enableNcard();
            Result result = new Result();
            StNetMnger.startPPPoEDial("ad12345678", "wrong", result);
            assertEquals(model, 162, result.await().what);
            assertEquals(model, -1, result.arg1);
            assertEquals(model, NetCardManager.PppoeExitCode.EXIT_AUTH_TOPEER_FAILED.ordinal(), result.arg2);
            assertEquals(model, 3, StNetMnger.getPPPoEState());
        }
    }

    @Test
    public void lanSpeedIsWrittenWhereTheModelHasTheSwitch() throws IOException {
        Handheld.boot("ST-P009");
        StNetMnger.setSpeed(StNetMnger.SPEED_100_FULL_DUPLEX);
        assertEquals("3", new String(Files.readAllBytes(Paths.get(DeviceFiles.path("/sys/senter_ctrl/9897_mode")))));
        Handheld.boot("ST-4");
        StNetMnger.setSpeed(StNetMnger.SPEED_100_FULL_DUPLEX); // no switch file: nothing is written
    }
}
