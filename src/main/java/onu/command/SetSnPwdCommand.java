/*
 * Writes the first argument with "setmac 1 2178", the number GetSnPwdCommand reads with "setmac
 * 2". The value is trimmed, then checked, and sent only when it is longer than one character. The
 * reply goes through ResponseParser.parseSuccessResponse.
 */
package onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class SetSnPwdCommand implements OnuCommand {
    @Override
    public <V> V parse(String result) throws ParseException {
        return ResponseParser.parseSuccessResponse(result);
    }

    @Override
    public String buildCommand(Object... args) {
        Object[] cfgs = ParseUtil.requireMinArgs(1, args);
        String snPwd = (String) cfgs[0];
        if (TextUtils.isEmpty(snPwd))
            throw new RuntimeException("参数为空sn pwd");
        // Surrounding whitespace is removed rather than refused. "  " passes the empty check,
        // trims to "" and then sends the bare command.
        snPwd = snPwd.trim();
        if (containsSeparator(snPwd))
            throw new RuntimeException("参数包含非法字符");
        // A value of length 0 or 1 after trimming is dropped, so "a" yields "setmac 1 2178" with
        // nothing after it.
        if (snPwd.length() > 1)
            return String.format("setmac 1 2178 %s", snPwd);
        else
            return "setmac 1 2178";

    }

    private static boolean containsSeparator(String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isWhitespace(c) || Character.isISOControl(c))
                return true;
        }
        return false;
    }

    @Override
    public void registerCommand(OnuModuleManager commandManager) {
        OnuDefaults condef = new ConsoleCommandRequest();
        condef.id = OnuCommandType.G_SET_SN_PWD.ordinal();
        condef.name = OnuCommandType.G_SET_SN_PWD.toString();
        condef.ponMask = 65536;
        condef.timeout = 17000;
        condef.config = this;
        commandManager.addItem(condef);
    }
}
