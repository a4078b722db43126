/*
 * Reads the ACS connection settings (URL, user name and password) from the showitmsconn console
 * output into a Tr069Config. Each line is logged under TAG unless it contains Password. It is then
 * split at colons and matched on its part before the first colon. A reply that splits into no
 * lines returns an empty Tr069Config rather than throwing, unlike GetLanModeCommand.
 */
package onu.command;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.util.SenterLog;

import app.onu.acs.config.OnuDefaults;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class GetTr069AcsInfoCommand implements OnuCommand {
    private static final String TAG = "l";

    @Override
    public <V> V parse(String response) throws ParseException {
        Tr069Config tr069Config = new Tr069Config();
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] results = response.split("\r\n");
        // A reply of only line breaks skips the loop and returns the unfilled config.
        if (results.length > 0) {
            String result;
            for (int i = 0, count = results.length; i < count; i++) {
                result = results[i];
                // keep passwords out of the log
                if (!result.contains("Password")) {
                    SenterLog.info(TAG, "TR069 ACS:" + result);
                }
                String[] item = result.split(":");
                // The URL is taken as everything after the first colon, not item[1]. A URL carries
                // colons after its scheme and before a port, so item[1] would hold only the
                // scheme.
                if (item[0].contains("tURL")) {
                    if (item.length > 1) {
                        int index = result.indexOf(":");
                        if (0 < index) {
                            tr069Config.setUrl(result.substring(index + 1).trim());
                        }
                    }
                } else if (item[0].contains("tUserName")) {
                    if (item.length > 1) {
                        // The user name and password take item[1], the trimmed text between the
                        // first and second colon.
                        tr069Config.setAcsUser(item[1].trim());
                    }
                } else if (item[0].contains("tUserPassword")) {
                    if (item.length > 1) {
                        tr069Config.setAcsPassword(item[1].trim());
                    }
                }
            }
        }
        // Keys absent from the reply leave their Tr069Config fields as construction set them.
        return (V) tr069Config;
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 othertest tr069test showitmsconn";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        OnuDefaults onuDefaults = new ConsoleCommandRequest();
        onuDefaults.id = OnuCommandType.EG_GET_TR069ACS_INFO.ordinal();
        onuDefaults.name = OnuCommandType.EG_GET_TR069ACS_INFO.toString();
        onuDefaults.ponMask = 0x30000;
        onuDefaults.config = this;
        onuModuleManager.addItem(onuDefaults);
    }
}
