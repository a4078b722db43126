package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class SetGponSnCommand implements OnuCommand {

    @Override
    public <V> V parse(String result) throws ParseException {

        // Same reply rule as the GPON password setter: empty output throws, a line containing "[
        // 0]" means true, and otherwise the result is false.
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
        String data = (String) ParseUtil.requireMinArgs(1, args)[0];
        // The value is inserted verbatim; a null argument is formatted as the text "null".
        return String.format("mdm setpv InternetGatewayDevice.X_CT-COM_UserInfo.SnName %s", data);
    }

    @Override
    public void registerCommand(OnuModuleManager onuCommandManager) {
        if (onuCommandManager != null) {
            OnuDefaults item = new CommandRequest();
            item.id = CommandCode.G_SET_GPON_SN.ordinal();
            item.name = CommandCode.G_SET_GPON_SN.toString();
            item.ponMask = 65536;
            item.timeout = 17000;
            item.config = this;
            onuCommandManager.addItem(item);
        }
    }
}
