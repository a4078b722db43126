/*
 * Reads the XPON password from the prolinecmd display output and returns it as a String.
 * registerCommand files it under G_GET_GPON_PASSWORD with ponMask 65536.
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
 * prolinecmd xponpwd display
 */
/* package */ class GponPasswordCommand implements OnuCommand {
    @Override
    public <V> V parse(String str) throws ParseException {
        // Lines are split only on CRLF, and the first line containing "XponPwd:" wins. Its part
        // after ":" is returned as splitValueOrEmpty gives it, with no trimming here. Empty input,
        // or no such line, throws ParseException at offset 0.
        if (!TextUtils.isEmpty(str)) {
            final String[] lines = str.split("\r\n");
            for (String line : lines) {
                if (!TextUtils.isEmpty(line)) {
                    if (line.contains("XponPwd:")) {
                        return (V) ParseUtil.splitValueOrEmpty(line, ":");
                    }
                }
            }
        }
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String buildCommand(Object... objects) {
        return "prolinecmd xponpwd display";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (null != onuModuleManager) {
            final OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.G_GET_GPON_PASSWORD.ordinal();
            onuDefaults.name = CommandId.G_GET_GPON_PASSWORD.toString();
            onuDefaults.ponMask = 65536;
            onuDefaults.timeout = 1000 * 17;
            onuDefaults.config = this;
            onuModuleManager.addItem(onuDefaults);
        }
    }
}
