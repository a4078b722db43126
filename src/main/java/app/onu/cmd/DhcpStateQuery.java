/*
 * Asks the device for the LAN DHCP type with tcapi get Lan_Dhcp type and reports it as a Boolean:
 * FALSE when the first number in the output is 0, and TRUE otherwise. Registration hands this
 * object to the module manager, which builds the command and parses its output.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

 class DhcpStateQuery implements OnuCommand {
    @Override
    public <V> V parse(String cmdOutput) throws ParseException {
        if (TextUtils.isEmpty(cmdOutput)) throw new ParseException("命令没有返回", 0);
        // Any other value that ParseUtil.extractFirstNumber returns, including null, gives TRUE.
        // equalsIgnoreCase on "0" behaves like equals.
        if ("0".equalsIgnoreCase(ParseUtil.extractFirstNumber(cmdOutput))) {
            return (V) Boolean.FALSE;
        }
        return (V) Boolean.TRUE;
    }

    @Override
    public String buildCommand(Object... args) {
        return "tcapi get Lan_Dhcp type";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_GET_DHCP_STATE.ordinal();
            onuDefaults.name = CommandId.EG_GET_DHCP_STATE.toString();
            onuDefaults.ponMask = 0x00030000;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
