/*
 * Runs "eponctl llid 0" inside a "sh" … "exit" sequence and returns the value found on the first
 * line that contains "llid:".
 */
package app.onu.command;

import android.text.TextUtils;

import app.onu.command.CommandRequest;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import lombok.SneakyThrows;

import java.text.ParseException;

/**
 * 获取LLID地址
 */
class LlidCommand implements OnuCommand {

    @Override
    @SneakyThrows
    public <V> V parse(String response) {
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回",0);
        }
        // The reply is split on "\r\n", so lines ending in a bare "\n" stay joined and are
        // searched as one line.
        String [] strings = response.split("\r\n");
        for (String line : strings) {
            if (TextUtils.isEmpty(line)) continue;
            if (line.contains("llid:")) {
                // The line is split on single spaces, so leading or doubled spaces shift the
                // tokens. For example, "index llid:12" gives s[1] = "llid:12", and the value is
                // taken from the text after ':'.
                String[] s = line.split(" ");
                if (s.length >= 2) {
                    String value = s[1];
                    value = ParseUtil.splitValueOrEmpty(value,":");
                    return (V) value;
                }
            }
        }

        // Thrown when no "llid:" line has at least two space-separated tokens.
        throw new ParseException("命令没有返回",0);
    }

    /**
     * 返回shell命令
     */
    @Override
    public String buildCommand(Object... vars) {
        // Three lines joined by "\r\n" go out as one request, so the reply can contain output from
        // all of them; parse looks only for the llid line.
        return "sh\r\neponctl llid 0\r\nexit";
    }


    /**
     * 注册命令
     */
    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            CommandRequest commandRequest = new ShellCommandRequest();
            commandRequest.id = CommandId.E_GET_PON_INFO_LLID.ordinal();
            commandRequest.name = CommandId.E_GET_PON_INFO_LLID.toString();
            // This ponMask value is used only by the EPON-only commands here, LLID and LOID auth.
            commandRequest.ponMask = 131072;
            commandRequest.config = this;
            manager.addItem(commandRequest);
        }
    }
}
