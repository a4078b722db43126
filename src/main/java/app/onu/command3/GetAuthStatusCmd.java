/*
 * Queries "tcapi show XPON_Common" and reduces the reply to an EponAuthStatus that holds one of
 * three register and authentication states. parse reads the phyStatus and trafficStatus lines,
 * then combines the two values. registerCommand adds the command under CommandId.E_GET_AUTHSTATUS.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import java.text.ParseException;

class GetAuthStatusCmd implements OnuCommand {

    private static final String GET_AUTH_STATUS_COMMAND = "tcapi show XPON_Common";
    private static final String PHY_STATUS_DOWN = "down";
    private static final String TRAFFIC_STATUS_UP = "up";

    @Override
    public <V> V parse(String cmdReadLine) throws ParseException {
        EponAuthStatus status = new EponAuthStatus();
        // The unregistered state is the fallback for any phy value that is neither down nor up.
        status.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
        if (TextUtils.isEmpty(cmdReadLine)) {
            throw new ParseException("命令没有返回", 0);
        } else {
            // Both values start as "down", so a reply that lacks either line reads as down for
            // that value.
            String phyStatus = PHY_STATUS_DOWN;
            String trafficStatus = PHY_STATUS_DOWN;

            String[] number = cmdReadLine.split("\r\n");
            String[] lines = number;
            int lineCount = number.length;

            for (int index = 0; index < lineCount; ++index) {
                String str = lines[index];
                if (!TextUtils.isEmpty(str)) {
                    // Lines are matched by substring, and a later matching line overwrites an
                    // earlier one. phyStatus is tested first, so a line naming both only sets
                    // phyStatus.
                    if (str.contains("phyStatus")) {
                        phyStatus = ParseUtil.splitValueOrEmpty(str, "=");
                    } else if (str.contains("trafficStatus")) {
                        trafficStatus = ParseUtil.splitValueOrEmpty(str, "=");
                    }
                }
            }

            // "down" is tested before "up", so a value containing both counts as down. Example:
            // phy up with traffic down gives registered but unauthenticated; phy up with traffic
            // up gives registered and authenticated.
            if (phyStatus.contains(PHY_STATUS_DOWN)) {
                status.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
            } else if (phyStatus.contains(TRAFFIC_STATUS_UP)) {
                if (trafficStatus.contains(PHY_STATUS_DOWN)) {
                    status.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_UNAUTHENTICATED);
                } else if (trafficStatus.contains(TRAFFIC_STATUS_UP)) {
                    status.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED);
                }
            }

            return (V) status;
        }
    }

    @Override
    public String buildCommand(Object... param) {
        return GET_AUTH_STATUS_COMMAND;
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.E_GET_AUTHSTATUS.ordinal();
            onuDefaults.name = CommandId.E_GET_AUTHSTATUS.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            onuModuleManager.addItem(onuDefaults);
        }
    }
}
