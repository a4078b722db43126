/*
 * Sets the SIP domain in VoIPAdvanced_Common through a tcapi set command built from the VoIP bean
 * given as the first argument. It is registered under EG_SET_VOIPADVANCED_SIPDOMAIN, and
 * TcapiResultParser.parseHashResult reads the reply.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.openapi.onu.bean.VoIP;

import java.text.ParseException;

class SetVoipSipDomainCommand implements OnuCommand {

	SetVoipSipDomainCommand() {
		super();
	}

	@Override
	public void registerCommand(OnuModuleManager onuModuleManager) {
		if (onuModuleManager == null) {
			return;
		}
		OnuDefaults onuDefaults = new DefaultResultCommand();
		onuDefaults.id = CommandId.EG_SET_VOIPADVANCED_SIPDOMAIN.ordinal();
		onuDefaults.name = CommandId.EG_SET_VOIPADVANCED_SIPDOMAIN.toString();
		onuDefaults.ponMask = 196608;
		onuDefaults.timeout = 17000;
		onuDefaults.config = this;
		onuModuleManager.addItem(onuDefaults);
	}

	@Override
	public <V> V parse(String result) throws ParseException {

		return TcapiResultParser.parseHashResult(result);
	}

	@Override
	public String buildCommand(Object... args) {
		VoIP voip = (VoIP) ParseUtil.requireMinArgs(1, args)[0] ;
		if (voip == null) {
			// A null bean is rejected before any command text is built. A null domain becomes the
			// text null through String.valueOf.
			throw new IllegalStateException();
		}
		return String.format("tcapi set VoIPAdvanced_Common SIPDomain %s", shellQuote(String.valueOf(voip.getVoIPAdvancedSIPDomain())));
	}

	/**
	 * Line breaks are refused so the value stays on one command line. Single quotes become '\''
	 * inside the quoted string; for example, a'b becomes 'a'\''b'.
	 */
	private static String shellQuote(String value) {
		if (value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0) {
			throw new IllegalArgumentException("line breaks are not allowed in VoIP settings");
		}
		return "'" + value.replace("'", "'\\''") + "'";
	}
}
