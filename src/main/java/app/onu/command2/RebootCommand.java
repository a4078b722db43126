/*
 * Sends reboot to the ONU shell and always reports success, whatever the output, including null or
 * empty. Registration uses the combined mask and a 17000 timeout.
 */
package app.onu.command2;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

class RebootCommand implements OnuCommand {
    @Override
    public <V> V parse(String app) {
        // The ONU goes down after the command, so whatever the shell prints, the command was sent.
        return (V) Boolean.TRUE;
    }

    @Override
    public String buildCommand(Object... args) {
        // Takes no arguments; anything passed to buildCommand is ignored.
        return "reboot";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if(manager != null){
            OnuDefaults item = new CommandRequest();
            item.id = CommandCode.EG_REBOOT.ordinal();
            item.name = CommandCode.EG_REBOOT.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            manager.addItem(item);
        }
    }

}
