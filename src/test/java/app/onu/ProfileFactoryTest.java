package app.onu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;

import org.junit.Test;

/**
 * Reads src/test/resources/app/onu/onu_profile.properties, which stands before the shipped one on the test class path.
 */
public class ProfileFactoryTest {

    @Test
    public void areaProfileGivesTheTr069WanAndAcsSettings() {
        AreaCodeInfo area = new AreaCodeInfo();
        area.setAreaCode(AreaCodeInfo.AreaCode.YunNan);

        Wan wan = ProfileFactory.getWanConfig(area);
        assertEquals(Wan.ServiceModel.TR069, wan.getServiceModel());
        assertEquals(Wan.NetModel.DHCP, wan.getNetModel());
        assertEquals(Wan.VlanModel.TAG, wan.getVlanModel());
        assertEquals(46, wan.getVlanID());

        Tr069Config config = ProfileFactory.getTr069Config(area);
        assertEquals("http://127.0.0.1:7547/acs", config.getUrl());
        assertEquals("acs-user", config.getAcsUser());
        assertEquals("cr-pwd", config.getRequestPassword());
    }

    @Test
    public void anAreaNotFilledInNamesTheMissingKey() {
        AreaCodeInfo area = new AreaCodeInfo();
        area.setAreaCode(AreaCodeInfo.AreaCode.HeBei);
        try {
            ProfileFactory.getWanConfig(area);
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("HeBei.wan.netModel"));
        }
    }
}
