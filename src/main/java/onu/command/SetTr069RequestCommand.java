package onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;

import java.text.ParseException;

class SetTr069RequestCommand implements OnuCommand {
    public static final String TAG = "e0";

    @Override
    public <V> V parse(String value) throws ParseException {

        return (V) ResponseParser.parseSuccessResponse(value);
    }


    @Override
    public String buildCommand(Object... args) {
        // Reads args[0] without requireMinArgs. Calling with no arguments throws
        // ArrayIndexOutOfBoundsException, and a null config throws NullPointerException.
        Tr069Config config = (Tr069Config) args[0];
        String user = config.getRequestUser();
        String pwd = config.getRequestPassword();
        // Both request credentials must be non-empty. Each is then quoted as a separate shell
        // argument.
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd))
            throw new RuntimeException("参数信息不全");

        return String.format("sendcmd 71 othertest tr069test setitmsconnrequest %s %s", shellQuote(user), shellQuote(pwd));
    }

    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        OnuDefaults defaults = new ConsoleCommandRequest();
        defaults.id = OnuCommandType.EG_SET_TR069REQUEST_INFO.ordinal();
        defaults.name = OnuCommandType.EG_SET_TR069REQUEST_INFO.toString();
        defaults.ponMask = 196608;
        defaults.timeout = 17000;
        defaults.config = this;
        manager.addItem(defaults);
    }
}
