/*
 * Reads the TR-069 ACS username by issuing an mdm getpv query for ManagementServer.Username and
 * pulling the value out of the reply. registerCommand sets no timeout, so the request keeps
 * whatever timeout CommandRequest starts with.
 */
package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

class GetAcsUsernameCommand implements OnuCommand {
    @Override
    public <V> V parse(String raw) throws ParseException {
        Map<String, String> parseMap = new HashMap<>();
        if (!TextUtils.isEmpty(raw)) {
            // The reply is split on CRLF, and only the first non-empty line mentioning Param value
            // is used; the text ParseUtil.splitValueOrEmpty takes from it at = is returned
            // unchanged.
            for (String str : raw.split("\r\n")) {
                if (!TextUtils.isEmpty(str)) {
                    if (str.contains("Param value")) {
                        return (V) ParseUtil.splitValueOrEmpty(str, "=");
                    }
                }
            }
        }
        // Reached when the reply is empty or no line holds Param value.
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String buildCommand(Object... params) {
        return "mdm getpv InternetGatewayDevice.ManagementServer.Username";
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        if (null != moduleManager) {
            CommandRequest command = new CommandRequest();
            command.id = CommandCode.EG_GET_TR069ACS_USERNAME.ordinal();
            command.name = CommandCode.EG_GET_TR069ACS_USERNAME.toString();
            command.ponMask = 196608;
            command.config = this;
            moduleManager.addItem(command);
        }
    }
}
