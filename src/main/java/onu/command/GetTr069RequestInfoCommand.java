/*
 * Reads the connection-request user name and password from showitmsconnrequest output into a
 * Tr069Config. It uses the same log, split and match steps as GetTr069AcsInfoCommand but handles
 * only these two keys. The returned config leaves the URL and ACS credentials as a new Tr069Config
 * has them. A caller needing both sets runs both commands and combines the results.
 */
package onu.command;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.util.SenterLog;

import app.onu.acs.config.OnuDefaults;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;

import java.text.ParseException;

class GetTr069RequestInfoCommand implements OnuCommand {
    private static final String TAG = "n";

    @Override
    public <V> V parse(String response) throws ParseException {
        Tr069Config tr069Config = new Tr069Config();
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] results = response.split("\r\n");
        // A reply that splits into no lines returns the unfilled config rather than throwing.
        if (results.length > 0) {
            String result;
            for(int i = 0, count = results.length; i < count; i++) {
                result = results[i];
                // keep passwords out of the log
                if (!result.contains("Password")) {
                    SenterLog.info(TAG, "TR069 ACS:" + result);
                }
                String[] item = result.split(":");
                // The user name check runs first. A key containing neither name is ignored.
                if (item[0].contains("tConnectionRequestUsername")) {
                    if (item.length > 1) {
                        // The value is item[1] trimmed, so any text after a second colon is
                        // dropped.
                        tr069Config.setRequestUser(item[1].trim());
                    }
                } else if (item[0].contains("tConnectionRequestPassword")) {
                    if (item.length > 1) {
                        tr069Config.setRequestPassword(item[1].trim());
                    }
                }
            }
        }

        return (V) tr069Config;
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 othertest tr069test showitmsconnrequest";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        OnuDefaults onuDefaults = new ConsoleCommandRequest();
        onuDefaults.id = OnuCommandType.EG_GET_TR069REQUEST_INFO.ordinal();
        onuDefaults.name = OnuCommandType.EG_GET_TR069REQUEST_INFO.toString();
        onuDefaults.ponMask = 0x30000;
        onuDefaults.config = this;
        onuModuleManager.addItem(onuDefaults);
    }
}
