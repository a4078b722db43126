/*
 * Runs "loid showauthstatus" and turns the text after the colon on each "LOID Auth" line into a
 * LoidAuthStatus. Unlike the parameter query, parse scans every line and keeps the status from the
 * last match. A non-empty reply with no such line yields FAIL; only an empty reply throws
 * ParseException. registerCommand files it under EG_GET_LOID_AUTH.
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

class LoidAuthStatusCommand implements OnuCommand
{
    @Override
    public <V> V parse(String resp) throws ParseException {
        if (!TextUtils.isEmpty(resp)){
            LoidAuthStatus loidAuthStatus = new LoidAuthStatus();
            // FAIL is what the caller receives when no line contains "LOID Auth".
            loidAuthStatus.setAuthStatus(AuthStatus.FAIL);
            String[] lines = resp.split("\r\n");
            for (String str: lines) {
                if (!TextUtils.isEmpty(str) && str.contains("LOID Auth")){
                    String info = ParseUtil.splitValueOrEmpty(str,":");
                    AuthStatus status = null;
                    if (!TextUtils.isEmpty(info)) {
                        // The checks are substring tests taken in this order, so a value matching
                        // more than one is settled by the earliest test. For example, "LOID Auth:
                        // LOID_NONE" gives FAIL_AUTH_LOID_NOT_EXIST. Unrecognised text gives
                        // FAIL_AUTH_INIT.
                        if (info.contains("ERROR_UNKNOWN")) {
                            status = AuthStatus.FAIL;
                        } else if (info.contains("PASSWORD_ERROR")) {
                            status = AuthStatus.FAIL_AUTH_PASSWORD_ERROR;
                        } else if (info.contains("LOID_REUSED")) {
                            status = AuthStatus.FAIL_AUTH_LOID_CONFLICT;
                        } else if (info.contains("LOID_NONE")) {
                            status = AuthStatus.FAIL_AUTH_LOID_NOT_EXIST;
                        } else if (info.contains("SUCCESS")) {
                            status = AuthStatus.SUCCESS;
                        } else {
                            status = AuthStatus.FAIL_AUTH_INIT;
                        }
                    }
                    else {
                        // An empty value after the colon, such as a bare "LOID Auth:", maps to
                        // FAIL_AUTH_INIT, the same as unrecognised text.
                        status = AuthStatus.FAIL_AUTH_INIT;
                    }
                    // There is no return inside the loop, so a later "LOID Auth" line overwrites
                    // the status from an earlier one.
                    loidAuthStatus.setAuthStatus(status);
                }
            }
           return (V) loidAuthStatus;
        }
        throw new ParseException("命令没有返回",0);
    }

    @Override
    public String buildCommand(Object... param) {
        return "loid showauthstatus";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null){
            OnuDefaults command = new CommandRequest();
            command.id = CommandCode.EG_GET_LOID_AUTH.ordinal();
            command.name = CommandCode.EG_GET_LOID_AUTH.toString();
            command.ponMask = 196608;
            command.timeout = 17000;
            command.config = this;
            manager.addItem(command);
        }
    }
}
