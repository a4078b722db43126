/*
 * Queries LOID authentication status with the fixed shell text "loid showauthstatus" and turns the
 * textual reply into a LoidAuthStatus. registerCommand files this object in a ShellCommandItem
 * keyed by the EG_GET_LOID_AUTH ordinal and name, with the same mask and timeout as the other EG_
 * commands here. buildCommand ignores its arguments, and parse does all the reply mapping.
 */
package app.onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;

import java.text.ParseException;

/**
 * @ClassName EgGetLoidAuthStatusCommand
 * @Description 查询LOID认证状态
 */
class EgGetLoidAuthStatusCommand implements OnuCommand {

    @Override
    public <V> V parse(String message) throws ParseException {
        LoidAuthStatus loidAuthStatus;

        // An empty or null reply throws ParseException at offset 0 instead of returning a status.
        if (TextUtils.isEmpty(message)) {
            throw new ParseException("\u547d\u4ee4\u6ca1\u6709\u8fd4\u56de", 0);
        } else {
            loidAuthStatus = new LoidAuthStatus();
            // FAIL is what comes back when no reply line contains "LOID Auth".
            loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL);

            // The loop never breaks, so when several lines contain "LOID Auth" the last one
            // decides the status.
            for (String str : message.split("\r\n")) {
                if (!TextUtils.isEmpty(str) && str.contains("LOID Auth")) {
                    String authStatus = ParseUtil.splitValueOrEmpty(str, ":");
                    if (!TextUtils.isEmpty(authStatus)) {
                        // The checks run in this order, so a value holding both PASSWORD_ERROR and
                        // SUCCESS maps to FAIL_AUTH_PASSWORD_ERROR. A value matching none of them,
                        // such as "INIT", keeps FAIL_AUTH_INIT.
                        LoidAuthStatus.AuthStatus auth = LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT;
                        if (authStatus.contains("ERROR_UNKNOWN")) {
                            auth = LoidAuthStatus.AuthStatus.FAIL;
                        } else if (authStatus.contains("PASSWORD_ERROR")) {
                            auth = LoidAuthStatus.AuthStatus.FAIL_AUTH_PASSWORD_ERROR;
                        } else if (authStatus.contains("LOID_REUSED")) {
                            auth = LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_CONFLICT;
                        } else if (authStatus.contains("LOID_NONE")) {
                            auth = LoidAuthStatus.AuthStatus.FAIL_AUTH_LOID_NOT_EXIST;
                        } else if (authStatus.contains("SUCCESS")) {
                            auth = LoidAuthStatus.AuthStatus.SUCCESS;
                        }
                        loidAuthStatus.setAuthStatus(auth);
                    } else {
                        // A "LOID Auth" line for which splitValueOrEmpty returns nothing after ":"
                        // also counts as FAIL_AUTH_INIT.
                        loidAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL_AUTH_INIT);
                    }
                }
            }
        }
        return (V) loidAuthStatus;
    }

    @Override
    public String buildCommand(Object... objs) {
        return "loid showauthstatus";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults item = new ShellCommandItem();
            item.id = CommandId.EG_GET_LOID_AUTH.ordinal();
            item.name = CommandId.EG_GET_LOID_AUTH.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.command = this;
            onuModuleManager.addItem(item);
        }
    }
}
