/*
 * Sets the EphemeralTermIDUniform flag in the VoIPH248_Common record from a VoIP bean passed as
 * the first parameter. buildCommand writes the flag as a digit, and parse passes the reply to
 * CommandUtils.parseHashPrompt. registerCommand adds an entry under
 * EG_SET_VOIDH248_EPHEMERALTERMIDUNIFORM pointing back to this object.
 */
package app.onu.cmd;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class SetVoipEphemeralUniformCommand implements OnuCommand {
    @Override
    public <V> V parse(String output) throws ParseException {
        return CommandUtils.parseHashPrompt(output);
    }

    @Override
    public String buildCommand(Object... params) {
        // The first parameter must be a VoIP; a null one throws IllegalStateException.
        Object[] args = ParseUtil.requireMinArgs(1, params);
        VoIP voip = (VoIP) args[0];
        if (voip != null) {
            // true is written as 1 and false as 0, matching GetVoipInfoCommand, which reads only
            // "1" as true. A bare digit needs no shell quoting.
            return String.format("tcapi set VoIPH248_Common EphemeralTermIDUniform %d", (voip.isVoIPH248EphemeralTermIDUniform()) ? 1 : 0);
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults setVoidH248EphemeralTermidUniform = new ResultMessages();
            setVoidH248EphemeralTermidUniform.id = CommandId.EG_SET_VOIDH248_EPHEMERALTERMIDUNIFORM.ordinal();
            setVoidH248EphemeralTermidUniform.name = CommandId.EG_SET_VOIDH248_EPHEMERALTERMIDUNIFORM.toString();
            setVoidH248EphemeralTermidUniform.ponMask = 196608;
            setVoidH248EphemeralTermidUniform.timeout = 17000;
            setVoidH248EphemeralTermidUniform.config = this;
            manager.addItem(setVoidH248EphemeralTermidUniform);
        }
    }
}
