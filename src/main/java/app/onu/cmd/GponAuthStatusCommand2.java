/*
 * Works out a GPON unit's registration and authentication state from the output of tcapi show
 * XPON_Common. parse reads the phyStatus and trafficStatus key=value lines, then maps the pair to
 * one of three RegisterAuthState values on a GponAuthStatus. registerCommand records the command
 * under G_GET_AUTHSTATUS, with this object as its handler.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import java.text.ParseException;

class GponAuthStatusCommand2 implements OnuCommand {

	GponAuthStatusCommand2() {
		super();
	}

	@Override
	public void registerCommand(OnuModuleManager onuModuleManager) {
		if (onuModuleManager == null) {
			return;
		}
		OnuDefaults onuDefaults = new ResultMessages();
		onuDefaults.id = CommandId.G_GET_AUTHSTATUS.ordinal();
		onuDefaults.name = CommandId.G_GET_AUTHSTATUS.toString();
		onuDefaults.ponMask = 65536;
		onuDefaults.timeout = 17000;
		onuDefaults.config = this;
		onuModuleManager.addItem(onuDefaults);
	}

	@Override
	public <V> V parse(String result) throws ParseException {
		GponAuthStatus gponAuthStatus = new GponAuthStatus();
		// This starting state is what gets reported when nothing below matches. That happens when
		// phyStatus contains neither up nor down, or when phy is up but trafficStatus contains
		// neither word.
		gponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
		if (TextUtils.isEmpty(result)) {
			throw new ParseException("命令没有返回", 0);
		}
		String[] strList = result.split("\r\n");
		// Both default to down. A missing phyStatus line therefore yields unregistered, and a
		// missing trafficStatus line with phy up yields registered but unauthenticated.
		String phyStatus = "down";
		String trafficStatus = "down";
		for (String s : strList) {
			if (TextUtils.isEmpty(s)) {
				continue;
			}
			if (s.contains("phyStatus")) {
				phyStatus = ParseUtil.splitValueOrEmpty(s, "=");
			} else if (s.contains("trafficStatus")) {
				trafficStatus = ParseUtil.splitValueOrEmpty(s, "=");
			}
		}

		// down is tested before up, so a value containing both words counts as down. For example,
		// phyStatus=up with trafficStatus=up gives ONU_REGISTERED_AUTHENTICATED.
		if (phyStatus.contains("down")) {
			gponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.
					ONU_UNREGISTERED_UNAUTHENTICATED);
		} else if (phyStatus.contains("up")) {
			if (trafficStatus.contains("down")) {

				gponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.
						ONU_REGISTERED_UNAUTHENTICATED);
			} else if (trafficStatus.contains("up")) {
				gponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.
						ONU_REGISTERED_AUTHENTICATED);

			}
		}
		return (V) gponAuthStatus;
	}

	@Override
	public String buildCommand(Object... args) {
		return "tcapi show XPON_Common";
	}
}
