/*
 * Changes the address mode of a WAN connection through prolinecmd waniptypechange, keyed by the
 * interface index of the Wan bean given first. PPPOE sends the mode with a quoted user name and
 * password, DHCP sends the mode alone, and STATIC or any other model sends only a newline. parse
 * maps the prompt check to Wan.ErrorNO.SUCCESS or FAIL, and registerCommand adds the command under
 * EG_MODIFY_TR069_WAN.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;

/**
 * 修改WAN连接的IP类型（PPPoE / DHCP），其他类型只发送换行
 */
class SetWanIpTypeCommand implements OnuCommand {

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String resp) throws ParseException {
        Boolean hash = CommandUtils.parseHashPrompt(resp);
        return (V) (hash ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }

    @Override
    public String buildCommand(Object... arg) {
        Wan w = (Wan) ParseUtil.requireMinArgs(1, arg)[0];
        if (null == w) {
            throw new IllegalStateException();
        } else {
            String ifindex = w.getIndex();
            Wan.NetModel netModel = w.getNetModel();
            // The net model must be set, because a switch on a null enum throws
            // NullPointerException before any case is chosen.
            switch (netModel) {
                case PPPOE:
                    Wan.PPPoE pppoe = w.getPppoe();
                    // For example, index 1, user u and password p'q give "prolinecmd
                    // waniptypechange ifindex 1 waniptype pppoe username 'u' password 'p'\''q'".
                    return String.format("prolinecmd waniptypechange ifindex %s waniptype %s username %s password %s"
                            , ifindex, "pppoe", quote(pppoe.getUser()), quote(pppoe.getPassword()));
                case DHCP:
                    return String.format("prolinecmd waniptypechange ifindex %s waniptype %s", ifindex, "dhcp");
                case STATIC:
                default:
                    return "\n";
            }
        }
    }

    private static String quote(String value) {
        // String.valueOf turns a null credential into the quoted text 'null'.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_MODIFY_TR069_WAN.ordinal();
            onuDefaults.name = CommandId.EG_MODIFY_TR069_WAN.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
