/*
 * Sends "sendcmd 1 DB save" and checks the reply with ResponseParser.parseHashResponse.
 * registerCommand files the instance under the id of EG_SET_SAVE_DB with the EG_ mask 196608 and a
 * timeout of 17000.
 */
package onu.command;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class SaveDbCommand implements OnuCommand {
    @Override
    public <V> V parse(String cmd) throws ParseException {
        return ResponseParser.parseHashResponse(cmd);
    }

    @Override
    public String buildCommand(Object... args) {
        // Takes no arguments; the same line is produced on every call.
        return "sendcmd 1 DB save";
    }

    @Override
    public void registerCommand(OnuModuleManager commandManager) {
        OnuDefaults getInfo = new ConsoleCommandRequest();
        getInfo.id = OnuCommandType.EG_SET_SAVE_DB.ordinal();
        getInfo.name = OnuCommandType.EG_RESET.toString();
        getInfo.ponMask = 196608;
        getInfo.timeout = 17000;
        getInfo.config = this;
        commandManager.addItem(getInfo);
    }
}
