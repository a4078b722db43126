package app.onu.command2;

import android.text.TextUtils;

import com.ralvivan.support.openapi.onu.bean.LoidAuthInfo;
import com.ralvivan.support.util.SenterLog;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import java.text.ParseException;

/**
 * Reads the LOID and its password with "loid show"; the reply is split on CRLF and scanned line by
 * line.
 */
class GetLoidInfoCommand implements OnuCommand {
    private final static String TAG = "a0";

    @Override
    public <V> V parse(String result) throws ParseException {

        if (TextUtils.isEmpty(result)) {
            throw new ParseException("命令没有返回", 0);
        }
        // the raw output contains the LOID password, so it is not logged
        SenterLog.info(TAG, "loid show result received");

        String loid = null;
        String password = null;
        String[] log = result.split("\r\n");
        if (log.length > 0) {
            for (String s : log) {

                // A line holding both markers counts as LOID. A later matching line overwrites an
                // earlier one, and a missing line leaves that field null.
                if (s.contains("LOID:")) {

                    loid = ParseUtil.splitValueOrEmpty(s, ":");

                } else if (s.contains("Password:")) {

                    password = ParseUtil.splitValueOrEmpty(s, ":");

                }

            }

        }
        return (V) new LoidAuthInfo(loid, password);
    }

    @Override
    public String buildCommand(Object... args) {
        return "loid show";
    }

    @Override
    public void registerCommand(OnuModuleManager onuCommandManager) {
        if (onuCommandManager != null) {
            OnuDefaults item = new CommandRequest();
            item.id = CommandCode.EG_GET_LOID_INFO.ordinal();
            item.name = CommandCode.EG_GET_LOID_INFO.toString();
            // 196608 is 0x30000, the sum of 65536 and 131072, which other commands use singly. No
            // timeout is set, so it keeps its value as constructed.
            item.ponMask = 196608;
            item.config = this;
            onuCommandManager.addItem(item);
        }
    }
}
