/*
 * Turns the port-enable flag of a VoIP bean into a tcapi command on VoIPBasic_Entry0, writing Yes
 * when the flag is set and False when it is not. The argument is cast to VoIP, and
 * isVoIPBasicPortEnable is called through the VoIPCommon reference. The reply is checked with
 * CommandUtils.parseHashPrompt, and registerCommand adds the command under
 * EG_SET_VOIPBASIC_PORTENABLE.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import java.text.ParseException;

/**
 * VoIP是否enable
 */
class SetVoipBasicPortEnableCommand implements OnuCommand {
    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String resp) throws ParseException {
        return CommandUtils.parseHashPrompt(resp);
    }

    @Override
    public String buildCommand(Object... arg) {
        // The first argument must be a VoIP: any other type fails the cast with
        // ClassCastException, and null reaches the IllegalStateException below.
        VoIPCommon voIP = (VoIP) ParseUtil.requireMinArgs(1, arg)[0];
        if (null == voIP) {
            throw new IllegalStateException();
        } else {
            // Only entry 0 is ever written, whichever port the bean relates to.
            if (voIP.isVoIPBasicPortEnable()) {
                return "tcapi set VoIPBasic_Entry0 Enable Yes";
            } else {
                return "tcapi set VoIPBasic_Entry0 Enable False";
            }
        }
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_SET_VOIPBASIC_PORTENABLE.ordinal();
            onuDefaults.name = CommandId.EG_SET_VOIPBASIC_PORTENABLE.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
