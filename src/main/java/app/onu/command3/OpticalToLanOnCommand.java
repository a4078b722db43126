/*
 * Sends "sys wan2lan on 15" with its argument fixed in the string, passes the reply to
 * TcapiResultParser.parseHashResult, and registers under EG_SET_OPTICAL_MAPPING_TO_LAN_ON.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/**
 * 打开光网口到lan口的映射
 * 示例：
 * OnuCommand cmd = new OpticalToLanOnCommand();
 * cmd.buildCommand();
 * boolean b = cmd.parse(back);
 */
class OpticalToLanOnCommand implements OnuCommand {

    @Override
    public <V> V parse(String result) throws ParseException {
        return (V) TcapiResultParser.parseHashResult(result);
    }

    @Override
    public String buildCommand(Object... args) {
        // Any args given to buildCommand are ignored; the trailing 15 is always sent as written.
        return "sys wan2lan on 15";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new DefaultResultCommand();

            OnuDefaults defaults = item;
            // The id comes from the enum ordinal, so reordering the CommandId constants changes
            // the number registered here.
            defaults.id = CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN_ON.ordinal();
            defaults.name = CommandId.EG_SET_OPTICAL_MAPPING_TO_LAN_ON.toString();
            defaults.ponMask = 0x30000;
            defaults.timeout = 17000;
            defaults.config = this;

            manager.addItem(defaults);
        }
    }
}
