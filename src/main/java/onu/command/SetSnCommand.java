/*
 * Writes the value passed as the first argument with "setmac 1 2177", the same number GetSnCommand
 * reads with "setmac 2". The reply is checked with ResponseParser.parseSuccessResponse.
 * registerCommand files the instance under G_SET_SN.
 */
package onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class SetSnCommand implements OnuCommand {

    private static final String TAG = "x0";

    @Override
    public <V> V parse(String result) throws ParseException {
        return ResponseParser.parseSuccessResponse(result);
    }

    @Override
    public String buildCommand(Object... args) {
        Object[] cfgs = ParseUtil.requireMinArgs(1, args);
        String gponSn = (String) cfgs[0];
        // A null or empty value is refused first, so containsSeparator never sees null.
        if (TextUtils.isEmpty(gponSn))
            throw new RuntimeException("没有找到设置的gpon sn参数值");
        // The value is appended unquoted, so one space would split it into two console words;
        // spaces and control characters are refused.
        if (containsSeparator(gponSn))
            throw new RuntimeException("参数包含非法字符");
        // The value is not trimmed, so " ABC" is refused above rather than sent.
        return String.format("setmac 1 2177 %s", gponSn);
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
        condef.id = OnuCommandType.G_SET_SN.ordinal();
        condef.name = OnuCommandType.G_SET_SN.toString();
        condef.ponMask = 65536;
        condef.timeout = 17000;
        condef.config = this;
        commandManager.addItem(condef);
    }
}
