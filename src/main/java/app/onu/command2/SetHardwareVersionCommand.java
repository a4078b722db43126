package app.onu.command2;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

@Deprecated
class SetHardwareVersionCommand implements OnuCommand {


    @Override
    public <V> V parse(String result) throws ParseException {

        // Success is judged against the SUCCESS marker text.
        return OnuCommandUtil.parseSuccessResult(result);
    }

    @Override
    public String buildCommand(Object... args) {
        // The first argument is cast to String, so a non-String throws ClassCastException. It is
        // inserted verbatim as the parameter value.
        String data = (String) ParseUtil.requireMinArgs(1, args)[0];
        return String.format("mdm setpv InternetGatewayDevice.DeviceInfo.HardwareVersion %s", data);
    }

    @Override
    public void registerCommand(OnuModuleManager onuCommandManager) {
        if (onuCommandManager != null) {
            OnuDefaults item = new CommandRequest();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            onuCommandManager.addItem(item);
        }
    }
}
