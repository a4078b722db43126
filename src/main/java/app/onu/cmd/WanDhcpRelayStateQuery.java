/*
 * Reads the DHCPRealy field of the node named by the first argument with tcapi get and reports it
 * as a Boolean. Empty output throws ParseException, and the object is registered with the module
 * manager as EG_GET_WAN_DHCP_REALY_STATE.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class WanDhcpRelayStateQuery implements OnuCommand {
    @Override
    public <V> V parse(String cmdOutput) throws ParseException {
        if (TextUtils.isEmpty(cmdOutput)) throw new ParseException("命令没有返回", 0);
        // The result is false only when the output contains "No". Every other result gives true.
        if (cmdOutput.contains("No"))
            return (V) Boolean.FALSE;
        else
            return (V) Boolean.TRUE;
    }

    @Override
    public String buildCommand(Object... args) {
        // args[0] is cast to String and placed unquoted between get and DHCPRealy. An empty args
        // array throws ArrayIndexOutOfBoundsException, and a null value is written as the text
        // null.
        return (String.format("tcapi get %s DHCPRealy", (String) args[0]));
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_GET_WAN_DHCP_REALY_STATE.ordinal();
            onuDefaults.name = CommandId.EG_GET_WAN_DHCP_REALY_STATE.toString();
            onuDefaults.ponMask = 0x00030000;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
