package onu.command;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class DeleteWanCommand implements OnuCommand {
    @Override
    public <V> V parse(String value) throws ParseException {
        return (V) ResponseParser.parseSuccessResponse(value);
    }

    @Override
    public String buildCommand(Object... args) {
        // The name is not checked for emptiness. A null name is sent as the literal 'null',
        // because String.valueOf turns it into "null" before quoting.
        String name= (String) ParseUtil.requireMinArgs(1,args)[0];
        return String.format("sendcmd 71 wancdbg deltestwan %s", shellQuote(name));
    }

    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        OnuDefaults defaults = new ConsoleCommandRequest();
        defaults.id = OnuCommandType.EG_DEL_WAN_INSTANCE.ordinal();
        defaults.name = OnuCommandType.EG_DEL_WAN_INSTANCE.toString();
        defaults.ponMask = 196608;
        defaults.timeout = 17000;
        defaults.config = this;
        manager.addItem(defaults);
    }
}
