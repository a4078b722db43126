/*
 * Sets the SIP domain in VoIPAdvanced_Common from the VoIP bean given as the first argument. The
 * domain passes through quote, which rejects line breaks and wraps the text in single quotes,
 * before it goes into the tcapi line. parse checks the reply with CommandUtils.parseHashPrompt,
 * and registerCommand adds the command under EG_SET_VOIPADVANCED_SIPDOMAIN.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

/**
 * VoIP 配置时SIP域名
 */
class SetVoipSipDomainCommand implements OnuCommand {
    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String resp) throws ParseException {
        return CommandUtils.parseHashPrompt(resp);
    }

    @Override
    public String buildCommand(Object... arg) {
        VoIP voIP = (VoIP) ParseUtil.requireMinArgs(1, arg)[0];
        if (null == voIP) {
            throw new IllegalStateException();
        } else {
            return String.format("tcapi set VoIPAdvanced_Common SIPDomain %s",
                    quote(voIP.getVoIPAdvancedSIPDomain()));
        }
    }

    private static String quote(String value) {
        // String.valueOf turns a null domain into the text "null", which is then quoted like any
        // other value.
        String text = String.valueOf(value);
        // A CR or LF anywhere in the domain aborts the build with IllegalArgumentException, so the
        // command always goes out as a single line.
        if (text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0) {
            throw new IllegalArgumentException("SIP domain must not contain line breaks");
        }
        // Embedded single quotes are closed, escaped and reopened. For example, a'b becomes
        // 'a'\''b'.
        return "'" + text.replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_SET_VOIPADVANCED_SIPDOMAIN.ordinal();
            onuDefaults.name = CommandId.EG_SET_VOIPADVANCED_SIPDOMAIN.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
