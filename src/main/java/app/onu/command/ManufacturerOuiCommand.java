/*
 * Writes the ManufacturerOUI device parameter through "mdm setpv" with the fixed OUI text 001A06,
 * registered as EG_SET_CPE_MANUFACTUREROUI. Unlike the other set commands here, the reply is
 * judged by the " > " separator through parseArrowResult rather than by the SUCCESS text.
 * Registration is skipped for a null manager.
 */
package app.onu.command;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * [ONU控制指令]--设置ONU制造商OUI
 */
class ManufacturerOuiCommand implements OnuCommand {

    @Override
    public <V> V parse(String response) throws ParseException {
        return CommandHelper.parseArrowResult(response);
    }

    @Override
    public String buildCommand(Object... args) {
        // requireMinArgs still demands at least one argument before the command is built.
        String value = (String) ParseUtil.requireMinArgs(1, args)[0];
        return String.format("mdm setpv InternetGatewayDevice.DeviceInfo.ManufacturerOUI %s", "001A06");
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults defaults = new CommandRequest();
            defaults.id = CommandId.EG_SET_CPE_MANUFACTUREROUI.ordinal();
            defaults.name = CommandId.EG_SET_CPE_MANUFACTUREROUI.toString();
            defaults.ponMask = 196608;
            defaults.timeout = 17000;
            defaults.config = this;
            manager.addItem(defaults);
        }
    }

}
