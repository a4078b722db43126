/*
 * Sets the SIP outbound proxy port with "tcapi set VoIPBasic_Common SIPOutboundProxyPort", reading
 * the port from a VoIP bean. The reply goes through the shared hash-result parser, and
 * registerCommand adds the command under EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT.
 */
package app.onu.command3;

import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

//设置 SIP代理端口
class SipProxyPortSetCommand implements OnuCommand {
    @Override
    public <V> V parse(String response) throws ParseException {
        return TcapiResultParser.parseHashResult(response);
    }

    @Override
    public String buildCommand(Object... parameters) {
        // Follows the same argument rules as the address command: the value is cast to VoIP, and a
        // null element throws IllegalStateException.
        VoIPCommon voIPCommon = (VoIP) ParseUtil.requireMinArgs(1, parameters)[0];
        if (voIPCommon == null) {
            throw new IllegalStateException();
        }
        // %d needs an integral value, and any other type makes String.format throw. A port of 5060
        // gives "tcapi set VoIPBasic_Common SIPOutboundProxyPort 5060".
        return String.format("tcapi set VoIPBasic_Common SIPOutboundProxyPort %d", voIPCommon.getVoIPBasicSIPOutboundProxyPort());
    }

    /**
     * Adds nothing for a null manager. The config field links the descriptor back to this object.
     */
    @Override
    public void registerCommand(OnuModuleManager itemManager) {
        if (itemManager != null) {
            OnuDefaults item = new DefaultResultCommand();
            item.id = CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT.ordinal();
            item.name = CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR_PORT.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            itemManager.addItem(item);
        }
    }
}
