/*
 * Sets DHCPRealy to Yes or No on a named WAN node, then appends "tcapi commit" and "tcapi save".
 * The result of one buildCommand call is therefore three CRLF-separated lines. parse checks the
 * reply with CommandUtils.parseHashPrompt, and registerCommand adds the command under
 * EG_SET_WAN_DHCP_REALY_STATE.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;
import java.util.Locale;

/**
 * 设置WAN连接的DHCP中继状态，并提交保存
 */
class SetWanDhcpRelayCommand implements OnuCommand {

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String resp) throws ParseException {
        return CommandUtils.parseHashPrompt(resp);
    }

    @Override
    public String buildCommand(Object... arg) {
        // Argument 1 is the boolean flag and argument 0 is the node name. The flag is unboxed
        // before the name is validated.
        String enable = (boolean) arg[1] ? "Yes" : "No";
        String wanNameTemplate = (String) arg[0];
        // Only letters, digits, underscores, dots and hyphens pass. A null, empty or
        // space-containing name throws IllegalArgumentException before any command text is built.
        if (wanNameTemplate == null || !wanNameTemplate.matches("[A-Za-z0-9_.\\-]+")) {
            throw new IllegalArgumentException("Invalid WAN node name");
        }
        // For example, ("Wan_1", false) yields "tcapi set Wan_1 DHCPRealy No" followed by the
        // commit and save lines.
        return (String.format(Locale.ENGLISH, "tcapi set %s DHCPRealy %s",
                wanNameTemplate, enable)) + "\r\ntcapi commit\r\ntcapi save";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_SET_WAN_DHCP_REALY_STATE.ordinal();
            onuDefaults.name = CommandId.EG_SET_WAN_DHCP_REALY_STATE.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
