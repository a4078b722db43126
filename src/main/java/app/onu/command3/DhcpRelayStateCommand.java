/*
 * Asks tcapi for the DHCPRealy value of the node named by the first argument and turns the reply
 * into a Boolean. The node name is shell-quoted when the command is built, and parse returns TRUE
 * unless the reply text holds No.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class DhcpRelayStateCommand implements OnuCommand {

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String output) throws ParseException {
        // Null or empty output becomes a ParseException rather than a Boolean, so callers can tell
        // a missing reply from a negative one.
        if (TextUtils.isEmpty(output)) {
            throw new ParseException("命令没有返回", 0);
        }
        // The reply also holds the prompt, so No is looked for anywhere in it.
        if (output.contains("No")) {
            return (V) Boolean.FALSE;
        } else
            return (V) Boolean.TRUE;
    }

    @Override
    public String buildCommand(Object... args) {
        // The node name comes from the first argument, and the key DHCPRealy is sent exactly as
        // written.
        return String.format("tcapi get %s DHCPRealy", shellQuote((String) args[0]));
    }

    private static String shellQuote(String value) {
        // Any ' in the node name stays inside one shell word, e.g. x'y becomes 'x'\''y'.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        // Nothing is registered for a null manager; otherwise the entry is keyed by
        // EG_GET_WAN_DHCP_REALY_STATE.
        if (manager != null) {
            OnuDefaults itemDefaults = new DefaultResultCommand();
            {
                itemDefaults.id = CommandId.EG_GET_WAN_DHCP_REALY_STATE.ordinal();
                itemDefaults.name = CommandId.EG_GET_WAN_DHCP_REALY_STATE.toString();
                itemDefaults.ponMask = 196608;
                itemDefaults.timeout = 17000;
                itemDefaults.config = this;
            }
            manager.addItem(itemDefaults);
        }
    }
}
