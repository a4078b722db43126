/*
 * A do-nothing SpeedModule, which ModuleFactory returns for SpeedProcess. Every control getter and
 * factory method returns null, every boolean method returns false, firmware status is 0, and init
 * and powerOn do nothing. Callers get an object instead of a null module but still receive null
 * controls.
 */
package module.speedtest;

import app.net.diag.FileOperationControl;
import app.net.diag.NetSettingControl;
import app.net.diag.NetworkLayerTestControl;
import app.net.diag.ReadyStateControl;
import app.net.diag.SpeedTestControl;
import app.net.diag.SpeedTestStatusSource;
import app.net.diag.TcpDumpControl;
import app.power.PowerModule;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

public final class NullModule implements ModuleFactory.SpeedModule {
    private final PowerModule deviceState;

    public NullModule(PowerModule power) {
        deviceState = power;
    }

    @Override
    public NetSettingControl getNetSettingControl() {
        return null;
    }

    @Override
    public ReadyStateControl getReadyStateControl() {
        return null;
    }

    @Override
    public void init() {

    }

    @Override
    public int getFirmwareStatus() {
        return 0;
    }


    /**
     * Returns false, unlike SpeedTestModule, whose powerOff() returns true.
     */
    @Override
    public boolean powerOff() {
        return false;
    }

    @Override
    public void powerOn() {

    }

    @Override
    public SpeedTestControl createSpeedTestControl(SpeedTestOpenApi.UICallback uiCallback) {
        return null;
    }

    @Override
    public boolean powerOff(SuperModuleOpenApi.ModuleInitUiCallback uiFlowCallback) {
        return false;
    }

    @Override
    public NetworkLayerTestControl createNetworkLayerTestControl() {
        return null;
    }

    @Override
    public boolean updateFirmware(String filePath) {
        return false;
    }

    @Override
    public boolean updateItself() {
        return false;
    }

    @Override
    public TcpDumpControl createTcpDumpControl() {
        return null;
    }

    @Override
    public SpeedTestStatusSource createSpeedTestStatusSource() {
        return null;
    }

    @Override
    public FileOperationControl createFileOperationControl() {
        return null;
    }
}
