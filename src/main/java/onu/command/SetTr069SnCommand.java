/*
 * Builds the console command that writes a TR-069 serial number taken from the first argument. The
 * reply is passed to ResponseParser.parseSuccessResponse. It registers under EG_SET_TR069_SN with
 * a 17000 timeout, like SetTr069OuiCommand.
 */
package onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuDefaults;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class SetTr069SnCommand implements OnuCommand {
    @Override
    public <V> V parse(String response) throws ParseException {
        return ResponseParser.<V>parseSuccessResponse(response);
    }

    @Override
    public String buildCommand(Object... args) {
        String sn = (String) args[0];
        // A null or empty serial number raises a RuntimeException before formatting.
        if (TextUtils.isEmpty(sn)) {
            throw new RuntimeException("参数为空或没有tr069 sn");
        }
        // Single quotes inside the serial become '\'', so a value like x'y is sent as 'x'\''y' and
        // stays one quoted word.
        return String.format("sendcmd 71 othertest tr069test setsn '%s'", sn.replace("'", "'\\''"));
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        OnuDefaults onuDefaults = new ConsoleCommandRequest();
        onuDefaults.id = OnuCommandType.EG_SET_TR069_SN.ordinal();
        onuDefaults.name = OnuCommandType.EG_SET_TR069_SN.toString();
        onuDefaults.ponMask = 0x30000;
        onuDefaults.timeout = 17000;
        onuDefaults.config = this;
        onuModuleManager.addItem(onuDefaults);
    }

}
