/*
 * Builds a prolinecmd command that sets the device serial number from a quoted string argument,
 * reads the reply back through TcapiResultParser.parseHashResult, and registers under
 * EG_SET_CPE_MANUFACTURERSN.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * 设置设备序列号
 * 示例：
 * OnuCommand cmd = new ManufacturerSnCommand();
 * cmd.buildCommand(manufacturerSn);
 * boolean b = cmd.parse(back);
 */
class ManufacturerSnCommand implements OnuCommand {
    @Override
    public <V> V parse(String result) throws ParseException {
        // A null or empty reply raises ParseException with offset 0 instead of reaching the shared
        // parser.
        if (TextUtils.isEmpty(result)) {
            throw new ParseException("命令没有返回", 0);
        }
        return (V) TcapiResultParser.parseHashResult(result);
    }

    @Override
    public String buildCommand(Object... args) {
        // The first argument must be a String: another type throws ClassCastException, and null or
        // "" throws RuntimeException before any command text is built.
        String manufacturerSn = ((String) ParseUtil.requireMinArgs(1, args)[0]);
        if (TextUtils.isEmpty(manufacturerSn)) {
            throw new RuntimeException("manufacturerSN set error!");
        }
        return String.format("prolinecmd serialnum set %s", quoteArg(manufacturerSn));
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen), so "ab'c" becomes 'ab'\''c' and stays one word under POSIX shell quoting.
     */
    private static String quoteArg(Object value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new DefaultResultCommand();

            OnuDefaults defaults = item;
            defaults.id = CommandId.EG_SET_CPE_MANUFACTURERSN.ordinal();
            defaults.name = CommandId.EG_SET_CPE_MANUFACTURERSN.toString();
            defaults.ponMask = 0x30000;
            defaults.timeout = 17000;
            defaults.config = this;

            manager.addItem(defaults);
        }
    }
}
