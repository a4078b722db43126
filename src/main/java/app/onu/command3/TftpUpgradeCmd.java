/*
 * Builds an upgrade command that names the fixed image tclinux.bin and a server address given by
 * the caller, then judges the reply. Its registration timeout of 340000 is twenty times the 17000
 * used by the other commands here.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;
import java.util.Locale;

class TftpUpgradeCmd implements OnuCommand {

    @Override
    public <V> V parse(String cmdReadLine) throws ParseException {
        // Only a non-empty reply without the text "time" goes to parseHashResult. An empty reply,
        // or one containing "time", yields the result of parseSuccessResult("FAIL").
        if (!TextUtils.isEmpty(cmdReadLine) && !cmdReadLine.contains("time")) {
            return TcapiResultParser.parseHashResult(cmdReadLine);
        } else {
            return TcapiResultParser.parseSuccessResult("FAIL");
        }
    }

    @Override
    public String buildCommand(Object... param) {
        // The first argument must be a String. A null value is written as 'null' by shellQuote.
        String ip = (String) ParseUtil.requireMinArgs(1, param)[0];
        return String.format(Locale.ENGLISH, "prolinecmd upgrade set filename tclinux.bin serverip %s", shellQuote(ip));
    }

    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_TFTP_UPDATE_VERSION.ordinal();
            onuDefaults.name = CommandId.EG_TFTP_UPDATE_VERSION.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 340000;
            onuDefaults.config = this;
            onuModuleManager.addItem(onuDefaults);
        }

    }
}
