/*
 * Collects GEM port numbers from the output of "ponmgr gpon get gemport" into one comma-separated
 * string. buildCommand takes no arguments. parse logs the raw reply, rejects an empty one, then
 * scans each CRLF-separated line for the "GEM Port:" label. registerCommand adds a
 * DefaultResultCommand item that points back to this object.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

final class GemPortCmd implements OnuCommand {

    @Override
    public <V> V parse(String response) throws ParseException {
        SenterLog.debug("CmdEGGetGEMPORT", response);
        String result = "";
        if (TextUtils.isEmpty(response)) {
            // A null or empty reply counts as a failed command rather than an empty result.
            throw new ParseException("命令没有返回", 0);
        }
        // Only CRLF ends a line here, and indexOf finds only the first label on a line, so text
        // split by bare LF yields at most one port.
        String[] lines = response.split("\r\n");
        for (String line : lines) {
            if (TextUtils.isEmpty(line)) {
                // 空跳
                continue;
            }
            // 取出各GEM Port号，用", "拼接
            if (line.contains("GEM Port:")) {
                // The number is taken between the label and the first comma after it, or the end
                // of the line when no comma follows "GEM Port:".
                int gemStart = line.indexOf("GEM Port:");
                int gemEnd = line.indexOf(",", gemStart);
                String gemportTemp = line.substring(gemStart, gemEnd < 0 ? line.length() : gemEnd);
                // The first number starts the string and later ones follow ", ", so labels with 3
                // and 5 give "3, 5"; with no label at all the result stays "".
                if (result.length() == 0) {
                    result = ParseUtil.extractFirstNumber(gemportTemp);
                } else {
                    result = result + ", " + ParseUtil.extractFirstNumber(gemportTemp);
                }
            }
        }

        // Unchecked cast, so callers must expect a String.
        return (V) result;
    }

    @Override
    public String buildCommand(Object... params) {
        return "ponmgr gpon get gemport";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new DefaultResultCommand();
            item.id = CommandId.EG_GET_GEMPORT.ordinal();
            item.name = CommandId.EG_GET_GEMPORT.toString();
            item.ponMask = 196608;
            item.timeout = 17000;
            item.config = this;
            manager.addItem(item);
        }
    }
}
