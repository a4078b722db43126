/*
 * Sends a bare carriage return as a probe and reports whether the shell answered. Registration
 * uses a 1000 timeout, the shortest of the commands here.
 */
package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class HeartbeatCommand implements OnuCommand {
    @Override
    public <V> V parse(String app) throws ParseException {
        if(TextUtils.isEmpty(app)){
            // Empty output is a false result rather than a ParseException, unlike the query
            // commands.
            return (V)Boolean.valueOf(false);
        }
        // Non-empty output is judged by OnuCommandUtil.parseArrowResult, and its result is
        // returned unchanged.
        return OnuCommandUtil.parseArrowResult(app);
    }

    @Override
    public String buildCommand(Object... args) {
        return "\r";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new CommandRequest();
            item.id = CommandCode.EG_HEARTBEAT.ordinal();
            item.name = CommandCode.EG_HEARTBEAT.toString();
            item.ponMask = 196608;
            item.config = this;
            item.timeout = 1000;
            manager.addItem(item);
        }
    }

}
