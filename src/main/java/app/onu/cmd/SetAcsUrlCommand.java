/*
 * Writes a new ACS URL into the Cwmp_Entry record. buildCommand takes the URL as the first
 * parameter and embeds it single-quoted in a tcapi set command. parse hands the device's reply to
 * CommandUtils.parseHashPrompt. registerCommand adds an entry under EG_SET_TR069ACS_URL pointing
 * back to this object.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * 配置ACS服务器地址
 */
class SetAcsUrlCommand implements OnuCommand {
    @Override
    public <V> V parse(String output) throws ParseException {
        return CommandUtils.parseHashPrompt(output);
    }

    @Override
    public String buildCommand(Object... params) {
        // ParseUtil.requireMinArgs checks for at least one parameter, and the first must be a
        // String or the cast throws ClassCastException.
        Object[] args = ParseUtil.requireMinArgs(1, params);
        String url = (String) args[0];
        // A null or empty URL is rejected before any command text is built.
        if (TextUtils.isEmpty(url)) {
            throw new RuntimeException("url prefix");
        }
        return String.format("tcapi set Cwmp_Entry acsUrl %s", shellQuote(url));
    }

    private static String shellQuote(String value) {
        // Wraps the value in single quotes and turns each embedded quote into '\'', which closes
        // the quote, adds an escaped quote and reopens. For example, a'b becomes 'a'\''b'.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults setAcsServerAdd = new ResultMessages();
            setAcsServerAdd.id = CommandId.EG_SET_TR069ACS_URL.ordinal();
            setAcsServerAdd.name = CommandId.EG_SET_TR069ACS_URL.toString();
            setAcsServerAdd.ponMask = 196608;
            setAcsServerAdd.timeout = 17000;
            setAcsServerAdd.config = this;
            manager.addItem(setAcsServerAdd);
        }
    }
}
