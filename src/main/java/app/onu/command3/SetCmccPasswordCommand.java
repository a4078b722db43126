/*
 * Builds the tcapi command that sets the GPON_ONU Password value from one caller-supplied String,
 * and judges the reply with the shared tcapi result parser. It is registered as
 * EG_SET_CMCC_GPON_ONU_PASSWORD.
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
 * tcapi set GPON_ONU Password %s
 */
/* package */ class SetCmccPasswordCommand implements OnuCommand {

    @Override
    public <V> V parse(String str) throws ParseException {
        return TcapiResultParser.parseHashResult(str);
    }

    @Override
    public String buildCommand(Object... objects) {
        final Object[] obj = ParseUtil.requireMinArgs(1, objects);
        // The first argument must be a String, because another type fails this cast with
        // ClassCastException. Null or "" throws RuntimeException before any command is built.
        final String cmmpwdinfo = (String) obj[0];
        if (TextUtils.isEmpty(cmmpwdinfo)) {
            throw new RuntimeException("没有找到设置的loid参数值");
        }
        return String.format("tcapi set GPON_ONU Password %s", shellQuote(cmmpwdinfo));
    }

    /**
     * Wraps the value in single quotes and rewrites each ' as '\'' so that a POSIX shell reads it
     * as one word: ab'c becomes 'ab'\''c'.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (null != onuModuleManager) {
            final OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_SET_CMCC_GPON_ONU_PASSWORD.ordinal();
            onuDefaults.name = CommandId.EG_SET_CMCC_GPON_ONU_PASSWORD.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 1000 * 17;
            onuDefaults.config = this;
            onuModuleManager.addItem(onuDefaults);
        }
    }
}
