package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import java.text.ParseException;

/**
 * SIP 的代理地址
 */

class VoipSipProxyAddrCommand implements OnuCommand {
    @Override
    public <V> V parse(String orginResult) throws ParseException {
        return (V) CommandUtils.parseHashPrompt(orginResult);
    }

    @Override
    public String buildCommand(Object... params) {
        // The argument must be a VoIP or the cast throws. A null element becomes an
        // IllegalStateException below.
        VoIPCommon voIPCommon = (VoIP) ParseUtil.requireMinArgs(1, params)[0];
        if (voIPCommon == null) {
            throw new IllegalStateException();
        }
        // The address is turned into text with String.valueOf and then single-quoted, so spaces or
        // quotes stay inside one argument.
        return String.format("tcapi set VoIPBasic_Common SIPProxyAddr %s", quoteArg(String.valueOf(voIPCommon.getVoIPBasicSIPProxyAddr())));
    }

    /**
     * Each ' becomes '\'', so a'b is sent as 'a'\''b'.
     */
    private static String quoteArg(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        // A null manager registers nothing and raises no error.
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR.ordinal();
            onuDefaults.name = CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
