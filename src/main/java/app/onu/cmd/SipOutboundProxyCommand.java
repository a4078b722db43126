/*
 * Sets the SIP outbound proxy address in VoIPBasic_Common through tcapi, reading it from a VoIP
 * argument and quoting it for the shell. The command is registered as
 * EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import java.text.ParseException;

class SipOutboundProxyCommand implements OnuCommand {
    @Override
    public <V> V parse(String res) throws ParseException {
        return CommandUtils.parseHashPrompt(res);
    }

    @Override
    public String buildCommand(Object... args) {
        args = ParseUtil.requireMinArgs(1, args);
        // The argument is cast to VoIP but held as VoIPCommon, which compiles only because VoIP is
        // assignable to VoIPCommon. A non-VoIP argument throws ClassCastException, and a null one
        // throws IllegalStateException.
        VoIPCommon value = (VoIP) args[0];
        if (null == value)
            throw new IllegalStateException();
        return String.format("tcapi set VoIPBasic_Common SIPOutboundProxyAddr %s", shellQuote(value.getVoIPBasicSIPOutboundProxyAddr()));
    }

    /**
     * Quotes the same way as the display-number command: each ' becomes '\'' inside single quotes,
     * so 1.2.3'4 turns into '1.2.3'\''4', and null becomes 'null'.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null == manager)
            return;
        OnuDefaults config = new ResultMessages();
        config.id = CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.ordinal();
        config.name = CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.toString();
        config.ponMask = 196608;
        config.timeout = 17000;
        config.config = this;
        manager.addItem(config);
    }
}
