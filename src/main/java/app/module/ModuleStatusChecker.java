package app.module;

/**
 * Both read currentSession directly, so a session must already be started.
 */
public class ModuleStatusChecker extends ModuleManager {

    public static boolean openWifi6Box() {
        return currentSession.getReadyStateControl().openWifi6Box();
    }

    public static boolean closeWifi6Box() {
        return currentSession.getReadyStateControl().closeWifi6Box();
    }

}
