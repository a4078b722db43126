/*
 * Writes the user-info Password parameter through "mdm setpv" and reports whether the device
 * accepted it, registered as G_SET_GPON_PASSWORD. parse returns ParseUtil.getTrue() when any
 * CRLF-separated reply line contains "[ 0]", and getFalse() otherwise. An empty reply throws
 * ParseException.
 */
package app.onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * [ONU控制指令]--设置GPON密码
 */
class GponPasswordCommand implements OnuCommand {

    @Override
    public <V> V parse(String response) throws ParseException {
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        } else {
            for (String line : response.split("\r\n")) {
                // The first line containing "[ 0]" ends the scan; no other wording in the reply is
                // checked.
                if (!TextUtils.isEmpty(line) && line.contains("[ 0]")) {
                    return ParseUtil.getTrue();
                }
            }
            return ParseUtil.getFalse();
        }
    }

    @Override
    public String buildCommand(Object... args) {
        // requireMinArgs demands at least one argument. The first argument is cast to String, so a
        // non-String value throws ClassCastException.
        String result = (String) ParseUtil.requireMinArgs(1, args)[0];
        if(TextUtils.isEmpty(result)){
            // A null or empty password is sent as the literal word EMPTY_STRING, so the command
            // always ends with a value.
            result = "EMPTY_STRING";
        }
        return String.format("mdm setpv InternetGatewayDevice.X_CT-COM_UserInfo.Password %s", result);
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults defaults = new CommandRequest();
            defaults.id = CommandId.G_SET_GPON_PASSWORD.ordinal();
            defaults.name = CommandId.G_SET_GPON_PASSWORD.toString();
            defaults.ponMask = 65536;
            defaults.timeout = 17000;
            defaults.config = this;
            manager.addItem(defaults);
        }
    }

}
