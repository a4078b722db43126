/*
 * Collects PON interface packet counters: buildCommand returns a fixed getponmacstat console
 * command, parse reads the "name=value" lines of the reply into a WanStatistics, and
 * registerCommand files this object under E_GET_PON_MAC_STAT.
 */
package onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuDefaults;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

/**
 * 获取PON接口统计信息
 */

class GetPonMacStatsCommand implements OnuCommand {

    private static final String LOG_TAG = "q0";

    @Override
    public <V> V parse(String result) throws ParseException {
        // Counters missing from the reply keep whatever value WanStatistics starts with.
        WanStatistics wanStatistics = new WanStatistics();
        if (TextUtils.isEmpty(result)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] stringResult = result.split("\r\n");
        SenterLog.info(LOG_TAG, "总行数：" + stringResult.length);
        for (String stringResult_colum : stringResult) {
            // Lines without '=' give one element and are skipped. The value is the raw text
            // between the first and second '=', untrimmed and not converted to a number, so
            // "PacketsSent=1024" stores "1024".
            String[] colum_Index = stringResult_colum.split("=");
            if (colum_Index.length > 1) {
                // Names are matched with contains in this order, and only PacketsSent,
                // PacketsReceived and DropPackets are copied into the result; any other name
                // leaves it unchanged.
                if (colum_Index[0].contains("PacketsSent")) {
                    wanStatistics.packetsSent = colum_Index[1];
                } else if (colum_Index[0].contains("PacketsReceived")) {
                    wanStatistics.packetsReceived = colum_Index[1];
                } else if (colum_Index[0].contains("DropPackets")) {
                    wanStatistics.packetsDropped = colum_Index[1];
                } else if (colum_Index[0].contains("BytesSent")) {
                } else if (colum_Index[0].contains("BytesReceived")) {
                } else if (colum_Index[0].contains("FECErrors")) {
                } else if (colum_Index[0].contains("FCSErrors")) {
                } else if (colum_Index[0].contains("HECError")) {
                }
            }
        }
        return (V) wanStatistics;
    }

    @Override
    public String buildCommand(Object... params) {
        return "sendcmd 71 pondbg  getponmacstat";
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        OnuDefaults entity = new ConsoleCommandRequest();
        entity.id = OnuCommandType.E_GET_PON_MAC_STAT.ordinal();
        entity.name = OnuCommandType.E_GET_PON_MAC_STAT.toString();
        entity.ponMask = 131072;
        entity.config = this;
        moduleManager.addItem(entity);
    }
}
