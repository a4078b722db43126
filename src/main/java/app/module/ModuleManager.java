/*
 * Keeps one static speed-module session and its init callback, and forwards power, firmware and
 * self-update calls to that session. start must run first: it sets the global current process,
 * asks ModuleFactory for a module, stores the module and the callback, then powers the module on.
 * The powerOff variants return false when no session exists, while the firmware and self-update
 * calls use currentSession without a null check.
 */
package app.module;

import app.device.HeartBeatManager;
import module.speedtest.ModuleFactory;
import com.ralvivan.support.openapi.SuperModuleConst;
import com.ralvivan.support.openapi.SuperModuleOpenApi;

public class ModuleManager {

    public static ModuleFactory.SpeedModule currentSession;
    public static SuperModuleOpenApi.ModuleInitUiCallback initCallback;

    public static void start(SuperModuleConst.ProcessEnum proc, SuperModuleOpenApi.ModuleInitUiCallback cb) throws InterruptedException {
        // Banana116 is stored globally as BananaCherry, but the factory below still receives the
        // original proc value.
        if (proc == SuperModuleConst.ProcessEnum.Banana116) {
            SuperModuleConst.currentProcess = SuperModuleConst.ProcessEnum.BananaCherry;
        } else {
            SuperModuleConst.currentProcess = proc;
        }

        ModuleFactory.SpeedModule module = ModuleFactory.createModule(proc, cb);
        // The session is stored before powerOn runs, so if powerOn throws, currentSession already
        // refers to the new module.
        currentSession = module;
        initCallback = cb;
        module.powerOn();
    }

    public static void setLogEnabled(boolean enable) {
        (new HeartBeatManager()).setEnabled(enable);
    }

    public static boolean powerOff() throws InterruptedException {
        return currentSession != null ? currentSession.powerOff() : false;
    }

    public static boolean powerOff(SuperModuleOpenApi.ModuleInitUiCallback cb) throws InterruptedException {
        return currentSession != null ? currentSession.powerOff(cb) : false;
    }

    public static boolean updateFirmware(String filePath) throws InterruptedException {
        return currentSession.updateFirmware(filePath);
    }

    public static int getFirmwareStatus() throws InterruptedException {
        return currentSession.getFirmwareStatus();
    }

    public static boolean updateItself() throws InterruptedException {
        return currentSession.updateItself();
    }
}
