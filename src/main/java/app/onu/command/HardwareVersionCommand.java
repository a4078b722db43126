/*
 * Writes the HardwareVersion device parameter from the first argument and judges the reply by the
 * SUCCESS marker. registerCommand sets only the PON mask, timeout and config, so id and name keep
 * whatever values CommandRequest starts with.
 */
package app.onu.command;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * [ONU控制指令]--设置InternetGatewayDevice.DeviceInfo.HardwareVersion
 */
@Deprecated
class HardwareVersionCommand implements OnuCommand {

    @Override
    public <V> V parse(String response) throws ParseException {
        return CommandHelper.parseSuccess(response);
    }

    @Override
    public String buildCommand(Object... args) {
        // requireMinArgs demands at least one argument, and the first one is cast to String.
        return String.format("mdm setpv InternetGatewayDevice.DeviceInfo.HardwareVersion %s",
                (String) ParseUtil.requireMinArgs(1, args)[0]);
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults defaults = new CommandRequest();
            defaults.ponMask = 196608;
            defaults.timeout = 17000;
            defaults.config = this;
            manager.addItem(defaults);
        }
    }
}
