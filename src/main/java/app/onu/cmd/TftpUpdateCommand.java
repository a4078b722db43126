/*
 * Starts a firmware upgrade that fetches tclinux.bin from a given server IP. parse treats empty
 * output, or output containing time, as failure and otherwise defers to
 * CommandUtils.parseHashPrompt.
 */
package app.onu.cmd;

import android.text.TextUtils;

import java.text.ParseException;
import java.util.Locale;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

class TftpUpdateCommand implements OnuCommand {
    @Override
    public <V> V parse(String rawShellResult) throws ParseException {
        if ( TextUtils.isEmpty(rawShellResult) ) {
            return CommandUtils.parseSuccess("FAIL");
        } else if ( rawShellResult.contains("time") ){
            return CommandUtils.parseSuccess("FAIL");
        }
        return CommandUtils.parseHashPrompt(rawShellResult);
    }

    @Override
    public String buildCommand(Object... params) {
        String ip = (String) ParseUtil.requireMinArgs(1, params)[0];
        return String.format(
                Locale.ENGLISH,
                "prolinecmd upgrade set filename tclinux.bin serverip %s",
                shellQuote(ip));
    }

    private static String shellQuote(String value) {
        // Each ' inside the value becomes '\'' so that the shell still sees a single argument.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager onuCommandManager) {
        if (null == onuCommandManager) {
            return;
        }

        OnuDefaults commandConfiguration = new ResultMessages();
        commandConfiguration.id = CommandId.EG_TFTP_UPDATE_VERSION.ordinal();
        commandConfiguration.name = CommandId.EG_TFTP_UPDATE_VERSION.toString();
        commandConfiguration.ponMask = 196608;
        // This is twenty times the 17000 that the other commands in this package register.
        commandConfiguration.timeout = 340000;
        commandConfiguration.config = this;
        onuCommandManager.addItem(commandConfiguration);
    }

}
