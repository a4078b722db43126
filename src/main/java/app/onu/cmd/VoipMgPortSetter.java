/*
 * Sets the MediaGatewayPort field of VoIPH248_Common from the port held in a VoIP bean. The reply
 * is read through CommandUtils.parseHashPrompt, and the object is registered with the module
 * manager as EG_SET_VOIPH248_MGPORT.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

 class VoipMgPortSetter implements OnuCommand {
    @Override
    public <V> V parse(String cmdOutput) throws ParseException {
        return CommandUtils.parseHashPrompt(cmdOutput);
    }

    @Override
    public String buildCommand(Object... args) {
        VoIP voip = (VoIP) ParseUtil.requireMinArgs(1, args)[0];
        // A VoIP argument that is present but null throws IllegalStateException before any command
        // text is built.
        if (voip == null) throw new IllegalStateException();
        // %d writes the port as a decimal number, which needs no shell quoting, unlike the string
        // setters here that pass values through shellQuote.
        return String.format("tcapi set VoIPH248_Common MediaGatewayPort %d", voip.getVoIPH248MGPort());
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_SET_VOIPH248_MGPORT.ordinal();
            onuDefaults.name = CommandId.EG_SET_VOIPH248_MGPORT.toString();
            onuDefaults.ponMask = 0x00030000;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
