/*
 * Switches OAM tracing off with a fixed command that ignores any arguments. Checking the reply is
 * left to ResponseParser.parseHashResponse. It registers under EG_SET_TRACE_OAM_OFF with a 17000
 * timeout, matching SetTraceOamOnCommand.
 */
package onu.command;

import app.onu.acs.config.OnuDefaults;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class SetTraceOamOffCommand implements OnuCommand{

    @Override
    public <V> V parse(String response) throws ParseException {
        return ResponseParser.<V>parseHashResponse(response);
    }

    @Override
    public String buildCommand(Object... args) {
        // Any arguments passed here are ignored.
        return "sendcmd 71 trace oam off";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        OnuDefaults onuDefaults = new ConsoleCommandRequest();
        // The id is the ordinal of EG_SET_TRACE_OAM_OFF, so it shifts if OnuCommandType's
        // constants are reordered.
        onuDefaults.id = OnuCommandType.EG_SET_TRACE_OAM_OFF.ordinal();
        onuDefaults.name = OnuCommandType.EG_SET_TRACE_OAM_OFF.toString();
        onuDefaults.ponMask = 0x30000;
        onuDefaults.timeout = 17000;
        onuDefaults.config = this;
        onuModuleManager.addItem(onuDefaults);
    }
}
