package app.onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;
import java.util.HashMap;

class GetConnectionRequestUsernameCommand implements OnuCommand {
    @Override
    public final <T> T parse(final String originalInfo) throws ParseException {
        final HashMap<String, String> dataMap = new HashMap<>();
        if (!TextUtils.isEmpty(originalInfo)) {
            final String[] lines = originalInfo.split("\r\n");
            for (final String s : lines) {
                if (!TextUtils.isEmpty(s) && s.contains("Param value")) {
                    return (T) ParseUtil.splitValueOrEmpty(s, "=");
                }
            }
        }
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public final String buildCommand(Object... params) {
        return "mdm getpv InternetGatewayDevice.ManagementServer.ConnectionRequestUsername";
    }

    @Override
    public final void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults defaults = new CommandRequest();
            defaults.id = CommandId.EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal();
            defaults.name = CommandId.EG_GET_TR069ACS_CONNECTION_REQUEST_USERNAME.toString();
            defaults.ponMask = 196608;
            defaults.config = this;
            manager.addItem(defaults);
        }
    }
}
