/*
 * Sets the connection request user name in Cwmp_Entry through a tcapi command and registers that
 * command with the module manager. The reply is checked with parseHashResult, as in the other set
 * commands here.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class ConnReqUsernameCommand implements OnuCommand {

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String output) throws ParseException {
        return TcapiResultParser.parseHashResult(output);
    }

    @Override
    public String buildCommand(Object... args) {
        // The first argument must be a non-empty String; null or "" throws before the command is
        // formatted.
        String itmsUsername = (String) ParseUtil.requireMinArgs(1, args)[0];
        if (TextUtils.isEmpty(itmsUsername)) {
            throw new RuntimeException("requser prefix");
        }
        // The name goes through shellQuote, so spaces or quotes in it keep it a single shell word.
        return String.format("tcapi set Cwmp_Entry conReqUserName  %s",
                shellQuote(itmsUsername));
    }

    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        // The id is the ordinal of the CommandId constant and the name is its toString, so the id
        // changes if the enum is reordered and the name changes if the constant is renamed.
        if (manager != null) {
            OnuDefaults itemDefaults = new DefaultResultCommand();
            {
                itemDefaults.id = CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.ordinal();
                itemDefaults.name = CommandId.EG_SET_TR069ACS_CONNECTION_REQUEST_USERNAME.toString();
                itemDefaults.ponMask = 196608;
                itemDefaults.timeout = 17000;
                itemDefaults.config = this;
            }
            manager.addItem(itemDefaults);
        }
    }
}
