/*
 * Issues tcapi save under the EG_SET_SAVE_DB id, reading no arguments when building the command.
 * The reply is interpreted entirely by CommandUtils.parseHashPrompt, the same parser used by the
 * VoIP name setters in this package.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class SaveDbCommand implements OnuCommand {

	SaveDbCommand() {
		super();
	}

	@Override
	public void registerCommand(OnuModuleManager onuModuleManager) {
		if (onuModuleManager == null) {
			return;
		}
		OnuDefaults onuDefaults = new ResultMessages();
		onuDefaults.id = CommandId.EG_SET_SAVE_DB.ordinal();
		onuDefaults.name = CommandId.EG_SET_SAVE_DB.toString();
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
		return "tcapi save";
	}

}
