/*
 * Requests GEM statistics and sums every packet-sent, packet-received and dropped counter in the
 * reply into one WanStatistics. Totals are kept as long and stored as strings. registerCommand
 * files the instance under G_GET_GEMSTAT_INFO with no timeout set.
 */
package onu.command;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;
import com.ralvivan.support.util.SenterLog;

import java.text.ParseException;

class WanStatsCommand implements OnuCommand {
    private static final String TAG = "t0";

    @Override
    public <V> V parse(String cmd) throws ParseException {
        WanStatistics wan = new WanStatistics();
        if (TextUtils.isEmpty(cmd))
            throw new ParseException("命令没有返回", 0);
        // Only CRLF separates lines; output with bare LF stays one line and splits on "=" as a
        // whole.
        String[] lines = cmd.split("\r\n");
        long totalSend = 0;
        long totalRecv = 0;
        long totalDrop = 0;
        SenterLog.info(TAG, "总行数：" + lines.length);
        for (String line : lines) {
            // Only the text before the first "=" and between the first and second are used; a line
            // with no "=" is skipped.
            String[] params = line.split("=");
            if (params.length <= 1)
                continue;
            params[1] = params[1].trim();
            // Keys are matched by contains, so every line whose key includes PacketsSent, for each
            // port listed, adds to the same total.
            if (params[0].contains("PacketsSent")) {
                // Long.parseLong throws NumberFormatException on a non-numeric value, and that
                // escapes parse; an empty value is skipped instead.
                if (params[1].length() > 0)
                    totalSend += Long.parseLong(params[1]);
            } else if (params[0].contains("PacketsReceived")) {
                if (params[1].length() > 0)
                    totalRecv += Long.parseLong(params[1]);
            } else if (params[0].contains("DropPackets")) {
                if (params[1].length() > 0)
                    totalDrop += Long.parseLong(params[1]);
            } else if (params[0].contains("FECErrors") || params[0].contains("FCSErrors") || params[0].contains("HECError")) {
                // error counters are ignored
            } else if (params[0].contains("BytesSent")) {
                // byte counters are only checked to be numbers, not reported
                if (params[1].length() > 0)
                    Long.parseLong(params[1]);
            } else if (params[0].contains("BytesReceived")) {
                if (params[1].length() > 0)
                    Long.parseLong(params[1]);
            }
        }
        // With no matching lines all three fields become "0".
        wan.packetsSent = String.valueOf(totalSend);
        wan.packetsReceived = String.valueOf(totalRecv);
        wan.packetsDropped = String.valueOf(totalDrop);
        return (V) wan;
    }

    @Override
    public String buildCommand(Object... args) {
        return "sendcmd 71 pondbg  getgemstat";
    }

    @Override
    public void registerCommand(OnuModuleManager commandManager) {
        OnuDefaults getInfo = new ConsoleCommandRequest();
        getInfo.id = OnuCommandType.G_GET_GEMSTAT_INFO.ordinal();
        getInfo.name = OnuCommandType.G_GET_GEMSTAT_INFO.toString();
        getInfo.ponMask = 65536;
        getInfo.config = this;
        commandManager.addItem(getInfo);
    }
}
