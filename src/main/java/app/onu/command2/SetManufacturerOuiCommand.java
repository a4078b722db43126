package app.onu.command2;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class SetManufacturerOuiCommand implements OnuCommand {

    @Override
    public <V> V parse(String result) throws ParseException {
        // Unlike the other setters here, success is judged against the " > " separator rather than
        // the SUCCESS text.
        return OnuCommandUtil.parseArrowResult(result);
    }

    @Override
    public String buildCommand(Object... args) {
        // The first argument is cast to String, so a non-String throws ClassCastException.
        String data = (String) ParseUtil.requireMinArgs(1, args)[0];
        return String.format("mdm setpv InternetGatewayDevice.DeviceInfo.ManufacturerOUI %s", "001A06");
    }

    @Override
    public void registerCommand(OnuModuleManager onuCommandManager) {
        if (onuCommandManager != null) {
            OnuDefaults item = new CommandRequest();
            item.id = CommandCode.EG_SET_CPE_MANUFACTUREROUI.ordinal();
            item.name = CommandCode.EG_SET_CPE_MANUFACTUREROUI.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            onuCommandManager.addItem(item);
        }
    }
}
