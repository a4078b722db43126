package shell.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.device.system.SystemOper;
import app.modem.dsl.XdslManager;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.BarcodeScannerPeer;
import standin.DslModemPeer;
import standin.Handheld;
import standin.PonMeterPeer;
import standin.ShadowSleepingSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSleepingSystemClock.class)
public class ShellCommandsTest {
    private DslModemPeer modem;

    private static String call(String method) {
        return ShellCommands.run("<?xml version=\"1.0\" encoding=\"GBK\"?><SERVICE><CALL_METHOD>" + method
                + "</CALL_METHOD></SERVICE>");
    }

    private static String column(String xml, String id) {
        int at = xml.indexOf("PARAM_ID =\"" + id + "\"");
        return at < 0 ? null : xml.substring(xml.indexOf('>', at) + 1, xml.indexOf("</COL>", at));
    }

    /** A handheld with a DSL modem of the given chip on its line. */
    private void modem(String chip, String password) throws Exception {
        Handheld.boot("ST-4");
        Field driver = Class.forName("app.modem.dsl.ModemDriver").getDeclaredField("instance");
        driver.setAccessible(true);
        driver.set(null, null); // a modem of another chip may have been here before
        modem = new DslModemPeer(chip, 0, password);
        System.setProperty("addr.192.168.1.1", "127.0.0.1");
        System.setProperty("addr.192.168.1.1:23", String.valueOf(modem.getPort()));
    }

    @After
    public void unplug() throws Exception {
        if (modem != null) {
            XdslManager.getInstance().stop();
            modem.close();
        }
    }

    /** The line rates, then the line stopped (one start of the line: it waits 20 s for the modem to settle). */
    @Test
    public void getAdslRateAnswersTheLineRatesAndCloseAdslRateStopsTheLine() throws Exception {
        modem("BCM963268", "admin");
        String xml = call("getADSLRate");
        assertTrue(xml, xml.contains("<RESULTCODE>0</RESULTCODE>"));
        assertEquals("20471 Kbps", column(xml, "DWSPEED"));
        assertEquals("1023 Kbps", column(xml, "UPSPEED"));
        assertEquals("24344 Kbps", column(xml, "MAXDWSPEED"));
        assertEquals("12.3dB", column(xml, "DOWNSNR"));
        assertTrue(call("closeADSLRate").contains("<RESULTCODE>0</RESULTCODE>"));
        assertEquals(XdslManager.ManagerState.IDLE, XdslManager.getInstance().getState());
    }

    @Test
    public void getAdslRateTellsAnUnknownModemAndARefusedLoginApart() throws Exception {
        modem("OpenWrt", "admin"); // answers, but is no DSL modem
        assertTrue(call("getADSLRate").contains("<RESULTCODE>-8</RESULTCODE>"));
        unplug();
        modem("BCM963268", "secret"); // refuses admin/admin
        assertTrue(call("getADSLRate").contains("<RESULTCODE>-4</RESULTCODE>"));
    }

    @Test
    public void getScannerAnswersTheScannedBarcode() throws Exception {
        Handheld.boot("ST-4");
        String pins = "/sys/devices/soc.0/scan_se955.69/";
        new BarcodeScannerPeer(pins + "start_scan", pins + "power_status", "6901234567892").attach("/dev/ttyHSL1");
        String xml = call("getScanner");
        assertTrue(xml, xml.contains("<RESULTCODE>0</RESULTCODE>"));
        assertEquals("6901234567892", column(xml, "scannerno"));
    }

    @Test
    public void getLightDataAnswersThePowerAt1490nm() throws Exception {
        Handheld.boot("ST-4");
        new PonMeterPeer().attach(SystemOper.getInstance().ponSerialPortPath());
        String xml = call("getLightData");
        assertTrue(xml, xml.contains("<RESULTCODE>0</RESULTCODE>"));
        assertEquals("-18.50dBm", column(xml, "light_power"));
    }
}
