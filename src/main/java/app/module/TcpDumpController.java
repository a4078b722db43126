/*
 * Wraps one shared TcpDumpControl taken from the current module session. initDump must run after
 * ModuleManager.start and before startDump or stopDump, because dumpHandler stays null until then;
 * each initDump replaces the shared handler.
 */
package app.module;

import app.net.diag.TcpDumpControl;
import com.ralvivan.support.openapi.GigaMTcpDumpApi;

public class TcpDumpController extends ModuleManager {

    public static TcpDumpControl dumpHandler;

    public static void startDump(GigaMTcpDumpApi.DumpType type,
                                 GigaMTcpDumpApi.TcpDumpCallBack callback) {
        dumpHandler.startDump(type, callback);
    }

    public static void initDump() {
        dumpHandler = currentSession.createTcpDumpControl();
        dumpHandler.init();
    }

    public static void stopDump() {
        dumpHandler.stopDump();
    }
}
