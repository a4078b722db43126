/*
 * Writes the user-info SnName parameter from the first argument through "mdm setpv", registered as
 * G_SET_GPON_SN. Reply handling is the same as for the password command: a reply line containing
 * "[ 0]" yields ParseUtil.getTrue(), no such line yields getFalse(), and an empty reply throws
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
 * [ONU控制指令]--设置GPON SN
 */
class GponSerialCommand implements OnuCommand {

    @Override
    public <V> V parse(String response) throws ParseException {
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        } else {
            for (String line : response.split("\r\n")) {
                // Success depends only on the "[ 0]" marker appearing on some line.
                if (!TextUtils.isEmpty(line) && line.contains("[ 0]")) {
                    return ParseUtil.getTrue();
                }
            }
            return ParseUtil.getFalse();
        }
    }

    @Override
    public String buildCommand(Object... args) {
        // The value is inserted as given, with no substitution for empty input; String.format
        // renders a null argument as "null".
        return String.format("mdm setpv InternetGatewayDevice.X_CT-COM_UserInfo.SnName %s", (String) ParseUtil.requireMinArgs(1, args)[0]);
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults defaults = new CommandRequest();
            defaults.id = CommandId.G_SET_GPON_SN.ordinal();
            defaults.name = CommandId.G_SET_GPON_SN.toString();
            defaults.ponMask = 65536;
            defaults.timeout = 17000;
            defaults.config = this;
            manager.addItem(defaults);
        }
    }

}
