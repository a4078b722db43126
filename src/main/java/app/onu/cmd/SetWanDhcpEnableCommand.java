/*
 * Sets the DHCPEnable attribute of a named WAN node to 1 or 0 with one tcapi set line. parse
 * checks the reply with CommandUtils.parseHashPrompt, and registerCommand adds the command under
 * EG_SET_WAN_DHCP_STATE.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;
import java.util.Locale;

/**
 * 设置WAN连接的DHCP使能状态
 */
class SetWanDhcpEnableCommand implements OnuCommand {

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String resp) throws ParseException {
        return CommandUtils.parseHashPrompt(resp);
    }

    @Override
    public String buildCommand(Object... arg) {
        // Two arguments are required: the node name at index 0 and a boolean at index 1. Fewer
        // raise ArrayIndexOutOfBoundsException, and a null flag fails on unboxing. For example,
        // ("Wan_X", true) gives "tcapi set Wan_X DHCPEnable 1".
        String enable = (boolean) arg[1] ? "1" : "0";
        String wanNameTemplate = (String) arg[0];
        return String.format(Locale.ENGLISH, "tcapi set %s DHCPEnable %s",
                wanNameTemplate, enable);
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_SET_WAN_DHCP_STATE.ordinal();
            onuDefaults.name = CommandId.EG_SET_WAN_DHCP_STATE.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
