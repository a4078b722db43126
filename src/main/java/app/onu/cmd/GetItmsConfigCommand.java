/*
 * Reads the CWMP settings with "tcapi show Cwmp" and maps the reply onto a Tr069Config: the ACS
 * URL, the ACS user and password, and the connection-request user and password. parse splits the
 * reply on CRLF, routes each non-empty line by the key it contains and stores the value after "="
 * through the matching setter. Lines with no known key are ignored, and a key missing from the
 * reply leaves its setter uncalled. registerCommand adds the command to the manager under
 * EG_GET_ITMSCONFIG.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;

import java.text.ParseException;

/**
 * GetItmsConfigCommand
 */
class GetItmsConfigCommand implements OnuCommand {
    @SuppressWarnings("unchecked")
    @Override
    public <V> V parse(String resp) throws ParseException {
        Tr069Config tr069Config = new Tr069Config();

        // A null or empty reply raises ParseException at offset 0 rather than returning an empty
        // config.
        if (TextUtils.isEmpty(resp))
            throw new ParseException("命令没有返回", 0);
        String[] split = resp.split("\r\n");
        for (String line : split) {
            if (!TextUtils.isEmpty(line)) {
                // Keys are matched by substring and tested in this order, so a line holding two
                // keys fills only the first branch that matches. If a key repeats, the last line
                // wins.
                if (line.contains("acsUrl=")) {
                    String s = ParseUtil.splitValueOrEmpty(line, "=");
                    tr069Config.setUrl(s);
                } else if (line.contains("acsUserName=")) {
                    String s = ParseUtil.splitValueOrEmpty(line, "=");
                    tr069Config.setAcsUser(s);
                } else if (line.contains("acsPassword=")) {
                    String s = ParseUtil.splitValueOrEmpty(line, "=");
                    tr069Config.setAcsPassword(s);
                } else if (line.contains("conReqUserName=")) {
                    String s = ParseUtil.splitValueOrEmpty(line, "=");
                    tr069Config.setRequestUser(s);
                } else if (line.contains("conReqPassword=")) {
                    String s = ParseUtil.splitValueOrEmpty(line, "=");
                    tr069Config.setRequestPassword(s);
                }
            }
        }
        return (V) tr069Config;
    }

    @Override
    public String buildCommand(Object... arg) {
        return "tcapi show Cwmp";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_GET_ITMSCONFIG.ordinal();
            onuDefaults.name = CommandId.EG_GET_ITMSCONFIG.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
