package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

/**
 * 用于获取可用的TCONT ID
 */
final class TcontCommand implements OnuCommand {
    @Override
    public <V> V parse(String orginResult) throws ParseException {
        SenterLog.debug("CmdEGGetTCONTS", orginResult);
        // The raw output is logged before this check, so an empty reply is still logged.
        if (TextUtils.isEmpty(orginResult)) {
            throw new ParseException("命令没有返回", 0);
        }

        // Output is split on CRLF, and only lines containing "TCONT ID:" count.
        String[] resultArray = orginResult.split("\r\n");
        String tcontID = "";
        for (String arrayItem : resultArray) {
            if (!TextUtils.isEmpty(arrayItem) && arrayItem.contains("TCONT ID:")) {
                // The slice runs from the label to the first comma, so every matching line needs a
                // comma after the label; otherwise substring throws
                // StringIndexOutOfBoundsException.
                String tcontItem = arrayItem.substring(
                        arrayItem.indexOf("TCONT ID:"),
                        arrayItem.indexOf(",")
                );

                // 拼接所有TCONT ID，以", "分隔
                if (tcontID.length() == 0) {
                    // For example, lines "TCONT ID: 1, ..." and "TCONT ID: 3, ..." give "1, 3".
                    tcontID = ParseUtil.extractFirstNumber(tcontItem);
                } else {
                    tcontID += ", " + ParseUtil.extractFirstNumber(tcontItem);
                }
            }
        }
        // Returns "" when output exists but no line carries a TCONT ID.
        return (V) tcontID;
    }

    @Override
    public String buildCommand(Object... params) {
        return "ponmgr gpon get tcont";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults onuDefaults = new ResultMessages();
            onuDefaults.id = CommandId.EG_GET_TCONTS.ordinal();
            onuDefaults.name = CommandId.EG_GET_TCONTS.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            manager.addItem(onuDefaults);
        }
    }
}
