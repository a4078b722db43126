/*
 * Writes the first argument with "setmac 1 2176", the number GetSnPrefixCommand reads with "setmac
 * 2". The reply is checked by ResponseParser.parseSuccessResponse. registerCommand files the
 * instance under G_SET_SN_PREFIX with timeout 17000.
 */
package onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class SetSnPrefixCommand implements OnuCommand {

    @Override
    public <V> V parse(String result) throws ParseException {
        return ResponseParser.parseSuccessResponse(result);
    }

    @Override
    public String buildCommand(Object... args) {
        Object[] cfgs = ParseUtil.requireMinArgs(1, args);
        String snPrefix = (String) cfgs[0];
        // The empty check runs first, so null never reaches containsSeparator.
        if (TextUtils.isEmpty(snPrefix))
            throw new RuntimeException("参数为空sn prefix");
        // The prefix goes into the line unquoted, so whitespace or control characters anywhere in
        // it cause a refusal.
        if (containsSeparator(snPrefix))
            throw new RuntimeException("参数包含非法字符");
        return String.format("setmac 1 2176 %s", snPrefix);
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
        condef.id = OnuCommandType.G_SET_SN_PREFIX.ordinal();
        condef.name = OnuCommandType.G_SET_SN_PREFIX.toString();
        condef.ponMask = 65536;
        condef.timeout = 17000;
        condef.config = this;
        commandManager.addItem(condef);
    }
}
