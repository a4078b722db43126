/*
 * Sets the acsUserName field of Cwmp_Entry through a tcapi shell command and hands the reply to
 * TcapiResultParser. registerCommand must run first so the manager can reach this object through
 * the item's config field. After that, buildCommand yields the text to send and parse reads the
 * reply.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class AcsUsernameCmd implements OnuCommand {
    @Override
    public <V> V parse(String response) throws ParseException {
        return TcapiResultParser.parseHashResult(response);
    }

    @Override
    public String buildCommand(Object... params) {
        // The first argument must be a String, and a null or empty value is rejected before any
        // command is built.
        Object[] args = ParseUtil.requireMinArgs(1, params);
        String acsUsername = (String) args[0];
        if (TextUtils.isEmpty(acsUsername)) {
            throw new RuntimeException("user prefix");
        }
        return String.format("tcapi set Cwmp_Entry acsUserName %s", shellQuote(acsUsername));
    }

    /**
     * Wraps the value in single quotes and turns each embedded quote into '\'' so the shell sees
     * one literal argument; for example O'Neil becomes 'O'\''Neil'.
     */
    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        // A null manager is skipped silently, and the command then stays unregistered.
        if (manager != null) {
            OnuDefaults item = new DefaultResultCommand();
            item.id = CommandId.EG_SET_TR069ACS_USERNAME.ordinal();
            item.name = CommandId.EG_SET_TR069ACS_USERNAME.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            manager.addItem(item);
        }
    }
}
