package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class SetGponPasswordCommand implements OnuCommand {

    @Override
    public <V> V parse(String result) throws ParseException {

        // Empty or null output throws ParseException. Otherwise any line containing "[ 0]" means
        // true, and its absence means false.
        if (TextUtils.isEmpty(result)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] log = result.split("\r\n");
        for (String s : log) {
            if (!TextUtils.isEmpty(s) && s.contains("[ 0]")) {
                return ParseUtil.getTrue();
            }
        }

        return ParseUtil.getFalse();
    }

    @Override
    public String buildCommand(Object... args) {
        String password = (String) ParseUtil.requireMinArgs(1, args)[0];
        // A null or empty password is replaced by the literal token EMPTY_STRING, so the command
        // always carries a value argument.
        if (TextUtils.isEmpty(password)) {
            password = "EMPTY_STRING";
        }
        return String.format("mdm setpv InternetGatewayDevice.X_CT-COM_UserInfo.Password %s", password);
    }

    @Override
    public void registerCommand(OnuModuleManager onuCommandManager) {
        if (onuCommandManager != null) {
            OnuDefaults item = new CommandRequest();
            item.id = CommandCode.G_SET_GPON_PASSWORD.ordinal();
            item.name = CommandCode.G_SET_GPON_PASSWORD.toString();
            item.ponMask = 65536;
            item.timeout = 17000;
            item.config = this;
            onuCommandManager.addItem(item);
        }
    }
}
