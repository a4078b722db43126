package app.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.device.system.DeviceFiles;
import app.device.system.SystemOper;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import standin.Handheld;
import standin.SpeedModulePeer;

/** The module speed test from the SDK calls, with the module on the handheld's serial port (OnuSpeedProcess). */
@RunWith(RobolectricTestRunner.class)
public class SerialModuleLinkTest {

    private final SpeedModuleLinksTest.Screen screen = new SpeedModuleLinksTest.Screen();

    @After
    public void destroy() {
        SpeedTestOpenApi.destroySpeedManager();
    }

    @Test
    public void throughTheSerialPort() throws Exception {
        Handheld.boot("ST-4");
        SpeedModulePeer peer = new SpeedModulePeer();
        File port = new File(DeviceFiles.path(SystemOper.getInstance().telephoneSerialPortPath()));
        port.getParentFile().mkdirs();
        Files.deleteIfExists(port.toPath());
        Files.createSymbolicLink(port.toPath(), new File(peer.serveSerial()).toPath());
        SpeedTestOpenApi.InitSpeedManager(SuperModuleConst.ProcessEnum.OnuSpeedProcess);
        SpeedTestOpenApi.initSpeedModule(screen);
        SpeedModuleLinksTest.test(peer, screen);

        assertTrue(SpeedTestOpenApi.destroySpeedModule(0));
        assertEquals("off", screen.next("off"));
    }
}
