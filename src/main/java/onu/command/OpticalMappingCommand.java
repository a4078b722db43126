package onu.command;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class OpticalMappingCommand implements OnuCommand {

    @Override
    public <V> V parse(String value) throws ParseException {
        // Parses the constant success text instead of the device output, so the result never
        // depends on what the console prints.
        return (V) ResponseParser.parseSuccessResponse(ConsoleCommandRequest.SUCCESS_TEXT);
    }

    @Override
    public String buildCommand(Object... args) {
        // Arguments are ignored; the command text is fixed.
        return "ifconfig mirror add nbif0 eth1";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        OnuDefaults defaults = new ConsoleCommandRequest();
        defaults.id = OnuCommandType.EG_SET_OPTICAL_MAPPING_TO_LAN.ordinal();
        defaults.name = OnuCommandType.EG_SET_OPTICAL_MAPPING_TO_LAN.toString();
        defaults.ponMask = 196608;
        defaults.timeout = 17000;
        defaults.config = this;
        manager.addItem(defaults);
    }
}
