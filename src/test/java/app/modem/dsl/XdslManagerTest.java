package app.modem.dsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import app.modem.dsl.DslCommands.DataKind;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.DslModemPeer;
import standin.Handheld;
import standin.ShadowSleepingSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSleepingSystemClock.class)
public class XdslManagerTest {

    /** A handheld with the modem on its line; a modem of another chip may have been there before. */
    static void plugIn(DslModemPeer modem) throws Exception {
        Handheld.boot("ST-4");
        Field driver = ModemDriver.class.getDeclaredField("instance");
        driver.setAccessible(true);
        driver.set(null, null);
        System.setProperty("addr.192.168.1.1", "127.0.0.1");
        System.setProperty("addr.192.168.1.1:23", String.valueOf(modem.getPort()));
        System.setProperty("addr.192.168.1.28", "127.0.0.1");
    }

    /** The rows of a kind once the pollers have published some. */
    static List<Bundle> await(Function<DataKind, List<Bundle>> line, DataKind kind) throws InterruptedException {
        List<Bundle> rows = line.apply(kind);
        for (int i = 0; i < 300 && (rows == null || rows.isEmpty()); i++) {
            Thread.sleep(100);
            rows = line.apply(kind);
        }
        return rows;
    }

    static Bundle row(List<Bundle> rows, String key, String value) {
        for (Bundle row : rows) {
            if (value.equals(row.getString(key))) {
                return row;
            }
        }
        throw new AssertionError("no " + key + "=" + value + " in " + rows);
    }

    @Test
    public void queryGivesEachKindOfLineData() throws Exception {
        try (DslModemPeer modem = new DslModemPeer("BCM963268", 0, "admin")) {
            plugIn(modem);
            XdslManager manager = XdslManager.getInstance();
            assertTrue(manager.start3());
            try {
                Bundle condition = await(manager::query, DataKind.Condtion).get(0);
                assertEquals("Showtime", condition.getString("Oper_Status"));
                assertEquals("1", condition.getString("ActivedTimes"));
                assertEquals("24344 Kbps", row(await(manager::query, DataKind.Params), "phy_name", "NameVl_MaxSpeed").getString("phy_down"));
                assertEquals("2", row(await(manager::query, DataKind.ErrorStatistics), "phy_name", "NameVl_CRC").getString("phy_up"));
                assertEquals("35", row(await(manager::query, DataKind.Pvc), "name", "aal5-1").getString("VCI"));
                assertEquals("Disabled", row(await(manager::query, DataKind.ModemMode), "KeyName", "30a").getString("KeyValue"));
                assertEquals(6, await(manager::query, DataKind.PbParam).size());
                assertEquals("BDCM - 0xa48c", await(manager::query, DataKind.DsLAN).get(0).getString("KeyValue"));
                assertEquals(4096, await(manager::query, DataKind.ChannelBits).size());
                assertEquals(4096, await(manager::query, DataKind.SNRinfo).size());
                assertTrue(manager.query(DataKind.Time).isEmpty());
            } finally {
                manager.stop();
            }
            assertNull(manager.query(DataKind.Params));
        }
    }
}
