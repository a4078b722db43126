/*
 * Writes the VoIP bean's EphemeralTermIDNum value into VoIPH248_Common with tcapi set, reads the
 * reply through TcapiResultParser.parseHashResult, and registers under
 * EG_SET_VOIDH248_EPHEMERALTERMIDNUM.
 */
package app.onu.command3;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class SetVoipEphemeralTermIdNumCommand implements OnuCommand {
    @Override
    public <V> V parse(String result) throws ParseException {
        return (V) TcapiResultParser.parseHashResult(result);
    }

    @Override
    public String buildCommand(Object... args) {
        // The first argument must be a VoIP; null throws IllegalStateException and another type
        // throws ClassCastException.
        VoIP voIP = (VoIP) ParseUtil.requireMinArgs(1, args)[0];
        if (voIP == null) {
            throw new IllegalStateException();
        }
        // %d needs an integral value, so a getter value of 8 yields "tcapi set VoIPH248_Common
        // EphemeralTermIDNum 8" with no quoting.
        return String.format("tcapi set VoIPH248_Common EphemeralTermIDNum %d", voIP.getVoIPH248EphemeralTermIDNum());
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new DefaultResultCommand();

            OnuDefaults defaults = item;
            defaults.id = CommandId.EG_SET_VOIDH248_EPHEMERALTERMIDNUM.ordinal();
            defaults.name = CommandId.EG_SET_VOIDH248_EPHEMERALTERMIDNUM.toString();
            defaults.ponMask = 0x30000;
            defaults.timeout = 17000;
            defaults.config = this;

            manager.addItem(defaults);
        }
    }
}
