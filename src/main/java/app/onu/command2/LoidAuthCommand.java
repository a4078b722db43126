/*
 * Runs loid showauthstatus and maps the "LOID Auth" lines to a LoidAuthStatus, starting from FAIL.
 * Each matching line whose value is exactly FAIL or SUCCESS overwrites the status, so the last
 * such line wins; other values leave it unchanged. Empty output raises ParseException, but output
 * without any LOID Auth line yields FAIL.
 */
package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

import onu.cmd.util.ParseUtil;

class LoidAuthCommand implements OnuCommand {

    @Override
    public <V> V parse(String app) throws ParseException {
        if (TextUtils.isEmpty(app)) {
            throw new ParseException("命令没有返回", 0);
        }
        LoidAuthStatus status = new com.ralvivan.support.openapi.onu.bean.LoidAuthStatus();
        status.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL);

        String contentList[] = app.split("\r\n");
        for (String temp : contentList) {
            if (TextUtils.isEmpty(temp) || !temp.contains("LOID Auth")) {
                continue;
            }
            String s = ParseUtil.splitValueOrEmpty(temp, ":");
            // The comparison is exact and case-sensitive, so "success" or a value with extra text
            // keeps the previous status.
            if ("FAIL".equals(s)) {
                status.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL);
            } else if ("SUCCESS".equals(s)) {
                // Only the success case is logged.
                SenterLog.debug("SystemOper", "parse: success");
                status.setAuthStatus(LoidAuthStatus.AuthStatus.SUCCESS);
            }
        }

        return (V) status;
    }

    @Override
    public String buildCommand(Object... args) {
        return "loid showauthstatus";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new CommandRequest();
            item.id = CommandCode.E_GET_LOID_AUTH.ordinal();
            item.name = CommandCode.E_GET_LOID_AUTH.toString();
            item.ponMask = 131072;
            // Uses mask 131072 alone with a 17000 timeout.
            item.timeout = 17000;
            item.config = this;
            manager.addItem(item);
        }
    }
}
