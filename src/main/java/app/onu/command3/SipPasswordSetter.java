/*
 * Sets the SIP password of VoIPBasic_Entry0: buildCommand takes a VoIP bean, quotes its SIP
 * password into a tcapi set line, and parse defers to TcapiResultParser.parseHashResult.
 */
package app.onu.command3;

import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * 修改SIP密码
 */
/*package*/
class SipPasswordSetter implements OnuCommand {

    @Override
    public <V> V parse(String atOutput) throws ParseException {

        return TcapiResultParser.parseHashResult(atOutput);
    }

    @Override
    public String buildCommand(Object... args) {
        // The cast is to VoIP, so args[0] must be a VoIP or null; any other VoIPCommon type fails
        // here with ClassCastException.
        VoIPCommon voipCommon = (VoIP) ParseUtil.requireMinArgs(1, args)[0];

        // A null first argument passes the cast and is stopped here before the getter is called.
        if (null == voipCommon) {
            throw new IllegalStateException();
        }

        return String.format("tcapi set VoIPBasic_Entry0 SIPPassword %s", shellQuote(voipCommon.getVoIPBasicSIPPassword()));
    }

    /**
     * Single quotes keep the password one shell word; an inner ' becomes '\''.
     */
    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_SET_VOIPBASIC_SIPPASSWORD.ordinal();
            onuDefaults.name = CommandId.EG_SET_VOIPBASIC_SIPPASSWORD.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
