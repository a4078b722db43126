/*
 * Defines the common control interface for speed-test modules and picks the implementation for a
 * process type. createModule builds a power module for the process and records the process in a
 * static field. It then returns a Banana116Module, Banana113Module, SpeedTestModule or NullModule,
 * depending on the enum value.
 */
package module.speedtest;

import app.device.Initializer;
import app.net.diag.FileOperationControl;
import app.net.diag.NetSettingControl;
import app.net.diag.NetworkLayerTestControl;
import app.net.diag.ReadyStateControl;
import app.net.diag.SpeedTestControl;
import app.net.diag.SpeedTestStatusSource;
import app.net.diag.TcpDumpControl;
import app.power.PowerModule;
import app.power.PowerModuleFactory;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

public class ModuleFactory {

    /**
     * 模块统一控制接口
     */
    public interface SpeedModule extends Initializer {

        int getFirmwareStatus() throws InterruptedException;

        boolean powerOff() throws InterruptedException;

        void powerOn() throws InterruptedException;

        SpeedTestControl createSpeedTestControl(SpeedTestOpenApi.UICallback uiCallback);

        boolean powerOff(SuperModuleOpenApi.ModuleInitUiCallback uiFlowCallback) throws InterruptedException;

        NetworkLayerTestControl createNetworkLayerTestControl();

        NetSettingControl getNetSettingControl();

        ReadyStateControl getReadyStateControl();

        boolean updateFirmware(String filePath) throws InterruptedException;

        boolean updateItself() throws InterruptedException;

        TcpDumpControl createTcpDumpControl();

        SpeedTestStatusSource createSpeedTestStatusSource();

        FileOperationControl createFileOperationControl();

    }

    /**
     * Written on every createModule call, even when the process maps to no module.
     */
    public static SuperModuleConst.ProcessEnum currentProcess;

    /**
     * Returns null for process values the switch does not list; for those the power module is
     * still created and currentProcess is still updated.
     */
    public static SpeedModule createModule(SuperModuleConst.ProcessEnum pro, SuperModuleOpenApi.ModuleInitUiCallback using) {
        SpeedModule obj = null;
        PowerModule power = PowerModuleFactory.create(pro);
        currentProcess = pro;
        switch (pro) {
            // Both of these values get the same class, as do the two Banan113 values below.
            case Banana116:
            case BananaCherry:
                obj = new Banana116Module(power, using);
                break;
            case SpeedProcess:
                // SpeedProcess gets a module whose methods do nothing, so callers receive an
                // object rather than null.
                obj = new NullModule(power);
                break;
            case Banan113BTProgress:
            case Banan113BTONUProgress:
                obj = new Banana113Module(power, using);
                break;
            case SpeedTestAPBox:
                obj = new SpeedTestModule(power, using);
                break;
        }
        return obj;
    }
}
