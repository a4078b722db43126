/*
 * Writes the value of VoIP.getVoIPH248SBMGControler, single-quoted, as SBMediaGatewayControler in
 * VoIPH248_Common via tcapi set. The reply is read through TcapiResultParser.parseHashResult, and
 * the command registers under EG_SET_VOIPH248_SBMGCONTROLER.
 */
package app.onu.command3;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class SetVoipSbmgControllerCommand implements OnuCommand {
    @Override
    public <V> V parse(String result) throws ParseException {
        return (V) TcapiResultParser.parseHashResult(result);
    }

    @Override
    public String buildCommand(Object... args) {
        // A null first argument throws IllegalStateException; an argument of another type throws
        // ClassCastException.
        VoIP voIP = (VoIP) ParseUtil.requireMinArgs(1, args)[0];
        if (voIP == null) {
            throw new IllegalStateException();
        }
        // Example: the value abc gives tcapi set VoIPH248_Common SBMediaGatewayControler 'abc'.
        return String.format("tcapi set VoIPH248_Common SBMediaGatewayControler %s", quoteArg(voIP.getVoIPH248SBMGControler()));
    }

    /**
     * Embedded single quotes become '\'' and null becomes 'null', so the value always stays one
     * quoted word.
     */
    private static String quoteArg(Object value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new DefaultResultCommand();

            OnuDefaults defaults = item;
            defaults.id = CommandId.EG_SET_VOIPH248_SBMGCONTROLER.ordinal();
            defaults.name = CommandId.EG_SET_VOIPH248_SBMGCONTROLER.toString();
            defaults.ponMask = 0x30000;
            defaults.timeout = 17000;
            defaults.config = this;

            manager.addItem(defaults);
        }
    }
}
