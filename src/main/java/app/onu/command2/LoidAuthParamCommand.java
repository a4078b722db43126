/*
 * Queries the LOID authentication state parameter with mdm getpv and maps its numeric value onto a
 * LoidAuthStatus. registerCommand files it under G_GET_LOID_AUTH with ponMask 65536, unlike the
 * 196608 used by the EG_ commands alongside it. parse returns on the first line holding "Param
 * value=". It throws ParseException when the reply is empty or has no such line.
 */
package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus.AuthStatus;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class LoidAuthParamCommand implements OnuCommand
{
    @Override
    public <V> V parse(String resp) throws ParseException {
        if (!TextUtils.isEmpty(resp)){
            LoidAuthStatus loidAuthStatus = new LoidAuthStatus();
            loidAuthStatus.setAuthStatus(AuthStatus.FAIL_AUTH_INIT);
            String[] lines = resp.split("\r\n");
            for (String str: lines) {
                if (!TextUtils.isEmpty(str) && str.contains("Param value=")){
                    // The text after "=" goes through Integer.parseInt, so anything that is not a
                    // plain integer throws NumberFormatException, which is not a ParseException.
                    int ret = Integer.parseInt(ParseUtil.splitValueOrEmpty(str,"="));
                    AuthStatus status = null;
                    // Codes 0 to 5 map to fixed states; for example, 3 gives
                    // FAIL_AUTH_PASSWORD_ERROR and 4 gives FAIL_AUTH_LOID_CONFLICT. Any other
                    // value, negative or above 5, falls back to FAIL_AUTH_INIT, the same as 0.
                    if (ret == 0){
                        status =AuthStatus.FAIL_AUTH_INIT;
                    }
                    else if (ret == 1){
                        status = AuthStatus.SUCCESS;
                    }
                    else if (ret == 2){
                        status = AuthStatus.FAIL_AUTH_LOID_NOT_EXIST;
                    }
                    else if (ret == 3){
                        status = AuthStatus.FAIL_AUTH_PASSWORD_ERROR;
                    }
                    else if (ret == 4){
                        status = AuthStatus.FAIL_AUTH_LOID_CONFLICT;
                    }
                    else if (ret == 5){
                        status = AuthStatus.FAIL_AUTH_REGISTER_COMPLETE;
                    }
                    else {
                        status = AuthStatus.FAIL_AUTH_INIT;
                    }
                    loidAuthStatus.setAuthStatus(status);
                    // Returning here means any later "Param value=" lines in the reply are
                    // ignored.
                    return (V) loidAuthStatus;
                }
            }
        }
        throw new ParseException("命令没有返回",0);
    }

    @Override
    public String buildCommand(Object... param) {
        return "mdm getpv InternetGatewayDevice.X_ITU_T_ORG.G_984_4.EquipmentManagement.LOID.AuthenticationStates";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null){
            OnuDefaults command = new CommandRequest();
            command.id = CommandCode.G_GET_LOID_AUTH.ordinal();
            command.name = CommandCode.G_GET_LOID_AUTH.toString();
            command.ponMask = 65536;
            command.timeout = 17000;
            command.config = this;
            manager.addItem(command);
        }
    }
}
