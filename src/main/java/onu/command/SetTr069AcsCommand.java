package onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

class SetTr069AcsCommand implements OnuCommand {
    public static final String TAG = "d0";

    @Override
    public <V> V parse(String value) throws ParseException {

        return (V) ResponseParser.parseSuccessResponse(value);
    }


    @Override
    public String buildCommand(Object... args) {
        // Needs at least one argument. A null config throws NullPointerException on the first
        // getter.
        Tr069Config config = (Tr069Config) ParseUtil.requireMinArgs(1, args)[0];
        String acsUrl = config.getUrl();
        String user = config.getAcsUser();
        String pwd = config.getAcsPassword();
        // URL, user and password must all be non-empty. Each is quoted separately so spaces or
        // shell characters stay inside a single argument.
        if (TextUtils.isEmpty(acsUrl) || TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd))
            throw new RuntimeException("参数信息不全");
        return String.format("sendcmd 71 othertest tr069test setitmsconn %s %s %s",
                shellQuote(acsUrl), shellQuote(user), shellQuote(pwd));
    }

    private static String shellQuote(String value) {
        return "'" + String.valueOf(value).replace("'", "'\\''") + "'";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        OnuDefaults defaults = new ConsoleCommandRequest();
        defaults.id = OnuCommandType.EG_SET_TR069ACS_INFO.ordinal();
        defaults.name = OnuCommandType.EG_SET_TR069ACS_INFO.toString();
        defaults.ponMask = 196608;
        defaults.timeout = 17000;
        defaults.config = this;
        manager.addItem(defaults);
    }
}
