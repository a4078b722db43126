/*
 * Sets the RegistrarServer value of VoIPBasic_Common from a VoIP bean. parse returns the verdict
 * of CommandUtils.parseHashPrompt on the shell output.
 */
package app.onu.cmd;

import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import java.text.ParseException;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

class VoipRegistrarCommand implements OnuCommand {

    @Override
    public <V> V parse(String rawShellResult) throws ParseException {
        return CommandUtils.parseHashPrompt(rawShellResult);
    }

    @Override
    public String buildCommand(Object... params) {
        // The first argument must be a VoIP. A null one passes the cast and is rejected just below
        // with IllegalStateException.
        VoIPCommon voip = (VoIP) ParseUtil.requireMinArgs(1, params)[0];
        if (null == voip) {
            throw new IllegalStateException();
        } else {
            return String.format("tcapi set VoIPBasic_Common RegistrarServer %s", shellQuote(voip.getVoIPBasicRegistrarServer()));
        }
    }

    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }


    @Override
    public void registerCommand(OnuModuleManager onuCommandManager) {

        if (null == onuCommandManager) {
            return;
        }

        OnuDefaults commandConfiguration = new ResultMessages();
        commandConfiguration.id = CommandId.EG_SET_VOIPBASIC_REGISTSERVER.ordinal();
        commandConfiguration.name = CommandId.EG_SET_VOIPBASIC_REGISTSERVER.toString();
        commandConfiguration.ponMask = 196608;
        commandConfiguration.timeout = 17000;
        commandConfiguration.config = this;
        onuCommandManager.addItem(commandConfiguration);

    }

}
