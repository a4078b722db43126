package app.device.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.LocalServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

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
        assertEquals("/dev/ttyHSL0", SystemOper.getInstance().ponSerialPortPath());
        Handheld.boot("ST-P009");
        assertEquals(SystemOper.ProductModel.ST327V5, SystemOper.getInstance().getProductModel());
        assertEquals("/dev/ttyMSM0", SystemOper.getInstance().ponSerialPortPath());
        Handheld.boot("ST-X1");
        try {
            SystemOper.getInstance();
            fail("no driver for an unknown model");
        } catch (RuntimeException expected) {
        }
    }

    @Test
    public void modemPowerHoldsItsLockWhileOn() throws IOException {
        for (String[] model : new String[][]{{"ST-4", "/sys/devices/soc.0/xt_dev.68/xt_out_5v_en"},
                {"ST-P006", "/sys/devices/soc.0/xt_dev.72/xt_out_5v_en"}, {"ST-P009", "/sys/senter_ctrl/adsl_5v_en"}}) {
            Handheld.boot(model[0]);
            SystemOper.getInstance().modemPowerOn();
            assertEquals("1", read(model[1]));
            assertTrue(held("Xdsl"));
            SystemOper.getInstance().modemPowerOff();
            assertEquals("0", read(model[1]));
            assertFalse(held("Xdsl"));
        }
    }

    @Test
    public void statusBarIconsAreBroadcast() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        for (String model : new String[]{"ST-4", "ST-P009"}) {
            Handheld.boot(model);
            SystemOper.getInstance().pppoePicState(app, true);
            SystemOper.getInstance().netcardPicState(app, false);
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            Intent pppoe = sent.get(sent.size() - 2);
            Intent netcard = sent.get(sent.size() - 1);
            assertEquals("android.intent.action.pppoe", pppoe.getAction());
            assertTrue(pppoe.getBooleanExtra("ShowPppoe", false));
            assertEquals("android.intent.action.netcard", netcard.getAction());
            assertFalse(netcard.getBooleanExtra("ShowNetcard", true));
        }
    }

    @Test
    public void speedModuleUartIsPoweredOnXtModelsOnly() throws IOException {
        Handheld.boot("ST-4");
        SystemOper oper = SystemOper.getInstance();
        oper.telephoneOff();
        oper.gpioCpu2On();
        assertEquals("1", read("/sys/devices/soc.0/xt_dev.68/xt_gpio_cpu2"));
        assertEquals("/dev/ttyHSL1", oper.telephoneSerialPortPath());
        oper.gpioCpu2Off();
        assertEquals("0", read("/sys/devices/soc.0/xt_dev.68/xt_gpio_cpu2"));
        Handheld.boot("ST-P009");
        try {
            SystemOper.getInstance().gpioCpu2On();
            fail("the V5 has no module UART power");
        } catch (IllegalAccessError expected) {
        }
    }

    @Test
    public void aCollidingFunctionIsRefusedUntilTheOtherIsOff() throws IOException {
        for (String[] model : new String[][]{{"ST-4", "/sys/devices/soc.0/xt_dev.68/xt_id_gpio2"},
                {"ST-P009", "/sys/senter_ctrl/onu_bat_en"}}) {
            Handheld.boot(model[0]);
            SystemOper oper = SystemOper.getInstance();
            oper.modemPowerOn();
            assertTrue(model[0], oper.checkCurrentFunctionsCollisionWith(SystemOper.DeviceFunction.Onu).contains(SystemOper.DeviceFunction.Xdsl));
            try {
                oper.onuPowerOnWith(SystemOper.OnuPinMode.ONU3Pin);
                fail(model[0] + ": ONU power next to the modem");
            } catch (IllegalStateException expected) {
            }
            assertFalse(held("Onu3Pin") || held("Onu"));
            oper.modemPowerOff();
            oper.onuPowerOnWith(SystemOper.OnuPinMode.ONU3Pin);
            assertEquals(model[0], "1", read(model[1]));
            oper.setPinMode(SystemOper.OnuPinMode.ONU3Pin);
            assertEquals(model[0], "0", read(model[1]));
        }
    }

    @Test
    public void gpsStateFollowsTheGpsProvider() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLocationManager location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setLocationEnabled(true);
        for (String model : new String[]{"ST-4", "ST-P009"}) {
            Handheld.boot(model);
            location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            assertTrue(model, SystemOper.getInstance().isPresent(app));
            location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            assertFalse(model, SystemOper.getInstance().isPresent(app));
        }
    }
}
