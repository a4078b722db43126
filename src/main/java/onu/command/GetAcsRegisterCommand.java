package onu.command;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class GetAcsRegisterCommand implements OnuCommand {

    @Override
    public <V> V parse(String value) throws ParseException {
        // Empty output throws ParseException; any other output is mapped to an
        // AcsRegStatus.RegisterProcess.
        return (V) ResponseParser.parseRegisterStatus(value);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 othertest tr069test showregist";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        OnuDefaults defaults = new ConsoleCommandRequest();
        defaults.id = OnuCommandType.EG_GET_ACS_REGISTE.ordinal();
        defaults.name = OnuCommandType.EG_GET_ACS_REGISTE.toString();
        defaults.ponMask = 196608;
        defaults.timeout = 17000;
        defaults.config = this;
        manager.addItem(defaults);
    }
}
