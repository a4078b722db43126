/*
 * Reboots the device. buildCommand returns the shell reboot command, registerCommand files it
 * under EG_REBOOT, and parse reports success without reading the reply.
 */
package app.onu.command3;

import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

class RebootCommand implements app.onu.acs.config.OnuCommand {

    @Override
    public String buildCommand(Object... objects) {
        return "reboot";
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        // A null manager is ignored, so registering does nothing.
        if (moduleManager == null)
            return;
        // Same ponMask and timeout as the other commands in this package.
        OnuDefaults defaults = new DefaultResultCommand();
        defaults.id = CommandId.EG_REBOOT.ordinal();
        defaults.name = CommandId.EG_REBOOT.toString();
        defaults.ponMask = 196608;
        defaults.timeout = 17000;
        defaults.config = this;
        moduleManager.addItem(defaults);
    }

    /**
     * Always true: the device goes down after the command, so nothing is read from the reply.
     */
    @Override
    public <V> V parse(String sourceString) {
        return (V) Boolean.TRUE;
    }
}
