/*
 * Sets the SIP pre-proxy server in the VoIPBasic_Common tcapi node from a VoIP bean. parse hands
 * the reply to TcapiResultParser.parseHashResult. registerCommand files it under
 * EG_SET_VOIPBASIC_SIPPREPRXSERVER.
 */
package app.onu.command3;

import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import java.text.ParseException;

class SipPrePrxServerCommand implements app.onu.acs.config.OnuCommand {

    @Override
    public <V> V parse(String sourceString) throws ParseException {
        return TcapiResultParser.parseHashResult(sourceString);
    }

    @Override
    public String buildCommand(Object... objects) {
        // The first argument must be a VoIP; any other type fails the cast with
        // ClassCastException.
        VoIPCommon voIP = (VoIP) ParseUtil.requireMinArgs(
                1,
                objects
        )[0];
        // A null first argument is rejected with IllegalStateException before formatting.
        if(voIP==null)
            throw new IllegalStateException();
        // The server value is shell-quoted so spaces or quotes in it stay one argument.
        return String.format("tcapi set VoIPBasic_Common SIPPrePrxServer %s", shellQuote(voIP.getVoIPBasicSIPPrePrxServer()));
    }

    /**
     * Single-quote wrapping with each ' replaced by '\'', e.g. a'b becomes 'a'\''b'.
     */
    private static String shellQuote(Object value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }
    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        if (moduleManager == null)
            return;
        OnuDefaults defaults = new DefaultResultCommand();
        defaults.id = CommandId.EG_SET_VOIPBASIC_SIPPREPRXSERVER.ordinal();
        defaults.name = CommandId.EG_SET_VOIPBASIC_SIPPREPRXSERVER.toString();
        defaults.ponMask = 196608;
        defaults.timeout = 17000;
        defaults.config = this;
        moduleManager.addItem(defaults);
    }

}
