/*
 * Reads the XPON serial number from the prolinecmd display output as a String, in the same way as
 * the password read but keyed on "XponSN:". registerCommand files it under G_GET_GPON_SN with
 * ponMask 65536.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * 命令
 * prolinecmd xponsn display
 */
/* package */ class GponSnCommand implements OnuCommand {

    @Override
    public <V> V parse(String str) throws ParseException {
        if (!TextUtils.isEmpty(str)) {
            final String[] lines = str.split("\r\n");
            for (String line : lines) {
                if (!TextUtils.isEmpty(line)) {
                    // The key match is case-sensitive and the first matching line wins. If no
                    // non-empty line carries "XponSN:", or the input is empty, the loop ends and
                    // the ParseException below is thrown rather than an empty serial being
                    // returned.
                    if (line.contains("XponSN:")) {
                        return (V) ParseUtil.splitValueOrEmpty(line, ":");
                    }
                }
            }
        }
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String buildCommand(Object... objects) {
        return "prolinecmd xponsn display";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (null != onuModuleManager) {
            final OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.G_GET_GPON_SN.ordinal();
            onuDefaults.name = CommandId.G_GET_GPON_SN.toString();
            onuDefaults.ponMask = 65536;
            onuDefaults.timeout = 1000 * 17;
            onuDefaults.config = this;
            onuModuleManager.addItem(onuDefaults);
        }
    }
}
