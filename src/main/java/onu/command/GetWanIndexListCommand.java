/*
 * Lists the WAN connection instance IDs: buildCommand returns the fixed lsttestwan console
 * command, and parse gathers the text after "WAN InstID:" on each line into a List<String>, in
 * reply order.
 */
package onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuDefaults;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取所有wan连接实例
 */

class GetWanIndexListCommand implements OnuCommand {

    private final static String FLAG = "WAN InstID:";

    private final static String LOG_TAG = "p";

    @Override
    public <V> V parse(String result) throws ParseException {
        List<String> info = new ArrayList<>();
        if (TextUtils.isEmpty(result)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] allData = result.split("\r\n");
        List<String> orderInfoList = new ArrayList<>();
        // A reply made only of line breaks, such as "\r\n", splits to an empty array and takes the
        // error branch.
        if (allData.length > 0) {
            for (String str : allData) {
                // The ID is taken untrimmed, so "WAN InstID: 2" yields " 2"; lines without FLAG
                // split to one element and are skipped.
                String[] parts = str.split(FLAG);
                if (parts.length > 1) {
                    orderInfoList.add(parts[1]);
                }
            }
            for (String index : orderInfoList) {
                try {
                    info.add(index);
                } catch (Exception e) {
                    SenterLog.debug(LOG_TAG, e.toString());
                }
            }
            // Returns an empty list, not an error, when the reply has text but no FLAG line.
            return (V) info;
        } else {
            throw new ParseException("命令没有返回", 0);
        }
    }

    @Override
    public String buildCommand(Object... params) {
        return "sendcmd 71 wancdbg lsttestwan";
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        OnuDefaults entity = new ConsoleCommandRequest();
        entity.id = OnuCommandType.EG_GET_WAN_INDEX.ordinal();
        entity.name = OnuCommandType.EG_GET_WAN_INDEX.toString();
        entity.ponMask = 196608;
        entity.config = this;
        moduleManager.addItem(entity);
    }
}
