package app.device.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.LocalServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.Handheld;

@RunWith(RobolectricTestRunner.class)
public class SystemOperTest {

    static String read(String devicePath) throws IOException {
        return new String(Files.readAllBytes(Paths.get(DeviceFiles.path(devicePath)))).trim();
    }

    private static boolean held(String function) {
        try {
            new LocalServerSocket("MockMutexByLsc.FunctionPowerStatementFlag." + function).close();
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    @Test
    public void detectsTheModelAndBuildsItsDriver() throws IOException {
        Handheld.boot("ST-4");
        assertEquals(SystemOper.ProductModel.ST327, SystemOper.getInstance().getProductModel());
        assertEquals("/dev/ttyHSL0", SystemOper.getInstance().getStatus());
        Handheld.boot("ST-P009");
        assertEquals(SystemOper.ProductModel.ST327V5, SystemOper.getInstance().getProductModel());
        assertEquals("/dev/ttyMSM0", SystemOper.getInstance().getStatus());
    }

    @Test
    public void modemPowerHoldsItsLockWhileOn() throws IOException {
        for (String[] model : new String[][]{{"ST-4", "/sys/devices/soc.0/xt_dev.68/xt_out_5v_en"},
                {"ST-P006", "/sys/devices/soc.0/xt_dev.72/xt_out_5v_en"}, {"ST-P009", "/sys/senter_ctrl/adsl_5v_en"}}) {
            Handheld.boot(model[0]);
            SystemOper.getInstance().open();
            assertEquals("1", read(model[1]));
            assertTrue(held("Xdsl"));
            SystemOper.getInstance().reboot();
            assertEquals("0", read(model[1]));
            assertFalse(held("Xdsl"));
        }
    }
}
