/*
 * Turns on the trace table list with a fixed console command registered as
 * EG_SET_TRACE_TABLELIST_ON. buildCommand ignores its arguments, and parse hands the reply to
 * ResponseParser.parseHashResponse and returns whatever that yields.
 */
package onu.command;

import app.onu.acs.config.OnuDefaults;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class SetTraceTableListCommand implements OnuCommand {

    @Override
    public <V> V parse(String result) throws ParseException {
        return ResponseParser.parseHashResponse(result);
    }

    @Override
    public String buildCommand(Object... params) {
        return "sendcmd 71 trace tablelist on";
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        OnuDefaults entity = new ConsoleCommandRequest();
        entity.id = OnuCommandType.EG_SET_TRACE_TABLELIST_ON.ordinal();
        entity.name = OnuCommandType.EG_SET_TRACE_TABLELIST_ON.toString();
        entity.ponMask = 196608;
        entity.timeout = 17000;
        entity.config = this;

        moduleManager.addItem(entity);
    }
}
