/*
 * Runs "ponmgr gpon get tcont" and collects the number after each "TCONT ID:" marker into one
 * comma-separated string. The raw reply is logged at debug level before parsing. Registration uses
 * CommandId.EG_GET_TCONTS.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

final class GetTcontsCmd implements OnuCommand {

    private static final String TCONT_ID = "TCONT ID:";
    private static final String CMD_GET_TCONT = "ponmgr gpon get tcont";

    @Override
    public <V> V parse(String cmdReadLine) throws ParseException {
        SenterLog.debug("CmdEGGetTCONTS", cmdReadLine);
        if (TextUtils.isEmpty(cmdReadLine)) {
            throw new ParseException("命令没有返回", 0);
        } else {
            String[] info = cmdReadLine.split("\r\n");
            // The result starts empty, so a reply with no marker lines returns "" rather than
            // throwing.
            String tconts = "";
            String[] lines = info;
            int lineCount = info.length;
            for (int index = 0; index < lineCount; ++index) {
                String str = lines[index];
                if (!TextUtils.isEmpty(str) && str.contains(TCONT_ID)) {
                    // Cuts from the marker up to the first comma in the line. Each matching line
                    // needs a comma after the marker, or substring throws
                    // StringIndexOutOfBoundsException.
                    String temp = str.substring(str.indexOf(TCONT_ID), str.indexOf(","));
                    // The first number is stored alone and later ones are appended after ", ", so
                    // the numbers 1 and 2 give "1, 2".
                    tconts = tconts.length() == 0 ? ParseUtil.extractFirstNumber(temp) : tconts + ", " +
                            ParseUtil.extractFirstNumber(temp);
                }
            }
            return (V) tconts;
        }
    }

    @Override
    public String buildCommand(Object... param) {
        return CMD_GET_TCONT;
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager != null) {
            OnuDefaults onuDefaults = new DefaultResultCommand();
            onuDefaults.id = CommandId.EG_GET_TCONTS.ordinal();
            onuDefaults.name = CommandId.EG_GET_TCONTS.toString();
            onuDefaults.ponMask = 196608;
            onuDefaults.timeout = 17000;
            onuDefaults.config = this;
            onuModuleManager.addItem(onuDefaults);
        }
    }
}
