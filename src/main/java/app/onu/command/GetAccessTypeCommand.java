package app.onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class GetAccessTypeCommand implements OnuCommand {


    @Override
    public final <T> T parse(final String originalInfo) throws ParseException {
        if (!TextUtils.isEmpty(originalInfo)) {
            final String[] lines = originalInfo.split("\r\n");
            for (int i = 0; i < lines.length; ++i) {
                final String s = lines[i];
                if (!TextUtils.isEmpty(s) && s.contains("Param value")) {
                    return (T) ParseUtil.splitValueOrEmpty(s, "=");
                }
            }
            throw new ParseException("命令没有返回", 0);
        }
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public final String buildCommand(Object... params) {
        return "mdm getpv InternetGatewayDevice.DeviceInfo.AccessType";
    }

    @Override
    public final void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults defaults = new CommandRequest();
            defaults.id = CommandId.EG_GET_ACCESS_TYPE.ordinal();
            defaults.name = CommandId.EG_GET_ACCESS_TYPE.toString();
            defaults.ponMask = 196608;
            defaults.config = this;
            manager.addItem(defaults);
        }
    }
}
