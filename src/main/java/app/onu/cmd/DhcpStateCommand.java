package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

/**
 * 设置DHCP的Enable状态
 */
class DhcpStateCommand implements OnuCommand {

    @Override
    public <V> V parse(String orginResult) throws ParseException {
        return (V) CommandUtils.parseHashPrompt(orginResult);
    }

    /**
     * @param params <li>0:true 开启DHCP</li>
     *               <li>false 禁用DHCP</li>
     */
    @Override
    public String buildCommand(Object... params) {
        // Set, commit and save go out as one CRLF-joined string, in that order. params[0] must be
        // a non-null Boolean, because a null throws NullPointerException on unboxing, and the
        // argument count is not checked.
        return (((Boolean) params[0])
                ? "tcapi set Lan_Dhcp type 1"
                : "tcapi set Lan_Dhcp type 0")
                + "\r\n" +
                "tcapi commit Lan_Dhcp"
                + "\r\n" +
                "tcapi save";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        // A null manager registers nothing and raises no error.
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_SET_DHCP_STATE.ordinal();
            onuDefaults.name = CommandId.EG_SET_DHCP_STATE.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
