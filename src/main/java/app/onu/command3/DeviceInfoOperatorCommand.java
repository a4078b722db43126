/*
 * Reads the operator ID from the capability table that matches the current PON type. buildCommand
 * asks the OnuState singleton for that type, so the state must be set before the command is built.
 * parse stores the value after = from the first line containing OperatorID= into a DeviceInfo.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import onu.device.OnuState;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.DeviceInfo;

import java.text.ParseException;

class DeviceInfoOperatorCommand implements OnuCommand {

	DeviceInfoOperatorCommand() {
		super();
	}

	@Override
	public void registerCommand(OnuModuleManager onuModuleManager) {
		if (onuModuleManager == null) {
			return;
		}
		OnuDefaults onuDefaults = new DefaultResultCommand();
		onuDefaults.id = CommandId.EG_GET_DEVICE_INFO_OPERATOR.ordinal();
		onuDefaults.name = CommandId.EG_GET_DEVICE_INFO_OPERATOR.toString();
		onuDefaults.ponMask = 196608;
		onuDefaults.timeout = 17000;
		onuDefaults.config = this;
		onuModuleManager.addItem(onuDefaults);
	}

	@Override
	public <V> V parse(String result) throws ParseException {
		DeviceInfo deviceInfo = new DeviceInfo();

		if (TextUtils.isEmpty(result)) {
			// Empty or null output is treated as no reply at all.
			throw new ParseException("命令没有返回", 0);
		}
		String[] strList = result.split("\r\n");

		for (String s : strList) {
			if (TextUtils.isEmpty(s)) {
				continue;
			}
			if (s.contains("OperatorID=")) {
				deviceInfo.operator = ParseUtil.splitValueOrEmpty(s, "=");
				// Parsing stops at the first match. If no line matches, operator keeps its
				// DeviceInfo default.
				break;
			}
		}
		return (V) deviceInfo;
	}

	@Override
	public String buildCommand(Object... args) {
		// Any PON type other than EPON, including a null one, selects the GPON table. For example,
		// EPON gives tcapi show EPON_Capability.
		String netName = OnuState.getInstance().getPonType() == OnuConst.PonType.EPON ? "EPON" : "GPON";
		return String.format("tcapi show %s_Capability", netName);
	}
}
