/*
 * Reads the GPON ONU password: buildCommand gives a fixed tcapi show, parse picks the password
 * line out of the reply, and registerCommand adds an entry pointing back to this object.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * 获取光猫GPON ONU密码
 */
/*package*/
class CmccGponPasswordQuery implements OnuCommand {

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String atOutput) throws ParseException {

        if (TextUtils.isEmpty(atOutput)) {
            throw new ParseException("命令没有返回", 0);
        }

        // Lines are split only on CRLF, so a reply using bare LF stays one line and is searched as
        // a whole.
        String[] ss = atOutput.split("\r\n");

        for (String s : ss) {
            if (TextUtils.isEmpty(s)) {
                continue;
            }

            // Matching is by substring, so the first line holding "Password=" anywhere wins and
            // later ones are ignored.
            if (s.contains("Password=")) {
                return (V) ParseUtil.splitValueOrEmpty(s, "=");
            }
        }

        // No matching line gives null rather than a ParseException, so a caller must handle null
        // apart from an empty value.
        return null;
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi show GPON_ONU";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_GET_CMCC_GPON_ONU_PASSWORD.ordinal();
            onuDefaults.name = CommandId.EG_GET_CMCC_GPON_ONU_PASSWORD.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
