/*
 * Sets the SIP display number of VoIPBasic_Entry0 through tcapi, taking the value from a VoIP
 * argument and shell-quoting it. The reply goes through the hash-prompt parser.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class SipDisplayNumberCommand implements OnuCommand {
    @Override
    public <V> V parse(String res) throws ParseException {
        return CommandUtils.parseHashPrompt(res);
    }

    @Override
    public String buildCommand(Object... args) {
        // args[0] must be a VoIP. A null element throws IllegalStateException, and an element of
        // another type throws ClassCastException.
        args = ParseUtil.requireMinArgs(1, args);
        VoIP value = (VoIP) args[0];
        if (null == value)
            throw new IllegalStateException();
        return String.format("tcapi set VoIPBasic_Entry0 SIPDisplayNumber %s", shellQuote(value.getVoIPBasicSIPDisplayNumber()));
    }

    /**
     * Wraps the value in single quotes and turns each ' into '\'' so the shell reads it literally;
     * ab'c becomes 'ab'\''c'. A null value becomes 'null'.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null == manager)
            return;
        OnuDefaults config = new ResultMessages();
        config.id = CommandId.EG_SET_VOIPBASIC_SIPDISPLAYNUMBER.ordinal();
        config.name = CommandId.EG_SET_VOIPBASIC_SIPDISPLAYNUMBER.toString();
        config.ponMask = 196608;
        config.timeout = 17000;
        config.config = this;
        manager.addItem(config);
    }
}
