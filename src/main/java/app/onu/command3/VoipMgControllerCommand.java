/*
 * Writes the MediaGatewayControler value of VoIPH248_Common, taken from the VoIP bean's
 * getVoIPH248MGControler, through a quoted tcapi command, and registers that command with the
 * module manager.
 */
package app.onu.command3;

import com.ralvivan.support.openapi.onu.bean.VoIP;
import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class VoipMgControllerCommand implements OnuCommand {

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String output) throws ParseException {
        return TcapiResultParser.parseHashResult(output);
    }

    @Override
    public String buildCommand(Object... args) {
        // A null VoIP in the first slot throws IllegalStateException before any text is built.
        VoIP voip = (VoIP) ParseUtil.requireMinArgs(1, args)[0];
        if (voip == null) {
            throw new IllegalStateException();
        }
        // shellQuote can throw here, so a bad controller value fails while the command is being
        // built, before anything is sent.
        return String.format("tcapi set VoIPH248_Common MediaGatewayControler %s",
                shellQuote(voip.getVoIPH248MGControler()));
    }

    /**
     * Each ' becomes '\'' inside the single quotes, so the value stays one shell word, e.g. O'x
     * becomes 'O'\''x'. Line breaks are not allowed.
     */
    private static String shellQuote(String value) {
        String text = String.valueOf(value);
        // Either \n or \r on its own is enough to refuse the value.
        if (text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0) {
            throw new IllegalArgumentException("line break in value");
        }
        return "'" + text.replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        // id and name come from EG_SET_VOIPH248_MGCONTROLER, and config points back to this
        // command, as in the other commands here.
        if (manager != null) {
            OnuDefaults itemDefaults = new DefaultResultCommand();
            {
                itemDefaults.id = CommandId.EG_SET_VOIPH248_MGCONTROLER.ordinal();
                itemDefaults.name = CommandId.EG_SET_VOIPH248_MGCONTROLER.toString();
                itemDefaults.ponMask = 196608;
                itemDefaults.timeout = 17000;
                itemDefaults.config = this;
            }
            manager.addItem(itemDefaults);
        }
    }
}
