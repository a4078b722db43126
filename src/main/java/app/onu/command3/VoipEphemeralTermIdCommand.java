/*
 * Builds a tcapi command that writes the EphemeralTermIDUniform flag of VoIPH248_Common from a
 * VoIP bean, and registers that command with the module manager. The reply is judged by
 * parseHashResult.
 */
package app.onu.command3;

import com.ralvivan.support.openapi.onu.bean.VoIP;
import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class VoipEphemeralTermIdCommand implements OnuCommand {

    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String output) throws ParseException {
        return TcapiResultParser.parseHashResult(output);
    }

    @Override
    public String buildCommand(Object... args) {
        // The first argument must be a VoIP; a null one throws IllegalStateException.
        VoIP voip = (VoIP) ParseUtil.requireMinArgs(1, args)[0];
        if (voip == null) {
            throw new IllegalStateException();
        }
        // The boolean is sent as a number: true becomes 1 and false becomes 0.
        return String.format("tcapi set VoIPH248_Common EphemeralTermIDUniform %d",
                voip.isVoIPH248EphemeralTermIDUniform() ? 1 : 0);
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        // Registration is skipped when manager is null; otherwise the entry is keyed by
        // EG_SET_VOIDH248_EPHEMERALTERMIDUNIFORM.
        if (manager != null) {
            OnuDefaults itemDefaults = new DefaultResultCommand();
            {
                itemDefaults.id = CommandId.EG_SET_VOIDH248_EPHEMERALTERMIDUNIFORM.ordinal();
                itemDefaults.name = CommandId.EG_SET_VOIDH248_EPHEMERALTERMIDUNIFORM.toString();
                itemDefaults.ponMask = 196608;
                itemDefaults.timeout = 17000;
                itemDefaults.config = this;
            }
            manager.addItem(itemDefaults);
        }
    }
}
