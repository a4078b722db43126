package standin;

import app.logger.CrashHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The app's crash handler (app.logger.CrashHandler) under Robolectric. On a handheld it ends the
 * app's process after an uncaught exception; here that process is the whole test run, so the crash
 * is printed and only the thread that threw ends. Registered for every test in robolectric.properties.
 */
@Implements(CrashHandler.class)
public class ShadowCrashHandler {

    @Implementation
    protected void uncaughtException(Thread thread, Throwable ex) {
        System.err.println("crash in " + thread.getName() + ":");
        ex.printStackTrace();
    }
}
