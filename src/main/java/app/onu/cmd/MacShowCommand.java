/*
 * Runs prolinecmd macshow and returns whatever ParseUtil.findMacAddress picks from the output, and
 * it is registered with the module manager under E_GET_BASE_MAC.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

class MacShowCommand implements OnuCommand {
    @Override
    public <V> V parse(String cmdOutput) {
        // Unlike most commands here, empty output is not rejected with ParseException; it goes
        // straight to ParseUtil.findMacAddress.
        return (V) ParseUtil.findMacAddress(cmdOutput);
    }

    @Override
    public String buildCommand(Object... args) {
        return "prolinecmd macshow";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.E_GET_BASE_MAC.ordinal();
            onuDefaults.name = CommandId.E_GET_BASE_MAC.toString();
            onuDefaults.ponMask = 0x00030000;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
