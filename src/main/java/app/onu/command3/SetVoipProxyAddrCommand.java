/*
 * Builds the tcapi command that sets VoIPBasic_Common SIPProxyAddr from the proxy address of a
 * VoIP object, quoting the address for the shell. It reads the reply with the shared tcapi result
 * parser and is registered as EG_SET_VOIPBASIC_SIPPROXYADDR.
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
 * tcapi set VoIPBasic_Common SIPProxyAddr %s
 */
/* package */ class SetVoipProxyAddrCommand implements OnuCommand {
    @Override
    public <V> V parse(String str) throws ParseException {
        return TcapiResultParser.parseHashResult(str);
    }

    @Override
    public String buildCommand(Object... objects) {
        final Object[] obj = ParseUtil.requireMinArgs(1, objects);
        // The argument must be a VoIP or null. Other VoIPCommon types fail the cast, and null
        // reaches the IllegalStateException below.
        final VoIPCommon voIPCommon = (VoIP) obj[0];
        if (null != voIPCommon) {
            return String.format("tcapi set VoIPBasic_Common SIPProxyAddr %s", shellQuote(voIPCommon.getVoIPBasicSIPProxyAddr()));
        }
        throw new IllegalStateException();
    }

    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (null != onuModuleManager) {
            final OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR.ordinal();
            onuDefaults.name = CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 1000 * 17;
            onuDefaults.config = this;
            onuModuleManager.addItem(onuDefaults);
        }
    }
}
