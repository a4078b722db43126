/*
 * Sets the registrar server port in the VoIPBasic_Common tcapi node from a VoIP bean. parse hands
 * the reply to TcapiResultParser.parseHashResult. registerCommand files it under
 * EG_SET_VOIPBASIC_REGISTSERVER_PORT.
 */
package app.onu.command3;

import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import java.text.ParseException;

class VoipRegistrarPortCommand implements app.onu.acs.config.OnuCommand {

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
        // A null first argument is rejected with IllegalStateException.
        if(voIP==null)
            throw new IllegalStateException();
        // %d needs an integral port value, which goes in unquoted; a non-integral value makes
        // String.format throw IllegalFormatConversionException.
        return String.format("tcapi set VoIPBasic_Common RegistrarServerPort %d", voIP.getVoIPBasicRegistrarServerPort());
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        if (moduleManager == null)
            return;
        OnuDefaults defaults = new DefaultResultCommand();
        defaults.id = CommandId.EG_SET_VOIPBASIC_REGISTSERVER_PORT.ordinal();
        defaults.name = CommandId.EG_SET_VOIPBASIC_REGISTSERVER_PORT.toString();
        defaults.ponMask = 196608;
        defaults.timeout = 17000;
        defaults.config = this;
        moduleManager.addItem(defaults);
    }

}
