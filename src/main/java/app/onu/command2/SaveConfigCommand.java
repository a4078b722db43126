/*
 * Sends the "save" command and checks the reply with ParseUtil.parseResult against the text
 * "config saved". It is registered under EG_SET_SAVE_DB with ponMask 196608 and timeout 17000.
 */
package app.onu.command2;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class SaveConfigCommand implements OnuCommand
{
    @Override
    public <V> V parse(String resp) throws ParseException {
        return ParseUtil.parseResult(resp,"config saved");
    }

    @Override
    public String buildCommand(Object... param) {
        // Arguments are ignored, and the command text is always the bare word "save".
        return "save";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null){
            OnuDefaults command = new CommandRequest();
            command.id = CommandCode.EG_SET_SAVE_DB.ordinal();
            command.name = CommandCode.EG_SET_SAVE_DB.toString();
            command.ponMask = 196608;
            command.timeout = 17000;
            command.config = this;
            manager.addItem(command);
        }
    }
}
