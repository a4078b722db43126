package onu.command;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

/**
 * Triggers a device reboot; the reply is not interpreted.
 */
class RebootCommand implements OnuCommand {
    @Override
    public <V> V parse(String cmd) {
        // The ONU goes down after the command, so whatever the console prints, the command was sent.
        return (V) Boolean.TRUE;
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 pondbg reboot";
    }

    @Override
    public void registerCommand(OnuModuleManager commandManager) {
        OnuDefaults getInfo = new ConsoleCommandRequest();
        getInfo.id = OnuCommandType.EG_REBOOT.ordinal();
        getInfo.name = OnuCommandType.EG_REBOOT.toString();
        // EG_ commands in this package register with PON mask 196608.
        getInfo.ponMask = 196608;
        getInfo.timeout = 17000;
        getInfo.config = this;
        commandManager.addItem(getInfo);
    }
}
