/*
 * Builds the tcapi command that sets MediaGatewayControlerPort in VoIPH248_Common from a VoIP bean
 * and passes the reply to TcapiResultParser. registerCommand adds an item with this object as
 * config so the manager can call the other two methods.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class SetMgControllerPortCmd implements OnuCommand {
    @Override
    public <V> V parse(String response) throws ParseException {
        return TcapiResultParser.parseHashResult(response);
    }

    @Override
    public String buildCommand(Object... params) {
        Object[] args = ParseUtil.requireMinArgs(1, params);
        // The first argument must be a VoIP, and a null one raises IllegalStateException.
        VoIP voipInfo = (VoIP) args[0];
        if (voipInfo == null) throw new IllegalStateException();
        // %d needs the port getter to return an integer type, or String.format throws; the number
        // goes into the command unquoted.
        return String.format("tcapi set VoIPH248_Common MediaGatewayControlerPort %d", voipInfo.getVoIPH248MGControlerPort());
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new DefaultResultCommand();
            item.id = CommandId.EG_SET_VOIPH248_MGCONTROLER_PORT.ordinal();
            item.name = CommandId.EG_SET_VOIPH248_MGCONTROLER_PORT.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            manager.addItem(item);
        }
    }
}
