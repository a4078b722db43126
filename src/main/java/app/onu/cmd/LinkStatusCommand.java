/*
 * Reports whether the XPON link is up by scanning "tcapi show XPON" output for "LinkSta" lines.
 * The command is registered as EG_GET_OPTICAL_STATE.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class LinkStatusCommand implements OnuCommand {
    @Override
    public <V> V parse(String res) throws ParseException {
        if (TextUtils.isEmpty(res))
            throw new ParseException("命令没有返回", 0);
        String[] lines = res.split("\r\n");
        for (String line : lines) {
            if (TextUtils.isEmpty(line))
                continue;
            // A "LinkSta" line whose first number is missing is skipped. A number text containing
            // the character 0, as in "LinkSta: 0", makes the result FALSE at once.
            if (line.contains("LinkSta")) {
                String ret = ParseUtil.extractFirstNumber(line);
                if (TextUtils.isEmpty(ret))
                    continue;
                if (ret.contains("0"))
                    return (V) Boolean.FALSE;
            }
        }
        // TRUE is also the result when no "LinkSta" line appears at all.
        return (V) Boolean.TRUE;
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi show XPON";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null == manager)
            return;
        OnuDefaults config = new ResultMessages();
        config.id = CommandId.EG_GET_OPTICAL_STATE.ordinal();
        config.name = CommandId.EG_GET_OPTICAL_STATE.toString();
        config.ponMask = 196608;
        config.timeout = 17000;
        config.config = this;
        manager.addItem(config);
    }

}
