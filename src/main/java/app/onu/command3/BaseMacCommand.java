/*
 * Queries the device's base MAC address. buildCommand returns the fixed query, parse hands the
 * whole reply to ParseUtil.findMacAddress and returns its result unchanged, and registerCommand
 * files this under E_GET_BASE_MAC.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

/**
 * 命令
 * prolinecmd macshow
 */
/* package */ class BaseMacCommand implements OnuCommand {

    @Override
    public <V> V parse(String str) {
        // Unlike the other reads here, there is no empty check and no ParseException; what empty
        // or null input yields is left to findMacAddress.
        return (V) ParseUtil.findMacAddress(str);
    }

    @Override
    public String buildCommand(Object... objects) {
        return "prolinecmd macshow";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (null != onuModuleManager) {
            final OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.E_GET_BASE_MAC.ordinal();
            onuDefaults.name = CommandId.E_GET_BASE_MAC.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 1000 * 17;
            onuDefaults.config = this;
            onuModuleManager.addItem(onuDefaults);
        }
    }
}
