/*
 * Sets the ACS user name in the CWMP entry with tcapi set Cwmp_Entry acsUserName, with the name
 * single-quoted for the shell. The reply goes straight to CommandUtils.parseHashPrompt, and the
 * object is registered with the module manager as EG_SET_TR069ACS_USERNAME.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

 class Tr069UsernameSetter implements OnuCommand {
    @Override
    public <V> V parse(String cmdOutput) throws ParseException {
        // No empty-output check is made here, so null or empty output is handled only by
        // CommandUtils.parseHashPrompt.
        return CommandUtils.parseHashPrompt(cmdOutput);
    }

    @Override
    public String buildCommand(Object... args) {
        String userName = (String) ParseUtil.requireMinArgs(1, args)[0];
        // A null or empty name throws RuntimeException before any command text is built.
        if (TextUtils.isEmpty(userName)) throw new RuntimeException("user prefix");
        return String.format("tcapi set Cwmp_Entry acsUserName %s", shellQuote(userName));
    }

    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_SET_TR069ACS_USERNAME.ordinal();
            onuDefaults.name = CommandId.EG_SET_TR069ACS_USERNAME.toString();
            onuDefaults.ponMask = 0x00030000;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
