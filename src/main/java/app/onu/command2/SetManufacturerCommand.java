package app.onu.command2;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class SetManufacturerCommand implements OnuCommand {

    @Override
    public <V> V parse(String result) throws ParseException {
        // Success is judged against the SUCCESS marker text.
        return OnuCommandUtil.parseSuccessResult(result);
    }

    @Override
    public String buildCommand(Object... args) {
        // The manufacturer written is the fixed value ACME, and arguments are ignored.
        return "mdm setpv InternetGatewayDevice.DeviceInfo.Manufacturer ACME";
    }

    @Override
    public void registerCommand(OnuModuleManager onuCommandManager) {
        if (onuCommandManager != null) {
            OnuDefaults item = new CommandRequest();
            item.id = CommandCode.EG_SET_CPE_MANUFACTURER.ordinal();
            item.name = CommandCode.EG_SET_CPE_MANUFACTURER.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            onuCommandManager.addItem(item);
        }
    }
}
