/*
 * Queries the VoIPBasic_Common node and fills the registrar, proxy, outbound proxy, pre-proxy
 * server and SIP protocol fields of a VoIP bean. Each CRLF-separated line is matched by its exact
 * key prefix, including the equals sign. Unmatched lines are skipped, and a repeated key
 * overwrites the earlier value. A null or empty reply throws ParseException.
 */
package app.onu.cmd;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * 获取开通VOIP参数
 */
class VoipBasicCommonGetCommand implements OnuCommand {

    @Override
    public <V> V parse(final String result) throws ParseException {
        // The object is a VoIP held through its VoIPCommon type, so callers may cast the result to
        // either type.
        VoIPCommon voip = new VoIP();

        if (TextUtils.isEmpty(result)) throw new ParseException("命令没有返回", 0);

        String[] lineaMu = result.split("\r\n");
        for (final String line : lineaMu) {
            if (TextUtils.isEmpty(line)) continue;

            // Because the prefix includes the equals sign, "RegistrarServer=" does not match a
            // RegistrarServerPort line, and SIPProxy lines do not match SIPOutboundProxy lines.
            if (line.startsWith("RegistrarServer=")) {
                voip.setVoIPBasicRegistrarServer(ParseUtil.splitValueOrEmpty(line,"="));
            } else if (line.startsWith("RegistrarServerPort=")) {
                // "5060" is passed to splitValue as its fallback text. If the value text is not an
                // integer, parseInt throws NumberFormatException, not ParseException.
                voip.setVoIPBasicRegistrarServerPort(Integer.parseInt(ParseUtil.splitValue(line,"=","5060")));
            } else if (line.startsWith("SIPProxyAddr=")) {
                voip.setVoIPBasicSIPProxyAddr(ParseUtil.splitValueOrEmpty(line,"="));
            } else if (line.startsWith("SIPProxyPort=")) {
                voip.setVoIPBasicSIPProxyPort(Integer.parseInt(ParseUtil.splitValue(line,"=","5060")));
            } else if (line.startsWith("SIPOutboundProxyAddr=")) {
                voip.setVoIPBasicSIPOutboundProxyAddr(ParseUtil.splitValueOrEmpty(line,"="));
            } else if (line.startsWith("SIPOutboundProxyPort=")) {
                voip.setVoIPBasicSIPOutboundProxyPort(Integer.parseInt(ParseUtil.splitValue(line,"=","5060")));
            } else if (line.startsWith("SIPPrePrxServer=")) {
                voip.setVoIPBasicSIPPrePrxServer(ParseUtil.splitValueOrEmpty(line,"="));
            } else if (line.startsWith("SIPProtocol=")) {
                String sipProtocolStr = ParseUtil.splitValueOrEmpty(line,"=");
                // The default is SIP. IMSSIP must be tested before SIP because "IMSSIP" contains
                // "SIP". For example, IMSSIP gives IMSSIP, H.248 gives H248, and MGCP or an empty
                // value gives SIP.
                VoIPCommon.SIPProtocol sipProtocol = VoIPCommon.SIPProtocol.SIP;
                if (sipProtocolStr.contains("IMSSIP")) sipProtocol = VoIPCommon.SIPProtocol.IMSSIP;
                else if (sipProtocolStr.contains("SIP")) sipProtocol = VoIPCommon.SIPProtocol.SIP;
                else if (sipProtocolStr.contains("H.248")) sipProtocol = VoIPCommon.SIPProtocol.H248;
                voip.setVoIPSIPProtocol(sipProtocol);
            }
        }

        return (V) voip;
    }

    @Override
    public String buildCommand(final Object... args) {
        return "tcapi show VoIPBasic_Common";
    }

    @Override
    public void registerCommand(final OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults defaults = new ResultMessages();
            defaults.id = CommandId.EG_GET_VOIPBASICCOMMON.ordinal();
            defaults.name = CommandId.EG_GET_VOIPBASICCOMMON.toString();
            defaults.ponMask = 196608;
            defaults.timeout = 17000;
            defaults.config = this;
            onuModuleManager.addItem(defaults);
        }
    }
}
