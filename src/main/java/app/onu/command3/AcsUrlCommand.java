/*
 * Builds the shell line that stores an ACS URL in the Cwmp_Entry node through tcapi, and registers
 * itself with the module manager under its CommandId. The reply is judged by
 * TcapiResultParser.parseHashResult, which passes the "# " marker on to parseResult.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class AcsUrlCommand implements OnuCommand {
    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String output) throws ParseException {
        return TcapiResultParser.parseHashResult(output);
    }

    @Override
    public String buildCommand(Object... args) {
        // requireMinArgs gives back the argument array, whose first element must be a String; a
        // null or empty URL is refused before any command text is built.
        String itmsUrl = (String) ParseUtil.requireMinArgs(1, args)[0];
        if (TextUtils.isEmpty(itmsUrl)) {
            throw new RuntimeException("url prefix");
        }
        return String.format("tcapi set Cwmp_Entry acsUrl %s", shellQuote(itmsUrl));
    }

    /**
     * Wraps the value in single quotes and turns each ' into '\'' so the shell sees one word, e.g.
     * a'b becomes 'a'\''b'.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        // With a null manager nothing is registered; otherwise id and name both come from the same
        // CommandId constant, and config points back to this command.
        if (manager != null) {
            OnuDefaults itemDefaults = new DefaultResultCommand();
            {
                itemDefaults.id = CommandId.EG_SET_TR069ACS_URL.ordinal();
                itemDefaults.name = CommandId.EG_SET_TR069ACS_URL.toString();
                itemDefaults.ponMask = 196608;
                itemDefaults.timeout = 17000;
                itemDefaults.config = this;
            }
            manager.addItem(itemDefaults);
        }
    }
}
