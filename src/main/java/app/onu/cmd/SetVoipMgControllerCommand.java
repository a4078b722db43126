/*
 * Sets MediaGatewayControler in the VoIPH248_Common record from a VoIP bean passed as the first
 * parameter. buildCommand quotes the controller value into a tcapi set command, and parse passes
 * the reply to CommandUtils.parseHashPrompt. registerCommand adds an entry under
 * EG_SET_VOIPH248_MGCONTROLER pointing back to this object.
 */
package app.onu.cmd;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class SetVoipMgControllerCommand implements OnuCommand {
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
            // A null controller value inside the bean is quoted as the text null. A value
            // containing a line break makes buildCommand throw.
            return String.format("tcapi set VoIPH248_Common MediaGatewayControler %s", shellQuote(voip.getVoIPH248MGControler()));
        } else {
            throw new IllegalStateException();
        }
    }

    private static String shellQuote(String value) {
        // Embedded quotes become '\''. Line breaks are not allowed.
        String text = String.valueOf(value);
        // Checked before quoting, so buildCommand throws IllegalArgumentException instead of
        // returning command text that spans several lines.
        if (text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0) {
            throw new IllegalArgumentException("line break in value");
        }
        // For example, x'y becomes 'x'\''y', which the shell reads back as x'y.
        return "'" + text.replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults setVoipMgController = new ResultMessages();
            setVoipMgController.id = CommandId.EG_SET_VOIPH248_MGCONTROLER.ordinal();
            setVoipMgController.name = CommandId.EG_SET_VOIPH248_MGCONTROLER.toString();
            setVoipMgController.ponMask = 196608;
            setVoipMgController.timeout = 17000;
            setVoipMgController.config = this;
            manager.addItem(setVoipMgController);
        }
    }
}
