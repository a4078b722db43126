/*
 * Sets the base MAC with "addr <mac>", where the first argument passes through
 * ShellUtils.shiftMacDown before formatting. registerCommand files this object under
 * EG_SET_BASE_MAC, and parse passes the reply to ShellUtils.parseSuccess.
 */
package app.onu.command;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * @ClassName SetBaseMacCommand
 * @Description 设置mac地址
 */
class SetBaseMacCommand implements OnuCommand {
    private static final String tag = "z0";

    @Override
    public <V> V parse(String message) throws ParseException {
        return ShellUtils.parseSuccess(message);
    }

    @Override
    public String buildCommand(Object... objs) {
        // The first argument must be a String, and any other type throws ClassCastException at the
        // cast below.
        Object obj = ParseUtil.requireMinArgs(1, objs)[0];
        String mac = ShellUtils.shiftMacDown((String) obj);
        return String.format("addr %s", mac);
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults item = new ShellCommandItem();
            item.id = CommandId.EG_SET_BASE_MAC.ordinal();
            item.name = CommandId.EG_SET_BASE_MAC.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.command = this;
            onuModuleManager.addItem(item);
        }
    }
}
