/*
 * Sends a plain reboot to the ONU shell and reports success without reading the reply, registered
 * under EG_REBOOT.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

class RebootCommand implements OnuCommand {
    /**
     * Always true: the ONU goes down after the command, so what the shell prints is never inspected.
     */
    @Override
    public <V> V parse(String rawShellResult) {
        return (V) Boolean.TRUE;
    }

    @Override
    public String buildCommand(Object... params) {
        return "reboot";
    }

    @Override
    public void registerCommand(OnuModuleManager onuCommandManager) {
        if (null == onuCommandManager) {
            return;
        }

        // With a null manager this returns silently. Otherwise the descriptor uses the mask 196608
        // and timeout 17000 that the other commands here register, and points config back at this
        // object.
        OnuDefaults commandConfiguration = new ResultMessages();
        commandConfiguration.id = CommandId.EG_REBOOT.ordinal();
        commandConfiguration.name = CommandId.EG_REBOOT.toString();
        commandConfiguration.ponMask = 196608;
        commandConfiguration.timeout = 17000;
        commandConfiguration.config = this;
        onuCommandManager.addItem(commandConfiguration);
    }

}
