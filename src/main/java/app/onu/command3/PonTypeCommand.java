/*
 * Finds out whether the PON link is GPON or EPON. It reads the XPON_LinkCfg Mode value through
 * tcapi and maps the reply to an OnuConst.PonType. registerCommand files it under
 * EG_CHECK_PON_TYPE.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.OnuConst;

import java.text.ParseException;

class PonTypeCommand implements app.onu.acs.config.OnuCommand {

    @Override
    public <V> V parse(String sourceString) throws ParseException {
        // a line holding a number decides the type: "1" is GPON, "2" is EPON
        if (!TextUtils.isEmpty(sourceString)) {
            String[] split = sourceString.split("\r\n");
            for (String line : split) {

                // Lines without a number are skipped, and so is a numbered line holding neither
                // "1" nor "2"; the first line holding either one decides.
                String number = ParseUtil.extractFirstNumber(line);
                if (TextUtils.isEmpty(number))
                    continue;
                // "1" is tested on the whole line before "2", so a line holding both, such as
                // "12", is read as GPON.
                if (line.contains("1")) {
                    return (V) OnuConst.PonType.GPON;
                } else if (line.contains("2")) {
                    return (V) OnuConst.PonType.EPON;
                }
            }
        }
        // Empty input, or no line giving 1 or 2, ends here with a ParseException.
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String buildCommand(Object... objects) {
        return "tcapi get XPON_LinkCfg Mode";
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        if (moduleManager == null)
            return;
        OnuDefaults defaults = new DefaultResultCommand();
        defaults.id = CommandId.EG_CHECK_PON_TYPE.ordinal();
        defaults.name = CommandId.EG_CHECK_PON_TYPE.toString();
        defaults.ponMask = 196608;
        defaults.timeout = 17000;
        defaults.config = this;
        moduleManager.addItem(defaults);
    }
}
