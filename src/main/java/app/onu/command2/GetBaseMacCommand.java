/*
 * Runs addr show on the device and returns the first line that looks like a MAC address, converted
 * by OnuCommandUtil.encodeMac; each line is logged under tag m as it is scanned.
 */
package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.util.SenterLog;
import java.text.ParseException;

class GetBaseMacCommand implements OnuCommand {
    private static final String TAG = "m";

    @Override
    public <V> V parse(String raw) throws ParseException {
        if (!TextUtils.isEmpty(raw)) {
            for (String str : raw.split("\r\n")) {
                SenterLog.info(TAG, "wan mac:" + str);
                // A line counts as a MAC when splitting on colons gives exactly six pieces, e.g.
                // 00:11:22:33:44:55; split drops trailing empty pieces, so 00:11:22:33:44: yields
                // five and is skipped.
                if (!TextUtils.isEmpty(str) && str.split(":").length == 6) {
                    return (V) OnuCommandUtil.encodeMac(str);
                }
            }
        }
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String buildCommand(Object... params) {
        return "addr show";
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        if (null != moduleManager) {
            CommandRequest command = new CommandRequest();
            command.id = CommandCode.EG_GET_BASE_MAC.ordinal();
            command.name = CommandCode.EG_GET_BASE_MAC.toString();
            command.ponMask = 196608;
            command.config = this;
            moduleManager.addItem(command);
        }
    }
}
