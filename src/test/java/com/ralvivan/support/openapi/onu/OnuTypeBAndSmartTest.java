package com.ralvivan.support.openapi.onu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import app.onu.acs.config.OnuOperations;

import com.ralvivan.support.newonu.beans.RawWan;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.GponAuthInfo;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;
import com.ralvivan.support.openapi.onu.bean.WlanInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.OnuShellB;
import standin.OnuShellCSmart;

import java.util.List;

/**
 * The ONU jobs whose path in the TypeB (command2) and TypeCSmart (command3) drivers differs from
 * TypeA/TypeC, from ONUHelper and IConfigure over the Bluetooth box against the ONU stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OnuTypeBAndSmartTest extends OnuBoxFixture {
    private static Wan pppoe(Wan.ServiceModel service, String user) {
        Wan wan = new Wan();
        wan.setServiceModel(service);
        wan.setNetModel(Wan.NetModel.PPPOE);
        wan.setVlanModel(Wan.VlanModel.TAG);
        wan.setVlanID(100);
        wan.setPppoe(new Wan.PPPoE());
        wan.getPppoe().setUser(user);
        wan.getPppoe().setPassword("pw01");
        return wan;
    }

    /** ctwan add/delete, read back through "ctwan showstatus" with the names of "wan show". */
    @Test
    public void wanConnectionsTypeB() throws Exception {
        IConfigure onu = start("TypeB");
        assertEquals(Wan.ErrorNO.SUCCESS, onu.createWan(pppoe(Wan.ServiceModel.INTERNET, "user01")));
        assertEquals(Wan.ErrorNO.FAIL_SERVICE_MODE_ALREADY_EXISTED, onu.createWan(pppoe(Wan.ServiceModel.INTERNET, "x")));
        Wan internet = find(onu.getWans(), Wan.ServiceModel.INTERNET);
        assertEquals("2_INTERNET_R_VID_100", internet.getName());
        assertEquals("user01", internet.getPppoe().getUser());
        internet.getPppoe().setUser("user02");
        // modify is delete, then create
        assertEquals(Wan.ErrorNO.SUCCESS, onu.modifyWan(internet));
        assertEquals("user02", find(onu.getWans(), Wan.ServiceModel.INTERNET).getPppoe().getUser());
        assertEquals(Wan.ErrorNO.SUCCESS, onu.deleteWan(internet));
        assertNull(find(onu.getWans(), Wan.ServiceModel.INTERNET));
        assertEquals(Wan.ErrorNO.FAIL_WAN_NO_EXIST, onu.deleteWan(internet));
    }

    /** A PPPoE password holding a space reaches the device whole. */
    @Test
    public void pppoePasswordWithSpaceTypeB() throws Exception {
        IConfigure onu = start("TypeB");
        Wan wan = pppoe(Wan.ServiceModel.INTERNET, "user01");
        wan.getPppoe().setPassword("pw 01");
        assertEquals(Wan.ErrorNO.SUCCESS, onu.createWan(wan));
        assertEquals("pw 01", find(onu.getWans(), Wan.ServiceModel.INTERNET).getPppoe().getPassword());
    }

    /** GPON serial and password and the LOID through mdm and loid; the auth state from the LOID parameter. */
    @Test
    public void ponCredentialsAndLoidTypeB() throws Exception {
        IConfigure onu = start("TypeB");
        assertTrue(onu.setGPONAuthInfo(new GponAuthInfo("ACME12345678", "")));
        GponAuthInfo read = onu.getGPONAuthInfo();
        assertEquals("ACME12345678", read.getSn());
        assertEquals("", read.getPassword());
        assertEquals(LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT, onu.getLoidAuthStatus().getAuthStatus());
        assertTrue(onu.setLoidAuthInfo(new LoidAuthInfo("loid0001", "pw01")));
        assertEquals("pw01", onu.getLoidAuthInfo().getPassword());
        assertEquals(LoidAuthStatus.AuthStatus.SUCCESS, onu.getLoidAuthStatus().getAuthStatus());
    }

    /** Only the changed ACS fields are written; an ACS password holding "hgw" is sent as given. */
    @Test
    public void acsConfigTypeB() throws Exception {
        IConfigure onu = start("TypeB");
        assertTrue(onu.setItmsConfig(new Tr069Config("http://acs.example:7547", "acs", "hgw0001", "req", "reqpw")));
        Tr069Config config = onu.getItmsConfig();
        assertEquals("http://acs.example:7547", config.getUrl());
        assertEquals("hgw0001", config.getAcsPassword());
        assertEquals("reqpw", config.getRequestPassword());
    }

    /** Firmware built after the ITMS cutoff (2016-07-09 22:00) keeps its serial on a non-factory write. */
    @Test
    public void itmsIdentityKeptOnLaterFirmwareTypeB() throws Exception {
        boxPeer(new OnuShellB() {
            @Override
            protected String run(List<String> w) {
                return super.run(w).replace("Build Timestamp: 190520_1200", "Build Timestamp: 170101_0000");
            }
        });
        OnuOperations onu = init();
        ItmsAuthInfo auth = onu.getItmsAuthInfo();
        String serial = auth.serialNumber;
        auth.serialNumber = "ACME0000ABC123";
        assertTrue(onu.setItmsAuthInfo(auth));
        assertEquals(serial, onu.getItmsAuthInfo().serialNumber);
    }

    /** Firmware after 2017-04-23 keeps the area code in the device's Province parameter. */
    @Test
    public void areaCodeTypeB() throws Exception {
        OnuOperations onu = start("TypeB");
        AreaCodeInfo area = new AreaCodeInfo();
        area.setAreaCode(AreaCodeInfo.AreaCode.HeBei);
        area.setOperator(AreaCodeInfo.Operator.CUCC);
        assertTrue(onu.setAreaCode(area));
        AreaCodeInfo read = onu.getAreaCodeInfo();
        assertEquals(AreaCodeInfo.AreaCode.HeBei, read.getAreaCode());
        // read from the device, which keeps no operator: not the stored row
        assertEquals(AreaCodeInfo.Operator.CTCC, read.getOperator());
    }

    /** restoredefault brings back the factory WANs; the ONU then starts again. */
    @Test
    public void resetTypeB() throws Exception {
        IConfigure onu = start("TypeB");
        assertEquals(Wan.ErrorNO.SUCCESS, onu.createWan(pppoe(Wan.ServiceModel.INTERNET, "user01")));
        assertTrue(helper.reset());
        assertNull(find(init().getWans(), Wan.ServiceModel.INTERNET));
    }

    /** The TR069 WAN is changed in place; an IPTV WAN gets DHCP relay; others through prolinecmd. */
    @Test
    public void wanConnectionsSmart() throws Exception {
        OnuOperations onu = start("TypeCSmart");
        assertEquals(Wan.ErrorNO.SUCCESS, onu.createWan(pppoe(Wan.ServiceModel.TR069, "tr069")));
        assertEquals(Wan.NetModel.PPPOE, find(onu.getWans(), Wan.ServiceModel.TR069).getNetModel());
        assertEquals(Wan.ErrorNO.SUCCESS, onu.createWan(pppoe(Wan.ServiceModel.INTERNET, "user01")));
        Wan internet = find(onu.getWans(), Wan.ServiceModel.INTERNET);
        internet.getPppoe().setUser("user02");
        internet.setVlanID(200);
        assertEquals(Wan.ErrorNO.SUCCESS, onu.modifyWan(internet));
        internet = find(onu.getWans(), Wan.ServiceModel.INTERNET);
        assertEquals("user02", internet.getPppoe().getUser());
        assertEquals(200, internet.getVlanID());
        assertEquals(Wan.ErrorNO.SUCCESS, onu.deleteWan(internet));
        assertNull(find(onu.getWans(), Wan.ServiceModel.INTERNET));
        Wan iptv = new Wan();
        iptv.setServiceModel(Wan.ServiceModel.IPTV);
        iptv.setNetModel(Wan.NetModel.BRIDGE);
        iptv.setVlanModel(Wan.VlanModel.UNTAG);
        assertEquals(Wan.ErrorNO.SUCCESS, onu.createWan(iptv));
        for (RawWan raw : onu.getRawWans()) {
            assertEquals(raw.serviceModel == Wan.ServiceModel.IPTV, raw.dhcpRelay);
        }
    }

    @Test
    public void dhcpOptionsSmart() throws Exception {
        OnuOperations onu = start("TypeCSmart");
        assertTrue(onu.getDhcpState());
        assertTrue(onu.setDhcpState(false));
        assertFalse(onu.getDhcpState());
        String tr069 = onu.getRawWans().get(0).getWanInterface();
        assertTrue(onu.setWanDhcpRelayState(tr069, true));
        assertTrue(onu.getRawWans().get(0).dhcpRelay);
        assertTrue(onu.setWanDhcpState(tr069, false));
        assertFalse(onu.getRawWans().get(0).dhcpEnable);
    }

    /** A TypeCSmart WAN whose IFIdx the box prints empty is still listed. */
    @Test
    public void rawWanWithEmptyIfIndexSmart() throws Exception {
        boxPeer(new OnuShellCSmart() {
            @Override
            protected String run(List<String> w) {
                return super.run(w).replace("IFIdx=0\r\n", "IFIdx=\r\n");
            }
        });
        List<RawWan> wans = init().getRawWans();
        assertEquals(1, wans.size());
        assertEquals(Wan.ServiceModel.TR069, wans.get(0).serviceModel);
    }

    @Test
    public void wlanAndWpsSmart() throws Exception {
        IConfigure onu = start("TypeCSmart");
        assertTrue(onu.getWlanApState());
        assertTrue(onu.setWlanApState(false));
        assertFalse(onu.getWlanApState());
        WlanInfo guest = new WlanInfo();
        guest.ssid = "guest";
        guest.wirelessMode = WlanInfo.WirelessMode.BGN_MIXED;
        guest.authMode = WlanInfo.AuthMode.WPA2PSK;
        guest.encrypType = WlanInfo.EncrypType.AES;
        guest.password = "guest pass";
        guest.channel = 11;
        guest.enableSSID = true;
        assertTrue(onu.addWlanInfo(guest));
        guest.newSsid = "visitors";
        assertTrue(onu.changeWlanInfo(guest));
        List<WlanInfo> wlans = onu.getWlanInfos();
        assertEquals(2, wlans.size());
        assertEquals("visitors", wlans.get(1).ssid);
        assertEquals("guest pass", wlans.get(1).password);
        assertEquals(WlanInfo.AuthMode.WPA2PSK, wlans.get(1).authMode);
        assertFalse(onu.getWpsEnable());
        assertTrue(onu.setWpsEnable(true));
        assertTrue(onu.getWpsEnable());
        assertTrue(onu.setWpsMode(true));
        assertTrue(onu.getWpsMode());
    }

    @Test
    public void ponCredentialsAndLoidSmart() throws Exception {
        IConfigure onu = start("TypeCSmart");
        assertTrue(onu.setGPONAuthInfo(new GponAuthInfo("ACME12345678", "pass'word")));
        assertEquals("pass'word", onu.getGPONAuthInfo().getPassword());
        assertTrue(onu.setLoidAuthInfo(new LoidAuthInfo("loid0001", "pw01")));
        assertEquals("loid0001", onu.getLoidAuthInfo().getLoid());
        assertEquals(LoidAuthStatus.AuthStatus.SUCCESS, onu.getLoidAuthStatus().getAuthStatus());
    }

    @Test
    public void acsConfigSmart() throws Exception {
        IConfigure onu = start("TypeCSmart");
        assertTrue(onu.setItmsConfig(new Tr069Config("http://acs.example:7547", "acs", "secret", "req", "reqpw")));
        Tr069Config config = onu.getItmsConfig();
        assertEquals("http://acs.example:7547", config.getUrl());
        assertEquals("secret", config.getAcsPassword());
        assertEquals("reqpw", config.getRequestPassword());
    }

    /** A TypeCSmart ONU up for a long time: frame counters past 2^31, GEM Port lines that end at the port. */
    @Test
    public void longUpCountersAndGemPortsSmart() throws Exception {
        boxPeer(new OnuShellCSmart() {
            @Override
            protected String run(List<String> w) {
                String line = String.join(" ", w);
                if (line.endsWith("ponwanstats")) {
                    return lines("RxFrameCnt: 3000000000, TxFrameCnt: 2500000000, RxBroadcastCnt: 3, TxBroadcastCnt: 2,",
                            "RxMulticastCnt: 1, TxMulticastCnt: 1, RxDropCnt: 0, TxDropCnt: 0, RxCrcCnt: 0");
                } else if (line.endsWith("gemport")) {
                    return lines("GEM Port: 1", "GEM Port: 2");
                }
                return super.run(w);
            }
        });
        OnuOperations onu = init();
        assertEquals("2500000003", onu.getWanStatistics().packetsSent);
        assertEquals("3000000004", onu.getWanStatistics().packetsReceived);
        assertEquals("1, 2", onu.getLLIDReleated().GEMPORT);
    }

    @Test
    public void rebootSmart() throws Exception {
        start("TypeCSmart");
        assertTrue(helper.reboot());
        assertTrue(init().getWlanApState());
    }
}
