/*
 * Sends restoredefault and hands the whole output to ParseUtil.parseResult, with the reset banner
 * text as the expected reply, then returns whatever that call yields. Registration uses a 15000
 * timeout.
 */
package app.onu.command2;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

import onu.cmd.util.ParseUtil;

// restore default
class RestoreDefaultCommand implements OnuCommand {
    @Override
    public <V> V parse(String app) throws ParseException {
        // parse does no null or empty check of its own; those cases are left to
        // ParseUtil.parseResult.
        return ParseUtil.parseResult(app, "The system shell is being reset. Please wait...");
    }

    @Override
    public String buildCommand(Object... args) {
        return "restoredefault";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new CommandRequest();
            item.id = CommandCode.EG_RESET.ordinal();
            item.name = CommandCode.EG_RESET.toString();
            item.ponMask = 196608;
            // 15000 is below the 17000 used by most commands in this package.
            item.timeout = 15000;
            item.config = this;
            manager.addItem(item);
        }
    }

}
