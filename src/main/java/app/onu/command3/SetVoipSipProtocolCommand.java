/*
 * Builds the tcapi command that sets VoIPBasic_Common SIPProtocol from a VoIP object's protocol
 * enum, and reads the reply with the shared tcapi result parser. It is registered as
 * EG_SET_VOIPBASIC_SIPPROTOCOL.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import java.text.ParseException;

/**
 * 命令
 * tcapi set VoIPBasic_Common SIPProtocol H.248
 * <p>
 * 命令
 * tcapi set VoIPBasic_Common SIPProtocol SIP
 */
/* package */ class SetVoipSipProtocolCommand implements OnuCommand {
    @Override
    public <V> V parse(String str) throws ParseException {
        return TcapiResultParser.parseHashResult(str);
    }

    @Override
    public String buildCommand(Object... objects) {
        final Object[] obj = ParseUtil.requireMinArgs(1, objects);
        // The first argument must be a VoIP or null; null throws IllegalStateException below.
        final VoIPCommon voIPCommon = (VoIP) obj[0];
        if (null != voIPCommon) {
            // The switch always replaces this initial value. SIP and IMSSIP are written as their
            // constants' toString(). H248, and any other constant, is written as the literal
            // "H.248", which is the text VoipBasicCommonCommand looks for when reading the setting
            // back. No quoting is applied because the value comes from this fixed set.
            String name = VoIPCommon.SIPProtocol.SIP.toString();
            switch (voIPCommon.getVoIPSIPProtocol()) {
                case SIP:
                    name = VoIPCommon.SIPProtocol.SIP.toString();
                    break;
                case IMSSIP:
                    name = VoIPCommon.SIPProtocol.IMSSIP.toString();
                    break;
                case H248:
                default:
                    name = "H.248";
                    break;
            }
            return String.format("tcapi set VoIPBasic_Common SIPProtocol %s", name);
        }
        throw new IllegalStateException();
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (null != onuModuleManager) {
            final OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal();
            onuDefaults.name = CommandId.EG_SET_VOIPBASIC_SIPPROTOCOL.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 1000 * 17;
            onuDefaults.config = this;
            onuModuleManager.addItem(onuDefaults);
        }
    }
}
