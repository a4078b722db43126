/*
 * Sets SBMediaGatewayControler in VoIPH248_Common from a VoIP bean, quoting the value for the
 * shell and refusing line breaks. The reply is read through CommandUtils.parseHashPrompt, and the
 * object is registered with the module manager as EG_SET_VOIPH248_SBMGCONTROLER.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

 class VoipSbMgControllerSetter implements OnuCommand {

    @Override
    public <V> V parse(String cmdOutput) throws ParseException {
        return CommandUtils.parseHashPrompt(cmdOutput);
    }

    @Override
    public String buildCommand(Object... args) {
        VoIP voip = (VoIP) ParseUtil.requireMinArgs(1, args)[0];
        // A null bean throws IllegalStateException, so shellQuote always receives text derived
        // from a real bean.
        if (voip == null) throw new IllegalStateException();
        // String.valueOf runs before shellQuote, so the line-break check sees the exact text that
        // will be sent.
        return String.format("tcapi set VoIPH248_Common SBMediaGatewayControler %s", shellQuote(String.valueOf(voip.getVoIPH248SBMGControler())));
    }

    /**
     * Each embedded single quote becomes '\'' so the value stays one shell word; x'y becomes
     * 'x'\''y'. Line breaks are not allowed.
     */
    private static String shellQuote(String value) {
        // Both LF and CR are rejected before quoting, so the command stays on a single line. The
        // IllegalArgumentException propagates out of buildCommand, and no command is built.
        if (value.indexOf('\n') >= 0 || value.indexOf('\r') >= 0) {
            throw new IllegalArgumentException("line break in value");
        }
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_SET_VOIPH248_SBMGCONTROLER.ordinal();
            onuDefaults.name = CommandId.EG_SET_VOIPH248_SBMGCONTROLER.toString();
            onuDefaults.ponMask = 0x00030000;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
