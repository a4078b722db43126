/*
 * Serves the SpeedTestAPBox process over a TCP transport instead of Bluetooth. The protocol engine
 * is created in the constructor from a fixed header, with no power handling and no handshake. init
 * registers a forwarder that passes every TCP frame to that engine. The engine is static and
 * replaced by each new instance; the net-setting control receives it, while the speed-test control
 * and several others are null.
 */
package module.speedtest;

import app.comm.FrameListener;
import app.comm.impl.TcpTransport;
import app.net.diag.FileOperateManager;
import app.net.diag.FileOperationControl;
import app.net.diag.NetSettingControl;
import app.net.diag.NetworkLayerManager;
import app.net.diag.NetworkLayerTestControl;
import app.net.diag.NetworkSetManager;
import app.net.diag.ReadyStateControl;
import app.net.diag.SpeedTestControl;
import app.net.diag.SpeedTestStatusSource;
import app.net.diag.TcpDumpControl;
import app.net.diag.TcpDumpManager;
import app.power.PowerModule;
import app.protocol.ProtocolCallback;
import app.protocol.ProtocolListener;
import net.renvatec.command.ProtocolFactory;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

public class SpeedTestModule implements ModuleFactory.SpeedModule {

    /**
     * Replaced by every constructor call, so the forwarder and getNetSettingControl use the engine
     * of the latest instance.
     */
    private static ProtocolListener engine;

    public SpeedTestModule(PowerModule power, SuperModuleOpenApi.ModuleInitUiCallback using) {
        // fixed frame header from which the protocol engine is created
        byte[] jsonCommand = new byte[7];
        jsonCommand[1] = 5;
        jsonCommand[3] = 3;
        // Built before init can run, so the engine is set by the time this module's forwarder is
        // registered. No callback is set on it here.
        engine = ProtocolFactory.createProtocol(jsonCommand);

    }

    @Override
    public NetSettingControl getNetSettingControl() {
        return new NetworkSetManager(engine);
    }

    @Override
    public ReadyStateControl getReadyStateControl() {
        return null;
    }

    @Override
    public void init() {
        // Frames come from the TCP transport rather than the Bluetooth channel the other modules
        // listen on.
        TcpTransport.setListener(new SpeedTestForwarder());
    }

    @Override
    public int getFirmwareStatus() {
        return 0;
    }

    @Override
    public boolean powerOff() {
        // Nothing is powered here, so power-off reports success at once, while the callback
        // variant returns false.
        return true;
    }

    @Override
    public void powerOn() {

    }

    @Override
    public SpeedTestControl createSpeedTestControl(SpeedTestOpenApi.UICallback uiCallback) {
        // No speed-test control is offered; callers get null.
        return null;
    }

    @Override
    public boolean powerOff(SuperModuleOpenApi.ModuleInitUiCallback uiFlowCallback) {
        return false;
    }

    @Override
    public NetworkLayerTestControl createNetworkLayerTestControl() {
        return new NetworkLayerManager();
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
        return new TcpDumpManager();
    }

    @Override
    public SpeedTestStatusSource createSpeedTestStatusSource() {
        return null;
    }

    @Override
    public FileOperationControl createFileOperationControl() {
        return new FileOperateManager();
    }

    private static class SilentListener extends ProtocolCallback {

        @Override
        public void dispatch(int code, int a, int b, Object obj) {

        }
    }

    public static class SpeedTestForwarder implements FrameListener {
        @Override
        public void onNotify(int code, int a, int b, Object obj) {
            // Relies on the constructor having set the engine, since only an instance can run init
            // and register this forwarder.
            engine.onNotify(code, a, b, obj);
        }
    }
}
