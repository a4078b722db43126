/*
 * Builds the console command that writes a TR-069 OUI given as the first argument. The device's
 * reply is passed to ResponseParser.parseSuccessResponse. The command registers under
 * EG_SET_TR069_OUI with a 17000 timeout.
 */
package onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuDefaults;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class SetTr069OuiCommand implements OnuCommand {

    @Override
    public <V> V parse(String response) throws ParseException {
        return ResponseParser.<V>parseSuccessResponse(response);
    }

    @Override
    public String buildCommand(Object... args) {
        // The first argument is cast to String, so a non-String argument fails here with
        // ClassCastException.
        String oui = (String) ParseUtil.requireMinArgs(1, args)[0];
        // A null or empty OUI raises a RuntimeException before any command text is built.
        if (TextUtils.isEmpty(oui)) {
            throw new RuntimeException("参数为空或没有oui地址");
        }
        // The value is placed inside single quotes, and each embedded quote becomes '\'' (close,
        // escaped quote, reopen). So ab'c is sent as 'ab'\''c'.
        return String.format("sendcmd 71 othertest tr069test setoui '%s'", oui.replace("'", "'\\''"));
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        OnuDefaults onuDefaults = new ConsoleCommandRequest();
        onuDefaults.id = OnuCommandType.EG_SET_TR069_OUI.ordinal();
        onuDefaults.name = OnuCommandType.EG_SET_TR069_OUI.toString();
        onuDefaults.ponMask = 0x30000;
        onuDefaults.timeout = 17000;
        onuDefaults.config = this;
        onuModuleManager.addItem(onuDefaults);
    }
}
