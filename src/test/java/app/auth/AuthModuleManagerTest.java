package app.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import app.device.system.DeviceFiles;

import com.ralvivan.support.openapi.StModuleManager;
import com.ralvivan.support.openapi.StModuleManager.IStModuleManager.STModuleType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import standin.BoxOnBluetooth;
import standin.Handheld;

/** The module licence: the function register read from the box, and the licence file. */
@RunWith(RobolectricTestRunner.class)
public class AuthModuleManagerTest {

    @Test
    public void aBoxWithoutFunctionBitsLicencesNoModule() throws Exception {
        BoxOnBluetooth.connect();
        try {
            StModuleManager.IStModuleManager licence = StModuleManager.getInstance();
            licence.reloadConfig();
            assertEquals(0, licence.getFunctionsCode());
            for (STModuleType module : new STModuleType[]{STModuleType.Q, STModuleType.T, STModuleType.G, STModuleType.P}) {
                assertFalse(module.name(), licence.isHaveModule(module));
            }
        } finally {
            BoxOnBluetooth.disconnect();
        }
    }

    @Test
    public void aLicenceFileThatCannotBeReadGivesNoLicence() throws Exception {
        Handheld.boot("ST-P007");
        Path file = Paths.get(DeviceFiles.path("/data2/senterauth_"));
        Files.createDirectories(file.getParent());
        // a licence in the clear: only the maker's codec could have written a valid one
        Files.write(file, "{\"function_code\":65599,\"function_name\":\"all\"}".getBytes(StandardCharsets.UTF_8));
        assertNull(AuthModuleManager.loadDefaultConfig());
    }
}
