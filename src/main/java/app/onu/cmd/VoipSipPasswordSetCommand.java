/*
 * Builds a tcapi set command that writes the SIP password of VoIPBasic_Entry0 from the VoIP bean
 * given as the first argument, shell-quoted. The reply is read through parseHashPrompt.
 */
package app.onu.cmd;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * 设置VOIP
 */
class VoipSipPasswordSetCommand implements OnuCommand {

    @Override
    public <V> V parse(final String text) throws ParseException {
        return CommandUtils.<V>parseHashPrompt(text);
    }

    @Override
    public String buildCommand(final Object... args) {
        Object[] objects = ParseUtil.requireMinArgs(1, args);

        // A first argument that is not a VoIP throws ClassCastException here.
        final VoIP voip = (VoIP) objects[0];
        if (voip != null) {
            // String.valueOf turns a null password into the text null, so 'null' is what gets
            // sent; an empty password becomes ''.
            return String.format("tcapi set VoIPBasic_Entry0 SIPPassword %s", quoteArg(String.valueOf(voip.getVoIPBasicSIPPassword())));
        } else {
            // A null bean throws an IllegalStateException with no message.
            throw new IllegalStateException();
        }
    }

    /**
     * Single-quotes the value and rewrites each embedded quote as '\'', so that, for example, p'w
     * is sent as 'p'\''w'.
     */
    private static String quoteArg(final String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(final OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults defaults = new ResultMessages();
            defaults.id = CommandId.EG_SET_VOIPBASIC_SIPPASSWORD.ordinal();
            defaults.name = CommandId.EG_SET_VOIPBASIC_SIPPASSWORD.toString();
            defaults.ponMask = 196608;
            defaults.timeout = 17000;
            defaults.config = this;
            onuModuleManager.addItem(defaults);
        }
    }
}
