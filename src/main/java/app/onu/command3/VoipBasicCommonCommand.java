/*
 * Reads the VoIPBasic_Common section of tcapi show output into a new VoIP object. It collects the
 * registrar, proxy, outbound proxy and pre-proxy addresses and ports, plus the signalling
 * protocol. parse matches each line by key prefix, and registerCommand files the command under
 * EG_GET_VOIPBASICCOMMON.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import java.text.ParseException;

/**
 * 命令
 * tcapi show VoIPBasic_Common
 */
/* package */ class VoipBasicCommonCommand implements OnuCommand {

    @Override
    public <V> V parse(String str) throws ParseException {
        VoIP voIP = new VoIP();
        // Only empty or null output throws ParseException. Output without any known key still
        // returns a VoIP whose fields were not set here.
        if (TextUtils.isEmpty(str)) {
            throw new ParseException("命令没有返回", 0);
        }
        final String[] lines = str.split("\r\n");
        for (String line : lines) {
            if (!TextUtils.isEmpty(line)) {
                // A key must start the line exactly, with no leading spaces, and must include "=",
                // which is why "RegistrarServer=" does not match a RegistrarServerPort line.
                // Unknown keys are ignored.
                if (line.startsWith("RegistrarServer=")) {
                    voIP.setVoIPBasicRegistrarServer(ParseUtil.splitValueOrEmpty(line, "="));
                } else if (line.startsWith("RegistrarServerPort=")) {
                    // Port values go through Integer.parseInt, with "5060" as the third argument
                    // to splitValue. Non-numeric text makes parseInt throw NumberFormatException,
                    // which escapes unchecked rather than as a ParseException.
                    voIP.setVoIPBasicRegistrarServerPort(Integer.parseInt(ParseUtil.splitValue(line, "=", "5060")));
                } else if (line.startsWith("SIPProxyAddr=")) {
                    voIP.setVoIPBasicSIPProxyAddr(ParseUtil.splitValueOrEmpty(line, "="));
                } else if (line.startsWith("SIPProxyPort=")) {
                    voIP.setVoIPBasicSIPProxyPort(Integer.parseInt(ParseUtil.splitValue(line, "=", "5060")));
                } else if (line.startsWith("SIPOutboundProxyAddr=")) {
                    voIP.setVoIPBasicSIPOutboundProxyAddr(ParseUtil.splitValueOrEmpty(line, "="));
                } else if (line.startsWith("SIPOutboundProxyPort=")) {
                    voIP.setVoIPBasicSIPOutboundProxyPort(Integer.parseInt(ParseUtil.splitValue(line, "=", "5060")));
                } else if (line.startsWith("SIPPrePrxServer=")) {
                    voIP.setVoIPBasicSIPPrePrxServer(ParseUtil.splitValueOrEmpty(line, "="));
                } else if (line.startsWith("SIPProtocol=")) {
                    final String value = ParseUtil.splitValueOrEmpty(line, "=");
                    VoIPCommon.SIPProtocol sipProtocol = VoIPCommon.SIPProtocol.SIP;
                    // IMSSIP must be tested before SIP because "IMSSIP" also contains "SIP".
                    // "IMSSIP" gives IMSSIP, "SIP" gives SIP, and "H.248" gives H248. An empty or
                    // unknown value keeps the SIP default.
                    if (value.contains("IMSSIP")) {
                        sipProtocol = VoIPCommon.SIPProtocol.IMSSIP;
                    } else if (value.contains("SIP")) {
                        sipProtocol = VoIPCommon.SIPProtocol.SIP;
                    } else if (value.contains("H.248")) {
                        sipProtocol = VoIPCommon.SIPProtocol.H248;
                    }
                    voIP.setVoIPSIPProtocol(sipProtocol);
                }
            }
        }
        return (V) voIP;
    }

    @Override
    public String buildCommand(Object... objects) {
        return "tcapi show VoIPBasic_Common";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (null != onuModuleManager) {
            final OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_GET_VOIPBASICCOMMON.ordinal();
            onuDefaults.name = CommandId.EG_GET_VOIPBASICCOMMON.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 1000 * 17;
            onuDefaults.config = this;
            onuModuleManager.addItem(onuDefaults);
        }
    }
}
