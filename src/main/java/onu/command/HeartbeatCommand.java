/*
 * Sends a bare carriage return as a keep-alive and checks the reply with
 * ResponseParser.parseHashResponse. registerCommand files it under EG_HEARTBEAT with timeout 1000,
 * much shorter than the 17000 used by the other registered commands here.
 */
package onu.command;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class HeartbeatCommand implements OnuCommand {
    @Override
    public <V> V parse(String cmd) throws ParseException {
        return ResponseParser.parseHashResponse(cmd);
    }

    @Override
    public String buildCommand(Object... args) {
        // The line carries no command text, only the return, so any reply comes from the console
        // itself.
        return "\r";
    }

    @Override
    public void registerCommand(OnuModuleManager commandManager) {
        OnuDefaults getInfo = new ConsoleCommandRequest();
        getInfo.id = OnuCommandType.EG_HEARTBEAT.ordinal();
        getInfo.name = OnuCommandType.EG_HEARTBEAT.toString();
        getInfo.ponMask = 196608;
        getInfo.timeout = 1000;
        getInfo.config = this;
        commandManager.addItem(getInfo);
    }
}
