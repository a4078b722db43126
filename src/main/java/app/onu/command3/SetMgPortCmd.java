/*
 * Builds the tcapi command that writes MediaGatewayPort in VoIPH248_Common from a VoIP bean and
 * hands the reply to TcapiResultParser; registerCommand links this object to the manager entry.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class SetMgPortCmd implements OnuCommand {
    @Override
    public <V> V parse(String response) throws ParseException {
        return TcapiResultParser.parseHashResult(response);
    }

    @Override
    public String buildCommand(Object... params) {
        // Expects a VoIP as the first argument, and a null one raises IllegalStateException before
        // any formatting.
        Object[] args = ParseUtil.requireMinArgs(1, params);
        VoIP voipInfo = (VoIP) args[0];
        if (voipInfo == null) throw new IllegalStateException();
        // The port is inserted with %d, so the getter must yield an integer type or String.format
        // throws IllegalFormatConversionException.
        return String.format("tcapi set VoIPH248_Common MediaGatewayPort %d", voipInfo.getVoIPH248MGPort());
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new DefaultResultCommand();
            item.id = CommandId.EG_SET_VOIPH248_MGPORT.ordinal();
            item.name = CommandId.EG_SET_VOIPH248_MGPORT.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            manager.addItem(item);
        }
    }
}
