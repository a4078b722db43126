/*
 * Sets SIPDisplayNumber on VoIPBasic_Entry0 from the first argument, a VoIP bean, and reads the
 * reply with TcapiResultParser.parseHashResult. Registration uses
 * CommandId.EG_SET_VOIPBASIC_SIPDISPLAYNUMBER.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class SetSipDisplayNumberCmd implements OnuCommand {

    @Override
    public <V> V parse(String cmdReadLine) throws ParseException {
        return TcapiResultParser.parseHashResult(cmdReadLine);
    }

    @Override
    public String buildCommand(Object... param) {
        VoIP voIP = (VoIP) ParseUtil.requireMinArgs(1, param)[0];
        // A null bean throws IllegalStateException. A non-VoIP argument fails earlier, at the
        // cast.
        if (voIP != null) {
            return String.format("tcapi set VoIPBasic_Entry0 SIPDisplayNumber %s",
                    shellQuote(voIP.getVoIPBasicSIPDisplayNumber()));
        } else {
            throw new IllegalStateException();
        }
    }

    /**
     * Each ' becomes '\'' inside the outer quotes, so 1'2 becomes '1'\''2'. A null number is
     * written as 'null'.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_SET_VOIPBASIC_SIPDISPLAYNUMBER.ordinal();
            onuDefaults.name = CommandId.EG_SET_VOIPBASIC_SIPDISPLAYNUMBER.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            onuModuleManager.addItem(onuDefaults);
        }

    }
}
