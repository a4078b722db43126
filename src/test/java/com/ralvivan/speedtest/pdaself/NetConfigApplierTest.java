package com.ralvivan.speedtest.pdaself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.ralvivan.speedtest.util.SpeedTestConfig;
import com.ralvivan.support.openapi.IHandlerLikeNotify;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.openapi.StNetMnger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.HandheldApplication;
import standin.Handheld;

/**
 * The PDA's network setup (DHCP, static IP, PPPoE, Wi-Fi) and its removal, as the settings dialogs
 * hand it to NetConfigApplier, on the handheld stand-in (a GE handheld). Like the other pdaself tests it runs
 * in their own sandbox (instrumentedPackages), so that the Application that utilcodex keeps stays theirs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HandheldApplication.class, instrumentedPackages = "com.ralvivan.speedtest.pdaself")
public class NetConfigApplierTest {

    private static final class Notify implements IHandlerLikeNotify {
        private final CountDownLatch done = new CountDownLatch(1);
        volatile int what;
        volatile int arg1;

        @Override
        public void onNotify(int what, int arg1, int arg2, Object obj) {
            this.what = what;
            this.arg1 = arg1;
            done.countDown();
        }

        Notify await() throws InterruptedException {
            assertTrue("no notification", done.await(60, TimeUnit.SECONDS));
            return this;
        }
    }

    private WifiManager wifi;

    @BeforeClass
    public static void ownHandheldRoot() {
        System.clearProperty("device.root"); // a handheld root of this sandbox's own, not one another sandbox serves
    }

    @AfterClass
    public static void leaveTheMachinesPaths() {
        System.clearProperty("device.root");
    }

    @Before
    public void setUp() throws Exception {
        Handheld.boot("ST-P009");
        SpeedTestConfig.testRunning = false;
        wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        assertEquals(SpeedTestOpenApi.DeviceSpeedType.GE, SpeedTestConfig.deviceSpeedType);
    }

    @Test
    public void dhcpTurnsWifiOffAndLeasesAnAddress() throws Exception {
        Notify notify = new Notify();
        NetConfigApplier.applyNetConfig(SpeedTestOpenApi.getParamToDHCP(), notify);
        assertEquals(0xA3, notify.await().what);
        assertEquals(0, notify.arg1);
        assertEquals("192.168.1.100", StNetMnger.getNCardProp().getIP());
        assertFalse(wifi.isWifiEnabled());
        assertTrue(SpeedTestConfig.testRunning);
    }

    @Test
    public void staticAddressReachesTheCardWithMaskAndGatewayInTheirPlaces() throws Exception {
        Notify notify = new Notify();
        // the dialogs' order: ip, gateway, mask, dns
        NetConfigApplier.applyNetConfig(SpeedTestOpenApi.getParamToStaticIP("192.168.10.20", "192.168.10.1",
                "255.255.255.0", "8.8.8.8"), notify);
        assertEquals(0xA4, notify.await().what);
        assertEquals(0, notify.arg1);
        StNetCfgInfo card = StNetMnger.getNCardProp();
        assertEquals("192.168.10.20", card.getIP());
        assertEquals("255.255.255.0", card.getNetmask());
        assertEquals("192.168.10.1", card.getGateway());
        assertEquals("8.8.8.8", card.getDNS1());
    }

    @Test
    public void pppoeDialsAndTheShutdownHangsUpAndClosesTheCard() throws Exception {
        Handheld.isp("ad12345678", "secret");
        Notify dialed = new Notify();
        NetConfigApplier.applyNetConfig(SpeedTestOpenApi.getParamToPPPoe("ad12345678", "secret"), dialed);
        assertEquals(0xA2, dialed.await().what);
        assertEquals(0, dialed.arg1);
        assertEquals(1, StNetMnger.getPPPoEState());

        Notify closed = new Notify();
        NetConfigApplier.disconnectNetwork(34, closed);
        assertEquals(4, closed.await().what);
        assertTrue(StNetMnger.getPPPoEState() != 1);
        assertFalse(StNetMnger.getNCardState());
    }

    @Test
    public void wifiModeOnlyReportsWhetherWifiIsOn() throws Exception {
        Notify on = new Notify();
        NetConfigApplier.applyNetConfig(new SpeedTestOpenApi.Netconfigurate(), on);
        assertEquals(NetConfigApplier.WIFI_NOTIFY_CODE, on.await().what);
        assertEquals(0, on.arg1);
        wifi.setWifiEnabled(false);
        Notify off = new Notify();
        NetConfigApplier.applyNetConfig(new SpeedTestOpenApi.Netconfigurate(), off);
        assertEquals(-1, off.await().arg1);
    }
}
