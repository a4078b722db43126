/*
 * Runs gpon status and reduces the output to a GponAuthStatus. The status starts as REG_INIT and
 * unregistered. Each non-empty line containing one of the markers O1 to O8 overwrites the
 * registration state, so the last matching line decides the result. Only O5 also changes the
 * authentication state, and nothing sets it back afterwards.
 */
package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import java.text.ParseException;

// gpon status
class GponRegStatusCommand implements OnuCommand {

    @Override
    public <V> V parse(String AppResult) throws ParseException {
        if (TextUtils.isEmpty(AppResult)) {
            throw new ParseException("命令没有返回", 0);
        }
        // line states O1..O8 map to the registration states; O5 also means registered and authenticated
        String contentList[] = AppResult.split("\r\n");
        GponAuthStatus status = new GponAuthStatus();
        status.setRegStatus(GponAuthStatus.RegStatus.REG_INIT);
        status.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
        for (String temp : contentList) {
            if (TextUtils.isEmpty(temp)) {
                continue;
            }

            // Markers are checked in the order O1 to O8 within one line, so a line containing both
            // "O2" and "O5" is read as O2 standby.
            if (temp.contains("O1")) {
                status.setRegStatus(GponAuthStatus.RegStatus.REG_INIT);
            } else if (temp.contains("O2")) {
                status.setRegStatus(GponAuthStatus.RegStatus.REG_STANDBY);
            } else if (temp.contains("O3")) {
                status.setRegStatus(GponAuthStatus.RegStatus.REG_SN);
            } else if (temp.contains("O4")) {
                status.setRegStatus(GponAuthStatus.RegStatus.REG_RANGING);
            } else if (temp.contains("O5")) {
                status.setRegStatus(GponAuthStatus.RegStatus.REG_OPERATION);
                // Once set, ONU_REGISTERED_AUTHENTICATED stays even if a later line reports
                // another state. For example, O5 followed by O2 gives REG_STANDBY together with
                // the registered auth state.
                status.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED);
            } else if (temp.contains("O6")) {
                status.setRegStatus(GponAuthStatus.RegStatus.REG_POPUP);
            } else if (temp.contains("O7")) {
                status.setRegStatus(GponAuthStatus.RegStatus. REG_EMERGENCY_STOP);
            } else if (temp.contains("O8")) {
                status.setRegStatus(GponAuthStatus.RegStatus. REG_INVALID_STATE);
            }
        }
        // Lines without any marker leave the defaults, so output with no O state yields REG_INIT
        // and unregistered rather than an exception.
        return (V) status;

    }

    @Override
    public String buildCommand(Object... args) {
        return "gpon status";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new CommandRequest();
            item.id = CommandCode.G_GET_GPON_REG.ordinal();
            item.name = CommandCode.G_GET_GPON_REG.toString();
            // Registered without a timeout, unlike the mdm queries in this package.
            item.ponMask = 65536;
            item.config = this;
            manager.addItem(item);
        }
    }

}
