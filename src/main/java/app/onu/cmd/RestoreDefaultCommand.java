/*
 * Sends prolinecmd restore default under EG_RESET and ignores any build arguments. The reply is
 * judged by passing it, together with the text restore default success, to ParseUtil.parseResult,
 * whose return value becomes the command's result.
 */
package app.onu.cmd;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class RestoreDefaultCommand implements OnuCommand {

	RestoreDefaultCommand() {
		super();
	}

	@Override
	public void registerCommand(OnuModuleManager onuModuleManager) {
		if (onuModuleManager == null) {
			return;
		}
		OnuDefaults onuDefaults = new ResultMessages();
		onuDefaults.id = CommandId.EG_RESET.ordinal();
		onuDefaults.name = CommandId.EG_RESET.toString();
		onuDefaults.ponMask = 196608;
		onuDefaults.timeout = 17000;
		onuDefaults.config = this;
		onuModuleManager.addItem(onuDefaults);
	}

	@Override
	public <V> V parse(String result) throws ParseException {

		return ParseUtil.parseResult(result, "restore default success");

	}

	@Override
	public String buildCommand(Object... args) {
		return "prolinecmd restore default";
	}
}
