/*
 * Turns DHCP relay on or off for one WAN node, then commits and saves the tcapi configuration.
 * buildCommand expects the node name in args[0] and a boolean in args[1], and returns three
 * commands joined by CR LF. TcapiResultParser.parseHashResult reads the reply.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;
import java.util.Locale;

class SetWanDhcpRelayCommand implements OnuCommand {

	SetWanDhcpRelayCommand() {
		super();
	}

	@Override
	public void registerCommand(OnuModuleManager onuModuleManager) {
		if (onuModuleManager == null) {
			return;
		}
		OnuDefaults onuDefaults = new DefaultResultCommand();
		onuDefaults.id = CommandId.EG_SET_WAN_DHCP_REALY_STATE.ordinal();
		onuDefaults.name = CommandId.EG_SET_WAN_DHCP_REALY_STATE.toString();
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
		// args[1] is read first. A missing or null second argument therefore fails with an array
		// or unboxing exception before the name is checked.
		boolean isContinue = (boolean) args[1];
		String dhcpRelay = isContinue ? "Yes" : "No";
		String wanName = (String)args[0];
		// Only letters, digits, underscore, dot and hyphen are allowed, which keeps the name a
		// single shell word. A null name or any other character raises IllegalArgumentException.
		if (wanName == null || !wanName.matches("[A-Za-z0-9_.\\-]+")) {
			throw new IllegalArgumentException("Invalid WAN node name");
		}
		String command = String.format(Locale.ENGLISH, "tcapi set %s DHCPRealy %s", wanName, dhcpRelay);
		// For example, wan1 with true yields tcapi set wan1 DHCPRealy Yes, then tcapi commit, then
		// tcapi save, each on its own line.
		command = command + "\r\ntcapi commit\r\ntcapi save";

		return command;
	}
}
