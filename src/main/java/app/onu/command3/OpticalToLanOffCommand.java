/*
 * Sends the fixed command "sys wan2lan off", ignoring any arguments, passes the reply to
 * TcapiResultParser.parseHashResult, and registers under EG_SET_OPTICAL_MAPPING_TO_LAN_OFF.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/**
 * 关闭光网口到lan口的映射
 * 示例：
 * OnuCommand cmd = new OpticalToLanOffCommand();
 * cmd.buildCommand();
 * boolean b = cmd.parse(back);
 */
class OpticalToLanOffCommand implements OnuCommand {

    @Override
    public <V> V parse(String result) throws ParseException {
        // There is no empty-reply check. Whatever the shared parser returns is cast to the
        // caller's type V unchecked, so a caller expecting another type gets a ClassCastException
        // at its own assignment.
        return (V) TcapiResultParser.parseHashResult(result);
    }

    @Override
    public String buildCommand(Object... args) {
        return "sys wan2lan off";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new DefaultResultCommand();

            OnuDefaults defaults = item;
            defaults.id = CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN_OFF.ordinal();
            defaults.name = CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN_OFF.toString();
            defaults.ponMask = 0x30000;
            defaults.timeout = 17000;
            defaults.config = this;

            manager.addItem(defaults);
        }
    }
}
