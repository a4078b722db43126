package app.onu.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnuDaoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * OpenHelperManager keeps its helper (and the database it opened) in a static that outlives a
     * Robolectric test: forget it, so that this test opens the database of its own application.
     */
    @Before
    public void freshDatabase() {
        OpenHelperManager.setHelper(null);
    }

    @Test
    public void rowsAreStoredReadBackAndDeleted() throws Exception {
        AreaCodeDao areaCodes = new AreaCodeDao(context);
        AreaCodeInfo yunNan = new AreaCodeInfo();
        yunNan.setAreaCode(AreaCodeInfo.AreaCode.YunNan);
        areaCodes.createOrUpdate(yunNan);
        areaCodes.createOrUpdate(yunNan);
        List<AreaCodeInfo> stored = areaCodes.queryAll();
        assertEquals(1, stored.size());
        assertEquals(AreaCodeInfo.AreaCode.YunNan, stored.get(0).getAreaCode());

        LoidAuthDao loids = new LoidAuthDao(context);
        loids.createOrUpdate(new LoidAuthInfo("loid-1", "pwd"));
        List<LoidAuthInfo> users = loids.queryForEq("IS_FACTORY", false);
        assertEquals("loid-1", users.get(0).getLoid());
        assertTrue(loids.queryForEq("IS_FACTORY", true).isEmpty());
        loids.delete(users);
        assertTrue(loids.queryAll().isEmpty());
    }

    @Test
    public void wanKeepsItsNetInfoFoundByColumnValues() throws Exception {
        WanNetInfoDao netInfos = new WanNetInfoDao(context);
        Wan.NetInfo netInfo = new Wan.NetInfo();
        netInfo.setIp("10.0.0.2");
        netInfo.setMask("255.255.255.0");
        netInfo.setGateway("10.0.0.1");
        netInfo.setDns1("10.0.0.1");
        netInfos.createOrUpdate(netInfo);

        Wan.NetInfo found = netInfos.queryForFirst(new String[]{"IP", "MASK", "GATEWAY", "DNS1", "DNS2"},
                new String[]{"10.0.0.2", "255.255.255.0", "10.0.0.1", "10.0.0.1", null});
        assertEquals("10.0.0.1", found.getGateway());
        assertNull(netInfos.queryForFirst(new String[]{"IP"}, new String[]{"10.0.0.2' OR '1'='1"}));

        WanDao wans = new WanDao(context);
        Wan wan = new Wan();
        wan.setServiceModel(Wan.ServiceModel.INTERNET);
        wan.setNetModel(Wan.NetModel.STATIC);
        wan.setVlanModel(Wan.VlanModel.TAG);
        wan.setVlanID(41);
        wan.setNetInfo(found);
        wans.createOrUpdate(wan);

        Wan stored = wans.queryForEq("IS_FACTORY", false).get(0);
        assertEquals(41, stored.getVlanID());
        assertEquals("10.0.0.2", stored.getNetInfo().getIp());
        // BaseOnuConfig finds the stored WAN of a service model by equals
        Wan sameService = new Wan();
        sameService.setServiceModel(Wan.ServiceModel.INTERNET);
        assertEquals(sameService, stored);
        sameService.setServiceModel(Wan.ServiceModel.IPTV);
        assertNotEquals(sameService, stored);
    }
}
