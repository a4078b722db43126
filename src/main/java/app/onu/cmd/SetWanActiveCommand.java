/*
 * Switches a WAN connection on or off by its interface index through prolinecmd wanchange, using
 * the active value of the Wan bean given first. parse turns the prompt check into
 * Wan.ErrorNO.SUCCESS or FAIL. registerCommand adds the command under EG_MODIFY_ACTIVE.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.text.ParseException;
import java.util.Locale;

/**
 * 修改WAN连接的Active状态
 */
class SetWanActiveCommand implements OnuCommand {
    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String resp) throws ParseException {
        Boolean hash = CommandUtils.parseHashPrompt(resp);
        // A true prompt result maps to SUCCESS and false maps to FAIL.
        return (V) (hash ? Wan.ErrorNO.SUCCESS : Wan.ErrorNO.FAIL);
    }

    @Override
    public String buildCommand(Object... arg) {
        Wan w = (Wan) ParseUtil.requireMinArgs(1, arg)[0];
        String ifindex = w.getIndex();
        // An active value of 0 sends "No" and 1 sends "Yes". For example, index 2 with active 1
        // gives "prolinecmd wanchange ifindex 2 active Yes". Any other value sends only a newline,
        // so no change is requested.
        switch (w.getActive()) {
            case 0:
                return String.format(Locale.ENGLISH, "prolinecmd wanchange ifindex %s active No", ifindex);
            case 1:
                return String.format(Locale.ENGLISH, "prolinecmd wanchange ifindex %s active Yes", ifindex);
            default:
                return "\n";
        }
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_MODIFY_ACTIVE.ordinal();
            onuDefaults.name = CommandId.EG_MODIFY_ACTIVE.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
