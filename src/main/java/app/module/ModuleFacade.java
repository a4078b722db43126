/*
 * Routes speed-test calls to a BaseSpeedTestManager chosen by process type, and keeps the chosen
 * process in SuperModuleConst.currentProcess, which destroy later hands back to the manager. It
 * also answers device capability questions: isVersionSupported checks a system property, or the
 * module list together with the product model, and getDeviceSpeedType maps that answer and the
 * model to a speed type.
 */
package app.module;

import app.device.system.SystemOper;
import app.net.ShellCommand;
import app.speedtest.BaseSpeedTestManager;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.StModuleManager;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.util.DeviceInfo2;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static front for one speed-test manager. client is set only by getCurrentClient or getClient.
 * The powerOff methods and destroy return false until then, and the other methods use it
 * directly.
 */
public class ModuleFacade {

    private static BaseSpeedTestManager client;

    public boolean enabled = false;


    public static BaseSpeedTestManager getCurrentClient() throws IOException {
        // Refuses to build a client while currentProcess is OnuSpeedProcess; otherwise it fetches
        // the manager for the current process and leaves currentProcess unchanged.
        if (SuperModuleConst.currentProcess == SuperModuleConst.ProcessEnum.OnuSpeedProcess) {
            throw new IllegalStateException("模块未准备好！");
        }
        // An IOException from getInstance propagates to the caller.
        client = BaseSpeedTestManager.getInstance(SuperModuleConst.currentProcess);
        return client;
    }

    public static BaseSpeedTestManager getClient(SuperModuleConst.ProcessEnum process) throws IOException {

        // Unlike getCurrentClient, this also records process as the current one, which destroy and
        // WifiNetFacade read later.
        client = BaseSpeedTestManager.getInstance(process);
        SuperModuleConst.currentProcess = process;
        return client;
    }

    public static void setEnvironment(SpeedTestOpenApi.EnvironmentEnum environment) {
    }

    public static void sendCommand(String cmd) {
        client.sendData(cmd);
    }

    /**
     * Returns false instead of throwing when no client has been chosen yet; an IOException from
     * the manager passes through.
     */
    public static boolean powerOff(int type) throws IOException {
        if (client == null) {
            return false;
        } else {
            return client.powerOff(type);
        }
    }

    public static boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean speedTestConfaigBean) {
        return client.startSpeedTest(speedTestConfaigBean);
    }

    /**
     * A JSONException from the manager propagates. SpeedTestFacade falls back to this method when
     * it has no client of its own.
     */
    public static boolean applyNetConfig(SpeedTestOpenApi.Netconfigurate netconfigurate) throws JSONException {
        return client.configureNetwork(netconfigurate);
    }


    public static boolean powerOn(SpeedTestOpenApi.UICallback callback) {

        return client.powerOn(callback);
    }

    public static boolean isVersionSupported(SpeedTestOpenApi.VersionEnum type) {

        if (type == SpeedTestOpenApi.VersionEnum.LEGACYVERSION) {
            // The legacy check reads the pt.label line of getprop through busybox grep. It passes
            // only when that line contains "ST" but not "ST-300"; a null result falls through to
            // false.
            String version = ShellCommand.execSingleLine("getprop | busybox grep \"pt.label\"");
            if (version != null) {
                if (!version.contains("ST-300") && version.contains("ST")) {
                    return true;
                }
            }
        } else {
            try {

                // Reloads the module config before asking whether a Q-type module is present.
                StModuleManager.getInstance().reloadConfig();
                boolean supported = StModuleManager.getInstance()
                        .isHaveModule(StModuleManager.IStModuleManager.STModuleType.Q);

                SystemOper instance = SystemOper.getInstance();
                // The module answer counts only for the listed product models; every other model,
                // and any exception, ends in false.
                if (instance.getProductModel() == SystemOper.ProductModel.ST306B
                        || instance.getProductModel() == SystemOper.ProductModel.ST307
                        || instance.getProductModel() == SystemOper.ProductModel.ST317
                        || instance.getProductModel() == SystemOper.ProductModel.ST327
                        || instance.getProductModel() == SystemOper.ProductModel.ST327A
                        || instance.getProductModel() == SystemOper.ProductModel.ST327V2
                        || instance.getProductModel() == SystemOper.ProductModel.ST327V3
                        || instance.getProductModel() == SystemOper.ProductModel.ST327V4
                ) {
                    return supported;
                }
            } catch (Exception e) {
            }
        }

        return false;
    }

    public static boolean sendJsonParam(JSONObject body) {

        return client.sendJsonParam(body);
    }

    public static void queryMeid() {

        client.queryMeid();
    }

    public static void setCountdown(int millis) {

        client.setCountdown(millis);
    }

    public static void setUiCallback(SpeedTestOpenApi.UICallback callback) {

        client.setUiCallback(callback);
    }

    public static SpeedTestOpenApi.DeviceSpeedType getDeviceSpeedType() {

        // A supported Q version gives GEQ; otherwise the same model list used by
        // isVersionSupported gives FE, and every other model gives GE.
        if (ModuleFacade.isVersionSupported(SpeedTestOpenApi.VersionEnum.NORMALQVERSION)) {
            return SpeedTestOpenApi.DeviceSpeedType.GEQ;
        } else {
            SystemOper instance = SystemOper.getInstance();
            if (instance.getProductModel() == SystemOper.ProductModel.ST306B
                    || instance.getProductModel() == SystemOper.ProductModel.ST307
                    || instance.getProductModel() == SystemOper.ProductModel.ST317
                    || instance.getProductModel() == SystemOper.ProductModel.ST327
                    || instance.getProductModel() == SystemOper.ProductModel.ST327A
                    || instance.getProductModel() == SystemOper.ProductModel.ST327V2
                    || instance.getProductModel() == SystemOper.ProductModel.ST327V3
                    || instance.getProductModel() == SystemOper.ProductModel.ST327V4
            ) {
                return SpeedTestOpenApi.DeviceSpeedType.FE;
            } else {
                return SpeedTestOpenApi.DeviceSpeedType.GE;
            }
        }
    }

    public static boolean destroy() {

        if (client == null) {
            return false;
        }

        // Hands the manager the process recorded in currentProcess.
        return client.destroy(SuperModuleConst.currentProcess);
    }


    public static boolean powerOff() throws IOException {

        if (client == null) {
            return false;
        }

        // Same as powerOff(int) with type 0.
        return client.powerOff(0);
    }

    public static String getImei() {

        // Reads the IMEI from DeviceInfo2 and does not need a client.
        return DeviceInfo2.getImei();
    }

    public static void connect() {
        client.connect();
    }

    public static boolean stopSpeedTest() {
        return client.stopSpeedTest();
    }

    public static void onStop() {
        client.onStop();
    }

    public static void reset() {
        client.reset();
    }
}
