/*
 * Builds the console line that registers the ONU with a LOID and an optional password, and checks
 * the reply with ResponseParser.parseSuccessResponse. buildCommand refuses values that hold
 * whitespace or control characters, then wraps each one with shellQuote before formatting the
 * line. registerCommand files this instance under EG_SET_ACS_REGISTE, so the manager can later
 * call the other two methods through the config field.
 */
package onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class AcsRegisterCommand implements OnuCommand {
    @Override
    public <V> V parse(String cmd) throws ParseException {
        return ResponseParser.parseSuccessResponse(cmd);
    }

    @Override
    public String buildCommand(Object... args) {
        Object[] objs = ParseUtil.requireMinArgs(1, args);
        // The first argument must be a LoidAuthInfo; any other type fails here with
        // ClassCastException.
        LoidAuthInfo loid = (LoidAuthInfo) objs[0];
        String l = loid.getLoid();
        String p = loid.getPassword();
        // The values are joined into one console line, each quoted for the shell. A control character
        // would still end the line early, so it is refused, as is whitespace.
        if (containsSeparator(l) || containsSeparator(p))
            throw new RuntimeException("参数包含非法字符");
        // When the password is null or empty, the second value is dropped and only the quoted LOID
        // is sent.
        if (!TextUtils.isEmpty(p))
            return String.format("sendcmd 71 othertest tr069test regist %s %s", shellQuote(l), shellQuote(p));
        else
            return String.format("sendcmd 71 othertest tr069test regist %s", shellQuote(l));
    }

    private static boolean containsSeparator(String value) {
        if (value == null)
            return false;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (Character.isWhitespace(c) || Character.isISOControl(c))
                return true;
        }
        return false;
    }

    private static String shellQuote(String value) {
        // Each embedded single quote becomes '\'' (close the quote, add an escaped quote, reopen),
        // so ab'c becomes 'ab'\''c'.
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager commandManager) {
        OnuDefaults getInfo = new ConsoleCommandRequest();
        getInfo.id = OnuCommandType.EG_SET_ACS_REGISTE.ordinal();
        getInfo.name = OnuCommandType.EG_SET_ACS_REGISTE.toString();
        getInfo.ponMask = 196608;
        getInfo.timeout = 17000;
        getInfo.config = this;
        commandManager.addItem(getInfo);
    }
}
