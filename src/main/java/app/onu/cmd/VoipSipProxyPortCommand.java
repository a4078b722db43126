package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import java.text.ParseException;

/**
 * VOIP 的代理端口
 */

class VoipSipProxyPortCommand implements OnuCommand {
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
        // %d needs the port getter to return an integral value; any other type fails when the
        // string is formatted.
        return String.format("tcapi set VoIPBasic_Common SIPProxyPort %d", voIPCommon.getVoIPBasicSIPProxyPort());
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        // A null manager registers nothing and raises no error.
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT.ordinal();
            onuDefaults.name = CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
