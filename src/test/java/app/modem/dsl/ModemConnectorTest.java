package app.modem.dsl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import app.device.system.SystemOper;
import app.modem.dsl.DslCommands.DataKind;
import app.modem.dsl.DslCommands.DslOperation;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.DslModemPeer;
import standin.ShadowSleepingSystemClock;

/**
 * Configuring the modem of each chip: mode or profile, a PVC, and (Broadcom) the factory defaults.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSleepingSystemClock.class)
public class ModemConnectorTest {
    private ModemConnector line;

    /** The connector after it has picked and started the driver for the modem's chip. */
    private ModemConnector probe(DslModemPeer modem) throws Exception {
        XdslManagerTest.plugIn(modem);
        SystemOper.getInstance().startNetcard();
        line = new ModemConnector(null);
        assertTrue(line.probeModem());
        return line;
    }

    @After
    public void unplug() {
        line.closeServer();
    }

    private static Bundle operation(DslOperation operation, String... fields) {
        Bundle bundle = new Bundle();
        bundle.putString(DslOperation.KEY, operation.name());
        for (int i = 0; i < fields.length; i += 2) {
            bundle.putString(fields[i], fields[i + 1]);
        }
        return bundle;
    }

    private String value(DataKind kind, String key, String match, String field) {
        List<Bundle> rows = line.parseResponse(kind);
        if (rows != null) {
            for (Bundle row : rows.toArray(new Bundle[0])) {
                if (row != null && match.equals(row.getString(key))) {
                    return row.getString(field);
                }
            }
        }
        return null;
    }

    private static boolean until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        return condition.getAsBoolean();
    }

    private boolean pvcIs(String name, String vpi, String vci) throws InterruptedException {
        return until(() -> vpi.equals(value(DataKind.Pvc, "name", name, "VPI")) && vci.equals(value(DataKind.Pvc, "name", name, "VCI")));
    }

    /** The modem's own answer, on a session of its own, once it has taken the factory defaults. */
    private static boolean restoredDefaults(DslModemPeer modem) throws InterruptedException {
        return until(() -> {
            TelnetModemConnector cli = new TelnetModemConnector("127.0.0.1", String.valueOf(modem.getPort()), "admin", "admin");
            try {
                return cli.connect() && cli.sendCommand("wan show").contains("0.8.35")
                        && cli.sendCommand("adsl profile --show").contains("G.lite   Enabled");
            } finally {
                cli.disconnect();
            }
        });
    }

    /** Runs the restore, which waits a minute for the modem to restart, until the modem has restored. */
    private void restore(DslModemPeer modem) throws InterruptedException {
        Thread restoring = new Thread(() -> line.handleResult(operation(DslOperation.Restorede)));
        restoring.start();
        assertTrue(restoredDefaults(modem));
        restoring.interrupt();
        restoring.join();
    }

    @Test
    public void configuresABroadcomVdslModem() throws Exception {
        try (DslModemPeer modem = new DslModemPeer("BCM963268", 0, "admin")) {
            probe(modem);
            assertTrue(until(() -> "Enabled".equals(value(DataKind.ModemMode, "KeyName", "8a", "KeyValue"))));
            Bundle mode = operation(DslOperation.ChangeModemMode);
            mode.putInt("order", 0x1C0); // VDSL2 alone, with profiles 17a and 30a
            assertTrue(line.handleResult(mode));

            assertTrue(until(() -> "Disabled".equals(value(DataKind.ModemMode, "KeyName", "8a", "KeyValue"))
                    && "Disabled".equals(value(DataKind.ModemMode, "KeyName", "G.lite", "KeyValue"))
                    && "Enabled".equals(value(DataKind.ModemMode, "KeyName", "17a", "KeyValue"))
                    && "Enabled".equals(value(DataKind.ModemMode, "KeyName", "30a", "KeyValue"))));

            assertTrue(pvcIs("aal5-1", "8", "35"));
            assertTrue(line.handleResult(operation(DslOperation.ChangeModemPvc, "Name", "aal5-1", "Vpi", "0", "Vci", "33")));
            assertTrue(pvcIs("aal5-1", "0", "33"));

            restore(modem);
        }
    }

    @Test
    public void configuresABroadcomAdslModem() throws Exception {
        try (DslModemPeer modem = new DslModemPeer("BCM96338", 0, "admin")) {
            probe(modem);
            assertTrue(pvcIs("aal5-1", "8", "35"));
            assertFalse(line.handleResult(operation(DslOperation.ChangeModemMode, "KeyAimMode", "Adsl2PlusAuto")));
            assertTrue(until(() -> "ADSL2+ Annex M".equals(value(DataKind.Condtion, "Oper_Status", "Showtime", "Conn_Standard"))));

            assertTrue(line.handleResult(operation(DslOperation.ChangeModemPvc, "Name", "aal5-1", "Vpi", "0", "Vci", "33")));
            assertTrue(pvcIs("aal5-1", "0", "33"));

            restore(modem);
        }
    }

    @Test
    public void aBroadcomAdslModemIsStillPolledAfterARefusedPvcChange() throws Exception {
        try (DslModemPeer modem = new DslModemPeer("BCM96338", 0, "admin")) {
            probe(modem);
            assertTrue(pvcIs("aal5-1", "8", "35"));
            assertFalse(line.handleResult(operation(DslOperation.ChangeModemPvc, "Name", "aal5-1", "Vpi", "x", "Vci", "33")));
            assertFalse(line.handleResult(operation(DslOperation.ChangeModemMode, "KeyAimMode", "Adsl2PlusAuto")));
            assertTrue(until(() -> "ADSL2+ Annex M".equals(value(DataKind.Condtion, "Oper_Status", "Showtime", "Conn_Standard"))));
        }
    }

    @Test
    public void configuresAConexantModem() throws Exception {
        try (DslModemPeer modem = new DslModemPeer("Conexant", 0, "admin")) {
            probe(modem);
            assertTrue(pvcIs("aal5-1", "8", "35"));
            // its "ADSL2/2+" line reads the VDSL2 counters: Rmt CRC0 2 up, Local FEC0 4 down, each counted once
            assertTrue(until(() -> "2".equals(value(DataKind.ErrorStatistics, "phy_name", "NameVl_CRC", "phy_up"))
                    && "4".equals(value(DataKind.ErrorStatistics, "phy_name", "NameVl_FEC", "phy_down"))));
            assertTrue(line.handleResult(operation(DslOperation.ChangeModemMode, "KeyAimMode", "Multimode")));
            assertTrue(until(() -> "Multimode".equals(value(DataKind.Condtion, "Oper_Status", "Showtime/Data", "Standard"))));

            assertTrue(line.handleResult(operation(DslOperation.ChangeModemPvc, "Name", "aal5-1", "Vpi", "0", "Vci", "33")));
            assertTrue(pvcIs("aal5-1", "0", "33"));
        }
    }
}
