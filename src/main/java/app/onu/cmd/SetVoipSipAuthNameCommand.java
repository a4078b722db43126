/*
 * Sets the SIP authentication name on VoIPBasic_Entry0 through a tcapi set command built from a
 * VoIP bean passed as the first argument. The value is single-quoted for the shell before it goes
 * into the command. CommandUtils.parseHashPrompt reads the reply.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.openapi.onu.bean.VoIP;
import com.ralvivan.support.openapi.onu.bean.VoIPCommon;

import java.text.ParseException;

class SetVoipSipAuthNameCommand implements OnuCommand {

	SetVoipSipAuthNameCommand() {
		super();
	}

	@Override
	public void registerCommand(OnuModuleManager onuModuleManager) {
		if (onuModuleManager == null) {
			return;
		}
		OnuDefaults onuDefaults = new ResultMessages();
		onuDefaults.id = CommandId.EG_SET_VOIPBASIC_SIPAUTHNAME.ordinal();
		onuDefaults.name = CommandId.EG_SET_VOIPBASIC_SIPAUTHNAME.toString();
		onuDefaults.ponMask = 196608;
		onuDefaults.timeout = 17000;
		onuDefaults.config = this;
		onuModuleManager.addItem(onuDefaults);
	}

	@Override
	public <V> V parse(String result) throws ParseException {

		return CommandUtils.parseHashPrompt(result);
	}

	@Override
	public String buildCommand(Object... args) {
		VoIPCommon voip = (VoIP) ParseUtil.requireMinArgs(1, args)[0];
		if (voip == null) {
			// A null bean is rejected before any command text is built.
			throw new IllegalStateException();
		}
		// String.valueOf turns a null name into the text null rather than failing.
		return String.format("tcapi set VoIPBasic_Entry0 SIPAuthenticationName %s", shellQuote(String.valueOf(voip.getVoIPBasicSIPAuthenticationName())));
	}

	/**
	 * CR and LF are refused because a line break would end the command line. The value is then
	 * wrapped in single quotes, and each quote inside becomes '\'' so it stays literal; for
	 * example, it's becomes 'it'\''s'.
	 */
	private static String shellQuote(String value) {
		if (value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0) {
			throw new IllegalArgumentException("line breaks are not allowed in VoIP settings");
		}
		return "'" + value.replace("'", "'\\''") + "'";
	}

}
