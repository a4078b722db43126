/*
 * Reads the LOID username and password with "loid show" and packs them into a LoidAuthInfo,
 * registered as EG_GET_LOID_INFO. parse splits the reply on CRLF and takes the value after ":" on
 * lines holding "LOID:" or "Password:". A field stays null if no line names it, and a later
 * matching line overwrites an earlier one. An empty reply throws ParseException.
 */
package app.onu.command;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.util.SenterLog;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * [ONU控制指令]--获取ONU的LOID的username/password
 */
class LoidInfoCommand implements OnuCommand {
    private final static String TAG = "a0";

    @Override
    public <V> V parse(String response) throws ParseException {
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        } else {
            // Only the reply length is logged, so the credentials in the reply text do not reach
            // the log.
            SenterLog.info(TAG, "loid reply length: " + response.length());

            String[] lines = response.split("\r\n");
            String username  = null;
            String password = null;

            if(lines.length > 0){
                for (String line: lines) {
                    // "LOID:" is tested first, so a line containing both labels is read as the
                    // username.
                    if(line.contains("LOID:")){
                        username = ParseUtil.splitValueOrEmpty(line, ":");
                    }else if(line.contains("Password:")){
                        password = ParseUtil.splitValueOrEmpty(line, ":");
                    }
                }
            }
            return (V) new LoidAuthInfo(username, password);
        }
    }

    @Override
    public String buildCommand(Object... args) {
        return "loid show";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults defaults = new CommandRequest();
            defaults.id = CommandId.EG_GET_LOID_INFO.ordinal();
            defaults.name = CommandId.EG_GET_LOID_INFO.toString();
            defaults.ponMask = 196608;
            defaults.config = this;
            manager.addItem(defaults);
        }
    }
}
