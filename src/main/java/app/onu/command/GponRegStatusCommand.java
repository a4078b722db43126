/*
 * Maps the reply of "gpon status" to a GponAuthStatus. It starts from REG_INIT and
 * unregistered-unauthenticated. Each non-empty line that contains one of the markers O1 to O8
 * overwrites the registration state, so the last matching line decides the result. The
 * register-auth state is changed only by an O5 line.
 */
package app.onu.command;

import android.text.TextUtils;

import app.onu.command.CommandRequest;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.openapi.onu.bean.GponAuthStatus;
import com.ralvivan.support.openapi.onu.bean.XPonAuthCommon;

import java.text.ParseException;

/**
 * 检测注册的状态
 */
class GponRegStatusCommand implements OnuCommand {

    @Override
    public <V> V parse(String response) throws ParseException {
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回",0);
        }
        String [] strings = response.split("\r\n");
        GponAuthStatus gponAuthStatus = new GponAuthStatus();
        // These defaults are returned when no line matches; for example, a reply holding only a
        // prompt gives REG_INIT and ONU_UNREGISTERED_UNAUTHENTICATED.
        gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_INIT);
        gponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_UNREGISTERED_UNAUTHENTICATED);

        for (String line : strings) {
            if (TextUtils.isEmpty(line)) continue;
            // The markers are tested by substring in order from O1 to O8. A line containing both
            // "O1" and "O5" is read as REG_INIT, and so is a line containing "O10", because "O10"
            // contains "O1".
            if(line.contains("O1")){
                gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_INIT);
            }else if (line.contains("O2")) {
                gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_STANDBY);
            }else if (line.contains("O3")) {
                gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_SN);
            }else if (line.contains("O4")) {
                gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_RANGING);
            }else if (line.contains("O5")) {
                gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_OPERATION);
                // Nothing else sets the auth state. Once any line contains "O5", the result stays
                // registered-authenticated, even if a later line changes regStatus.
                gponAuthStatus.setRegisterAuthState(XPonAuthCommon.RegisterAuthState.ONU_REGISTERED_AUTHENTICATED);
            }else if (line.contains("O6")) {
                gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_POPUP);
            }else if (line.contains("O7")) {
                gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_EMERGENCY_STOP);
            }else if (line.contains("O8")) {
                gponAuthStatus.setRegStatus(GponAuthStatus.RegStatus.REG_INVALID_STATE);
            }
        }
        return (V) gponAuthStatus;
    }

    /**
     * 返回shell命令
     */
    @Override
    public String buildCommand(Object... vars) {
        return "gpon status";
    }


    /**
     * 注册命令
     */
    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            CommandRequest commandRequest = new ShellCommandRequest();
            // The id is the CommandId ordinal and depends on the order in which the enum constants
            // are declared.
            commandRequest.id = CommandId.G_GET_GPON_REG.ordinal();
            commandRequest.name = CommandId.G_GET_GPON_REG.toString();
            commandRequest.ponMask = 65536;
            commandRequest.config = this;
            manager.addItem(commandRequest);
        }
    }
}
