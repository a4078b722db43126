/*
 * Queries the gateway's EPON registration and authentication state with a fixed pondbg console
 * command and turns the reply into an EponAuthStatus. registerCommand wraps this object in a
 * ConsoleCommandRequest under E_GET_AUTHSTATUS, so the module manager holds it as the entry's
 * config. buildCommand supplies the command text and parse reads the console output.
 */
package onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuDefaults;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.EponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import java.text.ParseException;

/**
 * 获取网关登记状态
 */

class GetAuthStatusCommand implements OnuCommand {

    /**
     * Marker that identifies the state line among the reply lines; it is matched anywhere in a
     * line, not only at its start.
     */
    private static final String FLAG = "epon Onu AuthState";

    @Override
    public <V> V parse(String result) throws ParseException {
        // Starts as unregistered and unauthenticated, which is also the result when no line
        // contains FLAG.
        EponAuthStatus eponAuthStatus = new EponAuthStatus();
        eponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
        if (TextUtils.isEmpty(result)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] allData = result.split("\r\n");
        for (String str : allData) {
            if (!TextUtils.isEmpty(str)) {
                if (str.contains(FLAG)) {
                    String s = ParseUtil.extractFirstNumber(str);
                    // Digits are tested with contains in the order 1, 2, 0, so a returned "10"
                    // maps to registered but unauthenticated. A string with none of them falls
                    // back to unregistered. Each matching line overwrites the state, so the last
                    // one wins.
                    if (s.contains("1"))
                        eponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_UNAUTHENTICATED);
                    else if (s.contains("2"))
                        eponAuthStatus.setRegisterAuthState( XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
                    else if (s.contains("0"))
                        eponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED);
                    else
                        eponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);
                }
            }
        }
        return (V) eponAuthStatus;
    }

    @Override
    public String buildCommand(Object... params) {
        return "sendcmd 71 pondbg getponlinkstate";
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        if (moduleManager != null) {
            OnuDefaults d = new ConsoleCommandRequest();
            // The id is the enum constant's ordinal, so reordering OnuCommandType changes the id
            // registered here.
            d.id = OnuCommandType.E_GET_AUTHSTATUS.ordinal();
            d.name = OnuCommandType.E_GET_AUTHSTATUS.toString();
            d.ponMask = 196608;
            d.timeout = 17000;
            d.timeout = 17000;
            d.config = this;
            moduleManager.addItem(d);
        }
    }
}
