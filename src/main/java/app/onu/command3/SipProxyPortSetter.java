/*
 * Sets the SIP proxy port in VoIPBasic_Common from a VoIP bean passed as the first argument, and
 * reads the reply through TcapiResultParser.parseHashResult.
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
 * 设置SIP代理服务器端口
 */
/*package*/
class SipProxyPortSetter implements OnuCommand {

    @Override
    public <V> V parse(String atOutput) throws ParseException {

        return TcapiResultParser.parseHashResult(atOutput);
    }

    @Override
    public String buildCommand(Object... args) {

        // Only a VoIP or null passes this cast; null is caught just below with
        // IllegalStateException.
        VoIPCommon voip = (VoIP) ParseUtil.requireMinArgs(1, args)[0];

        if (null == voip) {
            throw new IllegalStateException();
        }

        // The port goes in unquoted: %d accepts only integral values, so a non-null number prints
        // as digits, e.g. 5060 gives "tcapi set VoIPBasic_Common SIPProxyPort 5060"; a
        // non-integral getter result throws IllegalFormatConversionException.
        return String.format("tcapi set VoIPBasic_Common SIPProxyPort %d", voip.getVoIPBasicSIPProxyPort());
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null != manager) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            // id takes the CommandId ordinal, so reordering CommandId changes this value.
            onuDefaults.id = CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT.ordinal();
            onuDefaults.name = CommandId.EG_SET_VOIPBASIC_SIPPROXYADDR_PORT.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }

    }
}
