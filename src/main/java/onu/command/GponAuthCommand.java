/*
 * Runs the PON link-state query and turns any "gpon Onu RegState" line of the reply into a
 * GponAuthStatus. The result starts as unregistered and unauthenticated, and only state 5 switches
 * it to registered and authenticated. registerCommand guards against a null manager before filing
 * the command under G_GET_AUTHSTATUS.
 */
package onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class GponAuthCommand implements OnuCommand {
    @Override
    public <V> V parse(String cmd) throws ParseException {
        GponAuthStatus gs = new GponAuthStatus();
        gs.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
        // Empty or null output is refused before any line is read.
        if (TextUtils.isEmpty(cmd))
            throw new ParseException("命令没有返回", 0);
        String[] lines = cmd.split("\r\n");
        for (String line : lines) {
            // Each matching line overwrites the registration status, so with several such lines
            // the last one wins. With none, setRegStatus is never called and only the default
            // register state is returned.
            if (!TextUtils.isEmpty(line) && line.contains("gpon Onu RegState")) {
                String state = ParseUtil.extractFirstNumber(line);
                GponAuthStatus.RegStatus rs = GponAuthStatus.RegStatus.REG_INIT;
                // The digits are tested in order from 1 to 8 with contains, so the first digit
                // found wins. A number containing none of them keeps REG_INIT.
                if (state.contains("1")) {
                    rs = GponAuthStatus.RegStatus.REG_INIT;
                } else if (state.contains("2")) {
                    rs = GponAuthStatus.RegStatus.REG_STANDBY;
                } else if (state.contains("3")) {
                    rs = GponAuthStatus.RegStatus.REG_SN;
                } else if (state.contains("4")) {
                    rs = GponAuthStatus.RegStatus.REG_RANGING;
                } else if (state.contains("5")) {
                    rs = GponAuthStatus.RegStatus.REG_OPERATION;
                    // This is the one branch that also changes the register/auth state.
                    gs.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED);
                } else if (state.contains("6")) {
                    rs = GponAuthStatus.RegStatus.REG_POPUP;
                } else if (state.contains("7")) {
                    rs = GponAuthStatus.RegStatus.REG_EMERGENCY_STOP;
                } else if (state.contains("8")) {
                    rs = GponAuthStatus.RegStatus.REG_INVALID_STATE;
                }
                gs.setRegStatus(rs);
            }
        }
        return (V) gs;
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 pondbg getponlinkstate";
    }

    @Override
    public void registerCommand(OnuModuleManager commandManager) {
        // A null manager is skipped silently instead of throwing.
        if (commandManager != null) {
            OnuDefaults getInfo = new ConsoleCommandRequest();
            // G_ commands in this package register with PON mask 65536.
            getInfo.id = OnuCommandType.G_GET_AUTHSTATUS.ordinal();
            getInfo.name = OnuCommandType.G_GET_AUTHSTATUS.toString();
            getInfo.ponMask = 65536;
            getInfo.timeout = 17000;
            getInfo.config = this;
            commandManager.addItem(getInfo);
        }
    }
}
