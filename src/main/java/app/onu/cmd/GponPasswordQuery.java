/*
 * Reads the GPON ONU settings with tcapi show GPON_ONU and returns the value on the first output
 * line that contains Password=, as taken by ParseUtil.splitValueOrEmpty with = as the separator.
 * It is registered with the module manager as EG_GET_CMCC_GPON_ONU_PASSWORD.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

 class GponPasswordQuery implements OnuCommand {
    @Override
    public <V> V parse(String cmdOutput) throws ParseException {
        if (!TextUtils.isEmpty(cmdOutput)) {
            for (String pattern : cmdOutput.split("\r\n")) {
                // The condition reads as "non-empty and contains Password=". Lines are not
                // trimmed, and only the first match counts, so any later Password= lines are
                // ignored.
                if (!(TextUtils.isEmpty(pattern) || !pattern.contains("Password=")))
                    return (V) ParseUtil.splitValueOrEmpty(pattern, "=");
            }
        } else {
            throw new ParseException("命令没有返回", 0);
        }
        // Non-empty output with no Password= line gives null rather than an exception, so callers
        // must check for null.
        return null;
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi show GPON_ONU";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_GET_CMCC_GPON_ONU_PASSWORD.ordinal();
            onuDefaults.name = CommandId.EG_GET_CMCC_GPON_ONU_PASSWORD.toString();
            onuDefaults.ponMask = 0x00030000;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
