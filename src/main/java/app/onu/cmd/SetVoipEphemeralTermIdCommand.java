/*
 * Writes the H248 EphemeralTermIDNum from a VoIP bean into VoIPH248_Common with one tcapi set
 * line. buildCommand needs the bean as its first argument, and parse passes the reply to
 * CommandUtils.parseHashPrompt. registerCommand adds the command under
 * EG_SET_VOIDH248_EPHEMERALTERMIDNUM.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

/**
 * 设置VoIP H248的EphemeralTermIDNum
 */
class SetVoipEphemeralTermIdCommand implements OnuCommand {
    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String resp) throws ParseException {
        return CommandUtils.parseHashPrompt(resp);
    }

    @Override
    public String buildCommand(Object... arg) {
        VoIP voIP = (VoIP) ParseUtil.requireMinArgs(1, arg)[0];
        // A null bean aborts with IllegalStateException before any formatting.
        if (null == voIP) {
            throw new IllegalStateException();
        } else {
            // %d accepts only integral values. For example, a count of 8 yields "tcapi set
            // VoIPH248_Common EphemeralTermIDNum 8".
            return String.format("tcapi set VoIPH248_Common EphemeralTermIDNum %d",
                    voIP.getVoIPH248EphemeralTermIDNum());
        }
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_SET_VOIDH248_EPHEMERALTERMIDNUM.ordinal();
            onuDefaults.name = CommandId.EG_SET_VOIDH248_EPHEMERALTERMIDNUM.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
