/*
 * Builds a tcapi set command that writes the ACS password, taken from the first argument, into
 * Cwmp_Entry, and reads the reply through parseHashPrompt. The password is shell-quoted so that
 * spaces and quotes stay inside one argument.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * 设置TR069 密码
 */
class Tr069AcsPasswordSetCommand implements OnuCommand {

    @Override
    public <V> V parse(final String result) throws ParseException {
        return CommandUtils.<V>parseHashPrompt(result);
    }

    @Override
    public String buildCommand(final Object... args) {
        Object[] objects = ParseUtil.requireMinArgs(1, args);

        // A first argument that is not a String throws ClassCastException here.
        final String pwd = (String) objects[0];
        // A null or empty password throws a RuntimeException, so no command is built for it.
        if (!TextUtils.isEmpty(pwd)) return String.format("tcapi set Cwmp_Entry acsPassword %s", quoteArg(pwd));
        else throw new RuntimeException("pwd prefix");
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
     * quote, reopen). For example, ab'c becomes 'ab'\''c'.
     */
    private static String quoteArg(final String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(final OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults defaults = new ResultMessages();
            defaults.id = CommandId.EG_SET_TR069ACS_PASSWORD.ordinal();
            defaults.name = CommandId.EG_SET_TR069ACS_PASSWORD.toString();
            defaults.ponMask = 196608;
            defaults.timeout = 17000;
            defaults.config = this;
            onuModuleManager.addItem(defaults);
        }
    }
}
