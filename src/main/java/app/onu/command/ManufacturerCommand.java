/*
 * Writes the Manufacturer device parameter with the fixed value SENT, whatever arguments are
 * passed, registered as EG_SET_CPE_MANUFACTURER. The reply is judged by the SUCCESS marker through
 * CommandHelper.parseSuccess. Registration is skipped for a null manager.
 */
package app.onu.command;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/**
 * [ONU控制指令]--设置制造商
 */
class ManufacturerCommand implements OnuCommand {

    @Override
    public <V> V parse(String response) throws ParseException {
        return CommandHelper.parseSuccess(response);
    }

    @Override
    public String buildCommand(Object... args) {
        // The format string has no placeholders, so String.format returns the literal text
        // unchanged.
        return String.format("mdm setpv InternetGatewayDevice.DeviceInfo.Manufacturer SENT");
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults defaults = new CommandRequest();
            defaults.id = CommandId.EG_SET_CPE_MANUFACTURER.ordinal();
            defaults.name = CommandId.EG_SET_CPE_MANUFACTURER.toString();
            defaults.ponMask = 196608;
            defaults.timeout = 17000;
            defaults.config = this;
            manager.addItem(defaults);
        }
    }

}
