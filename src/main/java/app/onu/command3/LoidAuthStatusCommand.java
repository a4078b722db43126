/*
 * Reports the LOID authentication result for the current PON type by reading the EPON_LOIDAuth or
 * GPON_LOIDAuth table. parse walks the CRLF-separated lines in order and sets a status from each
 * AuthStatus line. When the last status seen contains 2, a later ErrorCode line refines it.
 * Because later lines overwrite earlier ones, the last matching line decides the result. Both
 * buildCommand and parse read the PON type from the OnuState singleton.
 */
package app.onu.command3;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import onu.device.OnuState;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.OnuConst;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

class LoidAuthStatusCommand implements OnuCommand {

	/**
	 * Log tag for the command text written in buildCommand.
	 */
	private final String tag = LoidAuthStatusCommand.class.getName().toString();

	LoidAuthStatusCommand() {
		super();
	}

	@Override
	public void registerCommand(OnuModuleManager onuModuleManager) {
		if (onuModuleManager == null) {
			return;
		}
		OnuDefaults onuDefaults = new DefaultResultCommand();
		onuDefaults.id = CommandId.EG_GET_XPON_LOID_AUTH_STATUS.ordinal();
		onuDefaults.name = CommandId.EG_GET_XPON_LOID_AUTH_STATUS.toString();
		onuDefaults.ponMask = 196608;
		onuDefaults.timeout = 17000;
		onuDefaults.timeout = 17000;
		onuDefaults.config = this;
		onuModuleManager.addItem(onuDefaults);
	}

	@Override
	public <V> V parse(String result) throws ParseException {
		LoidAuthStatus loidAuthStatus = new LoidAuthStatus();
		if (TextUtils.isEmpty(result)) {
			throw new ParseException("命令没有返回", 0);
		}
		String[] strList = result.split("\r\n");

		// split drops trailing empty strings. Output made only of line breaks, such as \r\n\r\n,
		// therefore gives an empty array and an unset status.
		if (strList.length<=0){
			return (V) loidAuthStatus;
		}

		String AuthStatus = "";

		for (String s : strList) {
			// The AuthStatus check comes first, so a line containing both keys counts as a status
			// line. Values are substring tests taken in order 0 to 4, so the first digit found
			// wins. A value containing none of these digits leaves the previous status in place.
			if (s.contains("AuthStatus")) {
				AuthStatus = ParseUtil.splitValueOrEmpty(s, "=");
				if (AuthStatus.contains("0")) {
					loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT);
					continue;
				} else if (AuthStatus.contains("1")) {
					loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.SUCCESS);
					continue;
				} else if (AuthStatus.contains("2")) {
					// Status 2 maps to plain FAIL on EPON and to LOID-not-exist otherwise, until
					// an ErrorCode line narrows it.
					if (OnuState.getInstance().getPonType() == OnuConst.PonType.EPON) {
						loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL);

					} else {
						loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_NOT_EXIST);

					}

					continue;
				} else if (AuthStatus.contains("3")) {
					loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_PASSWORD_ERROR);
					continue;
				} else if (AuthStatus.contains("4")) {
					loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_CONFLICT);
					continue;
				}
			} else if (s.contains("ErrorCode")) {
				String ErrorCode = ParseUtil.splitValueOrEmpty(s, "=");
				// the error code only refines a failed authentication
				if (AuthStatus.contains("2")) {
					if (ErrorCode.contains("1")) {
						loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_NOT_EXIST);
						continue;
					} else if (ErrorCode.contains("2")) {
						loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_PASSWORD_ERROR);
						continue;
					} else if (ErrorCode.contains("3")) {
						loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_CONFLICT);
						continue;
					}
				} else {
					continue;
				}

			} else {
				continue;
			}
		}
		return (V) loidAuthStatus;
	}

	@Override
	public String buildCommand(Object... args) {
		String netName = OnuState.getInstance().getPonType() == OnuConst.PonType.EPON ? "EPON" : "GPON";
		// Logs the command text before returning it.
		SenterLog.info(tag, String.format("tcapi show %s_LOIDAuth", netName));
		return String.format("tcapi show %s_LOIDAuth", netName);
	}
}
