package app.module;

/**
 * Both checks read currentSession directly, so a session must already be started.
 */
public class ModuleStatusChecker extends ModuleManager {

    public static boolean isPrimaryReady() {
        return currentSession.getReadyStateControl().isReady();
    }

    public static boolean isSecondaryReady() {
        return currentSession.getReadyStateControl().isBusy();
    }

}
