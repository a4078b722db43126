/*
 * Writes the SIP authentication name into VoIPBasic_Entry0 with a tcapi set and reads the reply
 * with TcapiResultParser.parseHashResult. Registration uses
 * CommandId.EG_SET_VOIPBASIC_SIPAUTHNAME.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import java.text.ParseException;

class SetSipAuthNameCmd implements OnuCommand {

    @Override
    public <V> V parse(String cmdReadLine) throws ParseException {
        return TcapiResultParser.parseHashResult(cmdReadLine);
    }

    @Override
    public String buildCommand(Object... param) {
        // The first argument is cast to VoIP, so any other VoIPCommon type throws
        // ClassCastException. A null argument reaches the IllegalStateException below.
        VoIPCommon voIPCommon = (VoIP) ParseUtil.requireMinArgs(1, param)[0];
        if (voIPCommon != null) {
            return String.format("tcapi set VoIPBasic_Entry0 SIPAuthenticationName %s",
                    shellQuote(voIPCommon.getVoIPBasicSIPAuthenticationName()));
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Wraps the value in single quotes, rewriting each inner quote as '\''. A null value becomes
     * 'null' through String.valueOf, and o'k becomes 'o'\''k'.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_SET_VOIPBASIC_SIPAUTHNAME.ordinal();
            onuDefaults.name = CommandId.EG_SET_VOIPBASIC_SIPAUTHNAME.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            onuModuleManager.addItem(onuDefaults);
        }

    }
}
