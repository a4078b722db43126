/*
 * Reads the value behind "setmac 2 2176" from the text between the "get tag:" and "tag end"
 * markers, and decodes it with ResponseParser.decodeHexString. Each stage is logged under TAG,
 * including the marker positions. registerCommand files it under G_GET_SN_PREFIX with no timeout
 * set.
 */
package onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

class GetSnPrefixCommand implements OnuCommand {
    private static final String TAG = "v0";

    @Override
    public <V> V parse(String result) throws ParseException {
        String sn;
        if (!TextUtils.isEmpty(result)) {
            SenterLog.info(TAG, result);
            // Unlike GetSnCommand, each CRLF becomes a space. The trim below removes the spaces
            // left by breaks next to the markers, but a break inside the value leaves a space
            // there.
            result = result.replace("\r\n", " ");
            int pos1 = result.indexOf("get tag:");
            int pos2 = result.indexOf("tag end");
            if (pos1 > -1 && pos2 > -1) {
                SenterLog.info(TAG, result);
                // 8 skips the text "get tag:" itself, so the slice starts right after the colon.
                sn = result.substring(pos1 + 8, pos2);
                SenterLog.info(TAG, "pos1:" + pos1 + ",pos2:" + pos2);
                SenterLog.info(TAG, sn);
                sn = sn.trim();
                SenterLog.info(TAG, "before decode:" + sn);
                sn = ResponseParser.decodeHexString(sn);
                SenterLog.info(TAG, "SN Prefix:" + sn);
                return (V) sn;
            }
        }
        // Reached when the reply is empty or when either marker is absent.
        throw new ParseException("命令没有返回", 0);
    }

    @Override
    public String buildCommand(Object... args) {
        return "setmac 2 2176";
    }

    @Override
    public void registerCommand(OnuModuleManager commandManager) {
        OnuDefaults condef = new ConsoleCommandRequest();
        condef.id = OnuCommandType.G_GET_SN_PREFIX.ordinal();
        condef.name = OnuCommandType.G_GET_SN_PREFIX.toString();
        condef.ponMask = 65536;
        condef.config = this;
        commandManager.addItem(condef);
    }
}
