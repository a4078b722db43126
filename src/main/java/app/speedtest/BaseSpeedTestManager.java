/*
 * Holds one shared speed-test manager, chosen by the kind of process it runs in, and gives
 * do-nothing defaults for every operation. getInstance builds the manager only on the first call,
 * so the first process kind asked for decides the subclass until something clears the field. After
 * that, callers use the returned object, and any operation the chosen subclass does not override
 * returns false or does nothing.
 */
package app.speedtest;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleNetSetOpenApi;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测速管理基类：按进程类型创建实例，并将调用转发给该实例
 */
public class BaseSpeedTestManager {
    /**
     * The shared manager. BananaSpeedTestManager.destroy sets it to null so that a later
     * getInstance creates a fresh one.
     */
    public static BaseSpeedTestManager instance;

    public static BaseSpeedTestManager getInstance(SuperModuleConst.ProcessEnum process) throws IOException {
        // Once set, it is returned whatever process is passed. A process matching none of the
        // three kinds leaves it null, and null is returned.
        if (instance == null) {
            if (process == SuperModuleConst.ProcessEnum.SpeedProcess) {
                instance = BananaSpeedTestManager.createInstance();
            } else if (process == SuperModuleConst.ProcessEnum.OnuSpeedProcess) {
                instance = SpeedTestManager.getInstance();
            } else if (process == SuperModuleConst.ProcessEnum.SpeedTestAPBox) {
                instance = SpeedTestManager2.getInstance();
                try {
                    // The AP-box kind also initialises the super module right away. An
                    // interruption there is only printed, and the instance is still returned.
                    SuperModuleOpenApi.iniSuperModlue(SuperModuleConst.ProcessEnum.SpeedTestAPBox, null);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return instance;
    }


    /**
     * The methods below are defaults for whichever subclass getInstance created; each subclass
     * overrides the ones its module answers.
     */
    public void close() {
    }

    public void getRemoteApConnectState(SuperModuleNetSetOpenApi.NetResultInfoUiCallback back) {
    }

    public void sendData(String jsonString) {
    }

    public boolean powerOff(int power) throws IOException {
        return false;
    }

    public boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean netSpeedTestConfigBean) {
        return false;
    }

    public boolean configureNetwork(SpeedTestOpenApi.Netconfigurate netconfigurate) throws JSONException {
        return false;
    }

    public boolean powerOn(SpeedTestOpenApi.UICallback uiCallback) {
        return false;
    }

    public boolean destroy(SuperModuleConst.ProcessEnum processEnum) {
        return false;
    }

    public boolean sendJsonParam(JSONObject param) {
        return false;
    }

    public boolean configureBaseNetwork(SuperModuleNetSetOpenApi.BaseNetconfigurate baseNetConfig,
            SuperModuleNetSetOpenApi.NetResultInfoUiCallback mResultInfoUiCallback) {
        return false;
    }

    public void onStop() {

    }

    public void scanRemoteAp(SuperModuleNetSetOpenApi.NetResultInfoUiCallback netResultInfoCallback) {

    }

    public void setUiCallback(SpeedTestOpenApi.UICallback uiCallback) {
    }

    public void connect() {

    }

    public void setCountdown(int millis) {
    }


    public boolean stopSpeedTest() {
        return false;
    }

    public void reset() {
    }

    public void queryMeid() {
    }

}
