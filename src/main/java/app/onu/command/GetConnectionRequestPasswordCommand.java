package app.onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class GetConnectionRequestPasswordCommand implements OnuCommand {
    @Override
    public <T> T parse(String originalInfo) throws ParseException {
        if (!TextUtils.isEmpty(originalInfo)) {
            String lines[] = originalInfo.split("\r\n");
            for (String line : lines) {
                if (!TextUtils.isEmpty(line) && line.contains("Param value")) {
                    String strResult = ParseUtil.splitValueOrEmpty(line, "=");
                    return (T) strResult;
                }
            }
        }
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public final String buildCommand(Object... params) {
        return "mdm getpv InternetGatewayDevice.ManagementServer.ConnectionRequestPassword";
    }

    @Override
    public final void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults defaults = new CommandRequest();
            defaults.id = CommandId.EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD.ordinal();
            defaults.name = CommandId.EG_GET_TR069ACS_CONNECTION_REQUEST_PASSWORD.toString();
            defaults.ponMask = 196608;
            defaults.config = this;
            manager.addItem(defaults);
        }
    }
}
