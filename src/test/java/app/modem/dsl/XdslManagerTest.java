package app.modem.dsl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import app.modem.dsl.DslCommands.DataKind;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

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

    /** The rows of a kind once the pollers have published them all: each poll refills the list that query hands out. */
    static List<Bundle> await(Function<DataKind, List<Bundle>> line, DataKind kind, Predicate<List<Bundle>> done)
            throws InterruptedException {
        List<Bundle> rows = null;
        for (int i = 0; i < 300; i++) {
            List<Bundle> live = line.apply(kind);
            rows = live == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(live.toArray(new Bundle[0])));
            if (done.test(rows)) {
                break;
            }
            Thread.sleep(100);
        }
        return rows;
    }

    static List<Bundle> await(Function<DataKind, List<Bundle>> line, DataKind kind) throws InterruptedException {
        return await(line, kind, rows -> !rows.isEmpty());
    }

    /** The row whose key has the value, once it has been published. */
    static Bundle await(Function<DataKind, List<Bundle>> line, DataKind kind, String key, String value)
            throws InterruptedException {
        List<Bundle> rows = await(line, kind, all -> all.stream().anyMatch(row -> row != null && value.equals(row.getString(key))));
        for (Bundle row : rows) {
            if (row != null && value.equals(row.getString(key))) {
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
            assertTrue(manager.start());
            try {
                Bundle condition = await(manager::query, DataKind.Condtion).get(0);
                assertEquals("Showtime", condition.getString("Oper_Status"));
                assertEquals("1", condition.getString("ActivedTimes"));
                assertEquals("24344 Kbps", await(manager::query, DataKind.Params, "phy_name", "NameVl_MaxSpeed").getString("phy_down"));
                assertEquals("2", await(manager::query, DataKind.ErrorStatistics, "phy_name", "NameVl_CRC").getString("phy_up"));
                assertEquals("35", await(manager::query, DataKind.Pvc, "name", "aal5-1").getString("VCI"));
                assertEquals("Disabled", await(manager::query, DataKind.ModemMode, "KeyName", "30a").getString("KeyValue"));
                assertEquals(6, await(manager::query, DataKind.PbParam, rows -> rows.size() >= 6).size());
                assertEquals("BDCM - 0xa48c", await(manager::query, DataKind.DsLAN).get(0).getString("KeyValue"));
                assertEquals(4096, await(manager::query, DataKind.ChannelBits, rows -> rows.size() >= 4096).size());
                assertEquals(4096, await(manager::query, DataKind.SNRinfo, rows -> rows.size() >= 4096).size());
                assertTrue(manager.query(DataKind.Time).isEmpty());
            } finally {
                manager.stop();
            }
            assertNull(manager.query(DataKind.Params));
        }
    }
}
