/*
 * Sets the SIP outbound proxy address with "tcapi set VoIPBasic_Common SIPOutboundProxyAddr". It
 * takes the address from a VoIP bean and checks its characters before building the command. The
 * reply goes through the shared hash-result parser, and registerCommand adds the command under
 * EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.
 */
package app.onu.command3;

import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.security.InvalidParameterException;
import java.text.ParseException;

//设置SIP代理地址
class SipProxyAddrSetCommand implements OnuCommand {
    @Override
    public <V> V parse(String response) throws ParseException {
        return TcapiResultParser.parseHashResult(response);
    }

    @Override
    public String buildCommand(Object... parameters) {
        // The argument is cast to VoIP, so any other VoIPCommon type throws ClassCastException. A
        // null first element throws IllegalStateException.
        VoIPCommon voIPCommon = (VoIP) ParseUtil.requireMinArgs(1, parameters)[0];
        if (voIPCommon == null) {
            throw new IllegalStateException();
        }
        String addr = voIPCommon.getVoIPBasicSIPOutboundProxyAddr();
        // A null address skips the check, and String.format then writes it as the text "null".
        if (addr != null && !isHostAddress(addr)) {
            throw new InvalidParameterException("addr(" + addr + "),不合法");
        }
        return String.format("tcapi set VoIPBasic_Common SIPOutboundProxyAddr %s", addr);
    }

    /**
     * Accepts only letters, digits, '.', '-', ':' and '_', which keeps the address a single token
     * in the command text. Example: "sip-1.example.net:5060" passes, and "a b" fails on the space.
     * Character.isLetterOrDigit also accepts non-ASCII letters, and an empty string passes.
     */
    private static boolean isHostAddress(String addr) {
        for (int i = 0; i < addr.length(); i++) {
            char c = addr.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == ':' || c == '_')) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds nothing for a null manager.
     */
    @Override
    public void registerCommand(OnuModuleManager itemManager) {
        if (itemManager != null) {
            OnuDefaults item = new DefaultResultCommand();
            item.id = CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.ordinal();
            item.name = CommandId.EG_SET_VOIPBASIC_SIPOUTBOUNDPROXYADDR.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            itemManager.addItem(item);
        }
    }
}
