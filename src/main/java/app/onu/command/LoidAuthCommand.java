/*
 * Runs "loid showauthstatus" and returns a LoidAuthStatus built from the value on the "LOID Auth"
 * lines.
 */
package app.onu.command;

import android.text.TextUtils;

import app.onu.command.CommandRequest;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.LoidAuthStatus;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

/**
 * 检测epon认证状态
 */
class LoidAuthCommand implements OnuCommand {

    @Override
    public <V> V parse(String response) throws ParseException {
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回",0);
        }
        LoidAuthStatus epAuthStatus = new LoidAuthStatus();
        // Starts as FAIL, so a reply with no "LOID Auth" line, or with an unknown value, counts as
        // failure.
        epAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL);
        String [] strings = response.split("\r\n");
        for (String line : strings) {
            if (TextUtils.isEmpty(line)) continue;
            // Every "LOID Auth" line overwrites the result, so the last FAIL or SUCCESS wins.
            if (line.contains("LOID Auth")) {
                String value = ParseUtil.splitValueOrEmpty(line,":");
                // The comparison is exact and case-sensitive: a value of "success" or " SUCCESS"
                // leaves the earlier state in place.
                if("FAIL".equals(value)){
                    epAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.FAIL);
                }else if("SUCCESS".equals(value)){
                    // Only the success case is logged.
                    SenterLog.debug("SystemOper", "parse: success");
                    epAuthStatus.setAuthStatus(LoidAuthStatus.AuthStatus.SUCCESS);
                }
            }
        }
        return (V) epAuthStatus;
    }

    /**
     * 返回shell命令
     */
    @Override
    public String buildCommand(Object... vars) {
        return "loid showauthstatus";
    }


    /**
     * 注册命令
     */
    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            CommandRequest commandRequest = new ShellCommandRequest();
            commandRequest.id = CommandId.E_GET_LOID_AUTH.ordinal();
            commandRequest.name = CommandId.E_GET_LOID_AUTH.toString();
            commandRequest.ponMask = 131072;
            // The timeout is 17 * 1000, like the other slow queries.
            commandRequest.timeout = 17 * 1000;
            commandRequest.config = this;
            manager.addItem(commandRequest);
        }
    }
}
