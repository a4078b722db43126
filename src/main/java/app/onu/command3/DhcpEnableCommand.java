/*
 * Queries the DHCPEnable value of the WAN node named by the first argument and reads the reply as
 * a Boolean. buildCommand quotes that name for the shell, and parse maps the first number in the
 * reply to FALSE or TRUE.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class DhcpEnableCommand implements OnuCommand {

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String output) throws ParseException {
        if (TextUtils.isEmpty(output)) {
            throw new ParseException("命令没有返回", 0);
        }
        // Only a first number of exactly "0" gives FALSE. Any other result from
        // extractFirstNumber, for example "1", gives TRUE.
        if ("0".equalsIgnoreCase(ParseUtil.extractFirstNumber(output))) {
            return (V) Boolean.FALSE;
        } else
            return (V) Boolean.TRUE;
    }

    @Override
    public String buildCommand(Object... args) {
        // args[0] is cast to String and quoted, so a node name with spaces or quotes stays one
        // argument to tcapi get.
        return String.format("tcapi get %s DHCPEnable", shellQuote((String) args[0]));
    }

    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        // Registration uses the EG_GET_WAN_DHCP_STATE constant for both the id and the name.
        if (manager != null) {
            OnuDefaults itemDefaults = new DefaultResultCommand();
            {
                itemDefaults.id = CommandId.EG_GET_WAN_DHCP_STATE.ordinal();
                itemDefaults.name = CommandId.EG_GET_WAN_DHCP_STATE.toString();
                itemDefaults.ponMask = 196608;
                itemDefaults.timeout = 17000;
                itemDefaults.config = this;
            }
            manager.addItem(itemDefaults);
        }
    }
}
