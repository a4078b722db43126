package com.ralvivan.support.openapi.onu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.device.system.DeviceFiles;
import app.gather.GatherProxy;
import app.gather.GatherStub;
import app.onu.acs.config.OnuOperations;
import app.onu.cmd.EgOnuController;
import app.onu.command2.OnuCommandController;
import app.onu.command3.EgOnuDevice;
import device.power.box.impl.BluetoothBoxPowerController;
import onu.command.OnuAdapter;
import onu.device.OnuState;
import standin.Handheld;
import standin.OnuPeer;
import standin.OnuShellA;
import standin.OnuShellC;

import com.ralvivan.support.newonu.beans.PackageUpgrade;
import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.openapi.onu.bean.AcsRegStatus;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsStatus;
import com.ralvivan.support.openapi.onu.bean.LLIDReleated;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;
import com.ralvivan.support.openapi.onu.bean.Wan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The ONU jobs from ONUHelper and IConfigure, over the Bluetooth box against the ONU stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OnuHelperTest extends OnuBoxFixture {
    private static final LinkedBlockingQueue<GatherProxy.Report> usage = new LinkedBlockingQueue<>();

    /** What ONUHelper reports of the ONU's usage to the statistics service, from this test on. */
    @Before
    public void statisticsService() {
        usage.clear();
        GatherStub.getInstance(new GatherStub.ReportListener() {
            @Override
            public void onReport(GatherProxy.Report report) {
                usage.add(report);
            }
        });
    }

    @Test
    public void sessionPicksTheDriverOfTheOnuType() throws Exception {
        OnuOperations onu = start("TypeA");
        assertTrue(onu instanceof OnuAdapter);
        assertEquals(OnuConst.OnuType.TypeA, OnuState.getInstance().getOnuType());
        assertEquals(100, onu.getMaxClients());
        GatherProxy.Report used;
        do { // reports of other functions, and the ONU's stops of the tests before, may still be on their way
            used = usage.poll(20, TimeUnit.SECONDS);
        } while (used != null && (used.getFunction() != GatherProxy.Report.FunctionType.Onu
                || used.getOperation() != GatherProxy.Report.OperationType.Init));
        assertNotNull("the ONU's start was reported", used);
        // the box's own info is kept for the other screens
        assertEquals("ST116", RuntimeEnvironment.getApplication()
                .getSharedPreferences("ST327Seedtest", Context.MODE_PRIVATE).getString("moduleApSsid", null));
        tearDown();
        onu = start("TypeC");
        assertTrue(onu instanceof EgOnuController);
        assertEquals(OnuConst.OnuType.TypeC, OnuState.getInstance().getOnuType());
        assertEquals(OnuConst.PonType.GPON, OnuState.getInstance().getPonType());
        assertEquals(1000, onu.getMaxClients());
        tearDown();
        assertTrue(start("TypeB") instanceof OnuCommandController);
        assertEquals(OnuConst.OnuType.TypeB, OnuState.getInstance().getOnuType());
        tearDown();
        // same prompt as TypeC: told apart by its answer to the WLAN query
        assertTrue(start("TypeCSmart") instanceof EgOnuDevice);
        assertEquals(OnuConst.OnuType.TypeCSmart, OnuState.getInstance().getOnuType());
    }

    @Test
    public void destroyedSessionStartsAgain() throws Exception {
        OnuOperations onu = start("TypeA");
        assertTrue(onu.sendHeartbeat());
        helper.destroy();
        helper = ONUHelper.getInstance(RuntimeEnvironment.getApplication(), ONUHelper.Platform.BoxBt, BOX);
        assertEquals(OnuConst.ErrorNO.SUCCESS, helper.init(null));
        assertTrue(((OnuOperations) helper.getConfigure()).sendHeartbeat());
    }

    /** The ONU shell over the box's Wi-Fi: telnet to 192.168.2.1:23, pointed at the stand-in. */
    @Test
    public void telnetOverTheBoxWifiIsWatched() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("ST116", BOX, "[WPA2-PSK-CCMP]", -40, 2412)));
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("\"ST116\"");
        shadowOf(wifi).setConnectionInfo(joined);
        OnuPeer peer = boxPeer("TypeA");
        System.setProperty("addr.192.168.2.1", "127.0.0.1");
        System.setProperty("addr.192.168.2.1:23", String.valueOf(peer.listen(0)));
        try {
            helper = ONUHelper.getInstance(RuntimeEnvironment.getApplication(), ONUHelper.Platform.BoxWifi, BOX);
            assertTrue(helper.createChannel());
            assertTrue(helper.powerOn());
            LinkedBlockingQueue<Integer> errors = new LinkedBlockingQueue<>();
            helper.setOnuStateListener((e, flag) -> errors.add(flag));
            assertEquals(OnuConst.ErrorNO.SUCCESS, helper.init(OnuConst.PonType.GPON));
            assertTrue(helper.getConfigure() instanceof OnuAdapter);
            assertTrue(((OnuOperations) helper.getConfigure()).sendHeartbeat());
            // the shell's idle time (20 s on the handheld), after which its keep-alive finds the ONU gone, short here
            Field inner = ONUHelper.class.getDeclaredField("helper");
            Field telnet = Class.forName("app.onu.helper.OnuWifiHelper").getDeclaredField("telnetClient");
            Field idle = Class.forName("b.d.v.s.network.ShellSession").getDeclaredField("idleTimeoutMillis");
            inner.setAccessible(true);
            telnet.setAccessible(true);
            idle.setAccessible(true);
            idle.setLong(telnet.get(inner.get(helper)), 1000);
            peer.close();
            // the ONU went away: the telnet listener reports it as a link error (flag 0)
            assertEquals(Integer.valueOf(0), errors.poll(30, TimeUnit.SECONDS));
            helper = null;
        } finally {
            peer.close();
            System.clearProperty("addr.192.168.2.1");
            System.clearProperty("addr.192.168.2.1:23");
        }
    }

    /** The handheld's own ONU module: power pins, the LAN port to 192.168.2.1:23, the PON image to boot. */
    @Test
    public void pdaModuleOverTheLanPort() throws Exception {
        Handheld.boot("ST-4");
        File backups = new File(DeviceFiles.path("/data2/onu_sys/sys_back"));
        assertTrue(backups.isDirectory() || backups.mkdirs());
        Files.write(new File(backups, "onu_gpon_v2.bin").toPath(), "gpon image".getBytes());
        OnuPeer peer = new OnuPeer(OnuPeer.shellOf("TypeC"), 200);
        System.setProperty("addr.192.168.2.1", "127.0.0.1");
        System.setProperty("addr.192.168.2.1:23", String.valueOf(peer.listen(0)));
        try {
            helper = ONUHelper.getInstance(RuntimeEnvironment.getApplication());
            assertTrue(helper.powerOn());
            assertTrue(helper.createChannel());
            assertEquals(OnuConst.ErrorNO.SUCCESS, helper.init(OnuConst.PonType.GPON));
            assertTrue(helper.getConfigure() instanceof EgOnuController);
            assertEquals("gpon image", new String(Files.readAllBytes(
                    new File(DeviceFiles.path("/data2/onu_sys/upgrade.bin")).toPath())));
            // as the ONU screen leaves it: session, LAN port and module power all released
            assertTrue(helper.destroy());
            assertTrue(helper.destroyChannel());
            assertTrue(helper.powerOff());
            helper = null;
        } finally {
            peer.close();
            System.clearProperty("addr.192.168.2.1");
            System.clearProperty("addr.192.168.2.1:23");
        }
    }

    @Test
    public void netMirrorPackageGoesToTheWifiBox() throws Exception {
        boxPeer("TypeC");
        helper = ONUHelper.getInstance(RuntimeEnvironment.getApplication(), ONUHelper.Platform.BoxWifi, BOX);
        assertTrue(helper.createChannel());
        assertTrue(helper.setNetMirror(new PackageUpgrade()));
    }

    @Test
    public void deviceIdentity() throws Exception {
        IConfigure onu = start("TypeC");
        assertEquals("CTCC_V1_201905201200", onu.getDeviceInfo().extendVersion);
        assertEquals(AreaCodeInfo.Operator.CTCC, onu.getOperator());
        assertEquals("2019-05-20", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(((OnuOperations) onu).getDate()));
    }

    @Test
    public void opticalLinkAndStatistics() throws Exception {
        OnuOperations onu = start("TypeC");
        assertTrue(onu.isOpticalConnected());
        assertEquals("-18.500", onu.getOpticalPower().getRxPower());
        assertEquals("93", onu.getWanStatistics().packetsSent);
        LLIDReleated llid = onu.getLLIDReleated();
        assertEquals("1, 2", llid.GEMPORT);
        assertEquals("0", llid.TCONTS);
    }

    /** TypeA's link state, TypeB's laser, TypeCSmart's DDMI. */
    @Test
    public void opticalPowerOfTheOtherFamilies() throws Exception {
        String[][] families = {{"TypeA", "-18.20"}, {"TypeB", "-18.500"}, {"TypeCSmart", "-18.500"}};
        for (String[] family : families) {
            tearDown();
            OnuOperations onu = start(family[0]);
            assertTrue(onu.isOpticalConnected());
            assertEquals(family[1], onu.getOpticalPower().getRxPower());
        }
    }

    /** A TypeA ONU up for a long time: GEM packet counters past 2^31. */
    @Test
    public void longUpCountersTypeA() throws Exception {
        boxPeer(new OnuShellA() {
            @Override
            protected String run(List<String> w) {
                return String.join(" ", w).endsWith("getgemstat")
                        ? lines("PacketsSent=3000000000", "PacketsReceived=2500000000", "DropPackets=0", "fttxcmd success")
                        : super.run(w);
            }
        });
        assertEquals("3000000000", init().getWanStatistics().packetsSent);
    }

    @Test
    public void ponCredentialsAndAuthState() throws Exception {
        IConfigure onu = start("TypeC");
        assertTrue(onu.setGPONAuthInfo(new GponAuthInfo("ACME12345678", "pass'word")));
        GponAuthInfo read = onu.getGPONAuthInfo();
        assertEquals("ACME12345678", read.getSn());
        assertEquals("pass'word", read.getPassword());
        assertTrue(onu.setAuthPassword("cmcc1234"));
        assertEquals("cmcc1234", onu.getAuthPassword());
        GponAuthStatus status = onu.getGponAuthStatus();
        assertEquals(GponAuthStatus.RegStatus.REG_OPERATION, status.getRegStatus());
        assertEquals("1", status.getPonId());
    }

    @Test
    public void loid() throws Exception {
        IConfigure onu = start("TypeC");
        assertEquals(LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT, onu.getLoidAuthStatus().getAuthStatus());
        assertTrue(onu.setLoidAuthInfo(new LoidAuthInfo("loid0001", "pw01")));
        assertEquals("loid0001", onu.getLoidAuthInfo().getLoid());
        assertEquals(LoidAuthStatus.AuthStatus.SUCCESS, onu.getLoidAuthStatus().getAuthStatus());
    }

    @Test
    public void itmsIdentityAndAcsConfig() throws Exception {
        IConfigure onu = null;
        for (String family : new String[]{"TypeA", "TypeC"}) { // the ITMS identity below on TypeC
            tearDown();
            onu = start(family);
            assertTrue(onu.setItmsConfig(new Tr069Config("http://acs.example:7547", "acs", "secret", "req", "reqpw")));
            Tr069Config config = onu.getItmsConfig();
            assertEquals("http://acs.example:7547", config.getUrl());
            assertEquals("reqpw", config.getRequestPassword());
        }
        ItmsAuthInfo auth = onu.getItmsAuthInfo();
        auth.manufacturerOUI = "534547";
        auth.serialNumber = "ACME0000ABC123";
        assertTrue(onu.setItmsAuthInfo(auth));
        assertEquals("ACME0000ABC123", onu.getItmsAuthInfo().serialNumber);
        assertEquals(ItmsStatus.InformState.REPORTED_SUCCESS, onu.getItmsStatus().getInformState());
    }

    @Test
    public void wanConnections() throws Exception {
        for (String family : new String[]{"TypeA", "TypeC"}) {
            tearDown();
            IConfigure onu = start(family);
            Wan wan = new Wan();
            wan.setServiceModel(Wan.ServiceModel.INTERNET);
            wan.setNetModel(Wan.NetModel.PPPOE);
            wan.setVlanModel(Wan.VlanModel.TAG);
            wan.setVlanID(100);
            wan.setPppoe(new Wan.PPPoE());
            wan.getPppoe().setUser("user01");
            wan.getPppoe().setPassword("pw01");
            assertEquals(Wan.ErrorNO.SUCCESS, onu.createWan(wan));
            assertEquals(Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED, onu.createWan(wan));
            Wan internet = find(onu.getWans(), Wan.ServiceModel.INTERNET);
            assertEquals("user01", internet.getPppoe().getUser());
            assertEquals(100, internet.getVlanID());
            internet.getPppoe().setUser("user02");
            assertEquals(Wan.ErrorNO.SUCCESS, onu.modifyWan(internet));
            assertEquals("user02", find(onu.getWans(), Wan.ServiceModel.INTERNET).getPppoe().getUser());
            assertEquals(Wan.ErrorNO.SUCCESS, onu.deleteWan(internet));
            assertEquals(null, find(onu.getWans(), Wan.ServiceModel.INTERNET));
        }
    }

    @Test
    public void zeroConfigRegistration() throws Exception {
        for (String family : new String[]{"TypeA", "TypeC"}) {
            tearDown();
            IConfigure onu = start(family);
            AreaCodeInfo area = new AreaCodeInfo();
            area.setAreaCode(AreaCodeInfo.AreaCode.YunNan);
            LoidAuthInfo loid = new LoidAuthInfo("loid0001", "pw01");
            assertTrue(onu.prepareRegisterConfig(loid, area));
            assertEquals("http://127.0.0.1:7547/acs", onu.getItmsConfig().getUrl());
            assertNotEquals(AcsRegStatus.REGISTER_PROCESS.SUCCESS, onu.getRegisterStatus().getRegisterProcess());
            assertTrue(onu.register(loid));
            AcsRegStatus.REGISTER_PROCESS process = null;
            for (int poll = 0; poll < 5 && process != AcsRegStatus.REGISTER_PROCESS.SUCCESS; poll++) {
                process = onu.getRegisterStatus().getRegisterProcess();
            }
            assertEquals(AcsRegStatus.REGISTER_PROCESS.SUCCESS, process);
        }
    }

    /** A TypeA LOID with shell characters reaches the box's registration as it is. */
    @Test
    public void registrationLoidWithShellCharactersTypeA() throws Exception {
        String[] registered = new String[1];
        boxPeer(new OnuShellA() {
            @Override
            protected String run(List<String> w) {
                String out = super.run(w);
                registered[0] = get("tr069test", "RegistLoid");
                return out;
            }
        });
        assertTrue(init().register(new LoidAuthInfo("lo'id;$1", "pw01")));
        assertEquals("lo'id;$1", registered[0]);
    }

    /** TypeA's bind mode, TypeB's test mode, TypeC's IPTV (OTHER) WAN bound to the LAN: each reads back at once. */
    @Test
    public void simulationMode() throws Exception {
        for (String family : new String[]{"TypeA", "TypeB", "TypeC", "TypeCSmart"}) {
            tearDown();
            IConfigure onu = start(family);
            assertEquals(OnuConst.SimulationMode.INTERNET, onu.getSimulationMode());
            Wan iptv = new Wan();
            iptv.setServiceModel(Wan.ServiceModel.OTHER);
            iptv.setNetModel(Wan.NetModel.BRIDGE);
            iptv.setVlanModel(Wan.VlanModel.UNTAG);
            assertEquals(Wan.ErrorNO.SUCCESS, onu.createWan(iptv));
            assertTrue(onu.setSimulationMode(OnuConst.SimulationMode.IPTV));
            assertEquals(OnuConst.SimulationMode.IPTV, onu.getSimulationMode());
        }
    }

    @Test
    public void ponTypeSwitchRestartsTheSession() throws Exception {
        assertEquals(OnuConst.ErrorNO.SUCCESS, connect("TypeC").init(OnuConst.PonType.EPON));
        assertEquals(OnuConst.PonType.EPON, ((OnuOperations) helper.getConfigure()).getPonType());
        assertEquals(OnuConst.PonType.EPON, OnuState.getInstance().getPonType());
    }

    @Test
    public void rebootAndClear() throws Exception {
        OnuOperations onu = start("TypeC");
        assertTrue(onu.clear());
        assertTrue(helper.reboot());
        helper = ONUHelper.getInstance(RuntimeEnvironment.getApplication(), ONUHelper.Platform.BoxBt, BOX);
        assertEquals(OnuConst.ErrorNO.SUCCESS, helper.init(null));
    }

    @Test
    public void areaCode() throws Exception {
        OnuOperations onu = start("TypeC");
        AreaCodeInfo area = new AreaCodeInfo();
        area.setAreaCode(AreaCodeInfo.AreaCode.HeBei);
        area.setOperator(AreaCodeInfo.Operator.CUCC);
        assertTrue(onu.setAreaCode(area));
        assertEquals(AreaCodeInfo.AreaCode.HeBei, onu.getAreaCodeInfo().getAreaCode());
    }

    @Test
    public void ponToLanMapping() throws Exception {
        OnuOperations onu = start("TypeC");
        assertTrue(onu.enableMap2Lan());
        assertTrue(onu.disableMap2Lan());
    }

    @Test
    public void voip() throws Exception {
        IConfigure onu = start("TypeC");
        VoIP voip = onu.getVoIP();
        voip.setVoIPBasicPortEnable(true);
        voip.setVoIPSIPProtocol(VoIPCommon.SIPProtocol.IMSSIP);
        voip.setVoIPBasicRegistrarServer("sip.example");
        voip.setVoIPBasicSIPPassword("sip pw");
        voip.setVoIPAdvancedSIPDomain("ims.example");
        assertTrue(onu.setVoIP(voip));
        VoIP read = onu.getVoIP();
        assertEquals("sip.example", read.getVoIPBasicRegistrarServer());
        assertEquals("sip pw", read.getVoIPBasicSIPPassword());
        assertEquals(VoIPCommon.SIPProtocol.IMSSIP, read.getVoIPSIPProtocol());
        assertEquals("ims.example", read.getVoIPAdvancedSIPDomain());
        assertEquals(VoIPCommon.VoipStatus.up, onu.getVoipStatus());
    }

    @Test
    public void dhcpOptions() throws Exception {
        OnuOperations onu = start("TypeC");
        assertTrue(onu.getDhcpState());
        assertTrue(onu.setDhcpState(false));
        assertFalse(onu.getDhcpState());
        String tr069 = onu.getRawWans().get(0).getWanInterface();
        assertTrue(onu.setWanDhcpRelayState(tr069, true));
        assertTrue(onu.setWanDhcpState(tr069, false));
        assertNotNull(tr069);
    }

    /** A TypeC WAN whose IFIdx the box prints empty is still listed. */
    @Test
    public void rawWanWithEmptyIfIndex() throws Exception {
        boxPeer(new OnuShellC() {
            @Override
            protected String run(List<String> w) {
                return super.run(w).replace("IFIdx=0\r\n", "IFIdx=\r\n");
            }
        });
        List<RawWan> wans = init().getRawWans();
        assertEquals(1, wans.size());
        assertEquals(Wan.ServiceModel.TR069, wans.get(0).serviceModel);
    }

    /** The box's simulated power switch answers like the real one: powering on succeeds. */
    @Test
    public void simulatedPowerOn() throws Exception {
        boxPeer("TypeA");
        BluetoothBoxPowerController power = new BluetoothBoxPowerController(box);
        assertTrue(power.powerOnSimulate());
        assertTrue(OnuState.getInstance().isBoxReady());
    }
}
