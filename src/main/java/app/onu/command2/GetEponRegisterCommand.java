/*
 * Turns the reply of the ONU shell command "epon status" into an EponAuthStatus and registers that
 * command with an OnuModuleManager. registerCommand wraps this object in a CommandRequest keyed by
 * E_GET_EPON_REG, buildCommand always returns the same fixed text, and parse reads the reply line
 * by line to settle on one register state.
 */
package app.onu.command2;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import app.onu.command2.CommandRequest;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class GetEponRegisterCommand implements OnuCommand {
    @Override
    public <V> V parse(String in) throws ParseException {
        // A null or empty reply counts as no output and is raised as a ParseException at offset 0.
        if (TextUtils.isEmpty(in)) throw new ParseException("\u547d\u4ee4\u6ca1\u6709\u8fd4\u56de", 0);
        String[] lines = in.split("\r\n");
        EponAuthStatus status = new EponAuthStatus();
        // This default stands when no line carries a known keyword, so a reply with no status
        // words reports unregistered.
        status.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
        // Every line is checked and a later match overwrites an earlier one, so the last keyword
        // line decides: "NoLink" followed by "Up" ends as registered.
        for (String line : lines) {
            if (TextUtils.isEmpty(line)) continue;
            XPonAuthCommon.RegisterAuthState state = null;
            if (line.contains("Up")) {
                state = XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED;
            } else if (line.contains("NoLink") || line.contains("Error") || line.contains("Disabled")) {
                state = XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED;
            }
            if (state != null) {
                status.setRegisterAuthState(state);
            }
        }
        return (V) status;
    }

    @Override
    public String buildCommand(Object... objs) {
        return "epon status";
    }

    @Override
    public void registerCommand(OnuModuleManager mng) {
        if (mng != null) {
            CommandRequest request = new CommandRequest();
            request.id = CommandCode.E_GET_EPON_REG.ordinal();
            request.name = CommandCode.E_GET_EPON_REG.toString();
            // This ponMask differs from the one used by the other commands in this package, and no
            // timeout is assigned here.
            request.ponMask = 131072;
            request.config = this;
            mng.addItem(request);
        }
    }
}
