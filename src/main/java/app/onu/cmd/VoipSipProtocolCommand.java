package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import java.text.ParseException;

/**
 * VOIP 的类型协议 h.248 or sip or sip + ims
 */

class VoipSipProtocolCommand implements OnuCommand {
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
        VoIPCommon.SIPProtocol sipProtocol = voIPCommon.getVoIPSIPProtocol();
        // This starting value is always overwritten by the switch.
        String strValue = VoIPCommon.SIPProtocol.SIP.toString();
        // A null protocol makes the switch throw NullPointerException.
        switch (sipProtocol) {
            // The sent text is the enum constant's toString(), so renaming a constant changes the
            // value the device receives.
            case SIP:
                strValue = VoIPCommon.SIPProtocol.SIP.toString();
                break;
            case IMSSIP:
                strValue = VoIPCommon.SIPProtocol.IMSSIP.toString();
                break;
            // Every protocol other than SIP and IMSSIP is sent as H.248.
            default:
                strValue = "H.248";
        }
        return String.format("tcapi set VoIPBasic_Common SIPProtocol %s", strValue);
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_SET_VOIPBASIC_SIPPROTOCOL.ordinal();
            onuDefaults.name = CommandId.EG_SET_VOIPBASIC_SIPPROTOCOL.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }

}
