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
     * Created once per process and then shared. Later calls to getInstance return it whatever
     * process they pass.
     */
    public static BaseSpeedTestManager instance;

    /**
     * A process type not listed leaves instance null, and null is returned.
     */
    public static BaseSpeedTestManager getInstance(SuperModuleConst.ProcessEnum process) throws IOException {
        if (instance == null) {
            if (process == SuperModuleConst.ProcessEnum.SpeedProcess) {
                instance = BananaSpeedTestManager.createInstance();
            } else if (process == SuperModuleConst.ProcessEnum.OnuSpeedProcess) {
                instance = SpeedTestManager.getInstance();
            } else if (process == SuperModuleConst.ProcessEnum.SpeedTestAPBox) {
                instance = SpeedTestManager2.getInstance();
                try {
                    // The AP box process also needs the super module initialised. An interrupt
                    // there is only logged and the instance is still returned.
                    SuperModuleOpenApi.iniSuperModlue(SuperModuleConst.ProcessEnum.SpeedTestAPBox, null);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return instance;
    }


    /**
     * The methods below delegate to whichever subclass instance getInstance created.
     */
    public void close() {
        instance.close();
    }

    public void setNetResultCallback(SuperModuleNetSetOpenApi.NetResultInfoUiCallback back) {
    }

    public void sendData(String jsonString) {
        instance.sendData(jsonString);
    }

    public boolean powerOff(int power) throws IOException {
        return instance.powerOff(power);
    }

    public boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean netSpeedTestConfigBean) {
        return instance.startSpeedTest(netSpeedTestConfigBean);
    }

    public boolean configureNetwork(SpeedTestOpenApi.Netconfigurate netconfigurate) throws JSONException {
        return instance.configureNetwork(netconfigurate);
    }

    public boolean powerOn(SpeedTestOpenApi.UICallback uiCallback) {
        return instance.powerOn(uiCallback);
    }

    public boolean destroy(SuperModuleConst.ProcessEnum processEnum) {
        return instance.destroy(processEnum);
    }

    public boolean startTest(JSONObject param) {
        return instance.startTest(param);
    }

    /**
     * No base network setup here, so it always returns false.
     */
    public boolean configureBaseNetwork(SuperModuleNetSetOpenApi.BaseNetconfigurate baseNetConfig,
            SuperModuleNetSetOpenApi.NetResultInfoUiCallback mResultInfoUiCallback) {
        return false;
    }

    public void onStop() {

    }

    public void setNetResultListener(SuperModuleNetSetOpenApi.NetResultInfoUiCallback netResultInfoCallback) {

    }

    public void setUiCallback(SpeedTestOpenApi.UICallback uiCallback) {
        instance.setUiCallback(uiCallback);
    }

    public void onReset() {

    }

    public void setCountdown(int int1) {
        instance.setCountdown(int1);
    }


    public boolean sendKeepAlive() {
        return instance.sendKeepAlive();
    }

    public void reset() {
        instance.reset();
    }

    public void queryMeid() {
        instance.queryMeid();
    }

}
