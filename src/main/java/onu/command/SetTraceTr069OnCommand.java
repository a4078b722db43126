/*
 * Sends a fixed command and registers it under EG_SET_TRACE_TR069_ON. The id is that constant's
 * ordinal, so it moves if OnuCommandType's constants are reordered.
 */
package onu.command;

import app.onu.acs.config.OnuDefaults;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/**
 * Turns TR-069 tracing on. Its hash-response check, PON mask and 17000 timeout match
 * SetTraceTr069OffCommand.
 */
class SetTraceTr069OnCommand implements OnuCommand{
    @Override
    public <V> V parse(String response) throws ParseException {
        return ResponseParser.<V>parseHashResponse(response);
    }

    @Override
    public String buildCommand(Object... args) {
        // buildCommand ignores its arguments and returns the same text on every call.
        return "sendcmd 71 trace tr069 on";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        OnuDefaults onuDefaults = new ConsoleCommandRequest();
        onuDefaults.id = OnuCommandType.EG_SET_TRACE_TR069_ON.ordinal();
        onuDefaults.name = OnuCommandType.EG_SET_TRACE_TR069_ON.toString();
        onuDefaults.ponMask = 0x30000;
        onuDefaults.timeout = 17000;
        // config links the registered entry back to this instance's parse and buildCommand.
        onuDefaults.config = this;
        onuModuleManager.addItem(onuDefaults);
    }
}
