package core.device.module.onu.connection.session;

import app.onu.command.type.OnuModuleManager;
import app.transport.ExtendedConnection;

import com.ralvivan.support.openapi.onu.OnuConst;

/**
 * The link to one ONU: start syncs on its prompt and builds the module for its type; the session
 * can be started again after stop or shutdown.
 */
public interface OnuSession {

    OnuConst.ErrorNO start();

    void stop();

    void shutdown();

    OnuModuleManager getModuleManager();

    ExtendedConnection getChannel();
}
