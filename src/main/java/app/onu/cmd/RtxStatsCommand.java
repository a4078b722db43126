/*
 * Builds WanStatistics from the switch MIB counters read with "cat /proc/tc3162/gsw_mib6". Lines
 * are split on CRLF and then on commas. Each item is matched by its packet label and parsed with
 * ParseUtil.parseHexLong, and the counters are then summed into totals. Registration uses
 * EG_GET_PON_RTX_STATIC with the 196608 PON mask.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.text.ParseException;

class RtxStatsCommand implements OnuCommand {
    @Override
    public <V> V parse(String res) throws ParseException {
        WanStatistics stats = new WanStatistics();
        // The empty check runs after stats is created, so empty output throws ParseException and
        // the new object is dropped.
        if (TextUtils.isEmpty(res))
            throw new ParseException("命令没有返回", 0);
        String[] list = res.split("\r\n");
        // Counters default to zero, so a label missing from the output is reported as "0".
        long tDrop = 0L, rDrop = 0L, tSucPkts = 0L, tTxBroad = 0L, tTxMulti = 0L;
        long rSucPkts = 0L, rRxBroad = 0L, rRxMulti = 0L;

        for (String item : list) {
            String[] lines = item.split(",");
            for (String line : lines) {
                if (TextUtils.isEmpty(line))
                    continue;
                // Labels are matched by substring, and the Rx and Tx prefixes keep the drop,
                // unicast, broadcast and multicast counters apart. A repeated label keeps the last
                // value seen.
                if (line.contains("Rx Drop Pkts")) {
                    rDrop = ParseUtil.parseHexLong(line);
                } else if (line.contains("Tx Drop Pkts")) {
                    tDrop = ParseUtil.parseHexLong(line);
                } else if (line.contains("Rx Unicase Pkts")) {
                    rSucPkts = ParseUtil.parseHexLong(line);
                } else if (line.contains("Tx Unicase Pkts")) {
                    tSucPkts = ParseUtil.parseHexLong(line);
                } else if (line.contains("Rx Broadcast Pkts")) {
                    rRxBroad = ParseUtil.parseHexLong(line);
                } else if (line.contains("Tx Broadcast Pkts")) {
                    tTxBroad = ParseUtil.parseHexLong(line);
                } else if (line.contains("Rx Multicast Pkts")) {
                    rRxMulti = ParseUtil.parseHexLong(line);
                } else if (line.contains("Tx Multicast Pkts")) {
                    tTxMulti = ParseUtil.parseHexLong(line);
                } else if (line.contains("Rx CRC Error")) {
                    ParseUtil.parseHexLong(line);
                }
            }
        }

        // Totals sum unicast, broadcast and multicast counts. For example, Rx unicast 200,
        // broadcast 10 and multicast 4 give packetsReceived "214".
        stats.packetsSent = String.valueOf(tSucPkts + tTxBroad + tTxMulti);
        stats.packetsReceived = String.valueOf(rSucPkts + rRxBroad + rRxMulti);
        // Unlike the ponwanstats command, byte totals are not set here, so they keep whatever
        // WanStatistics holds by default.
        stats.packetsDropped = String.valueOf(tDrop + rDrop);

        stats.packetsDroppedRx = String.valueOf(rDrop);
        stats.packetsDroppedTx = String.valueOf(tDrop);
        stats.packetMulticastSent = String.valueOf(tTxMulti);
        stats.packetMulticastReceive = String.valueOf(rRxMulti);
        stats.packetBroadcastSent = String.valueOf(tTxBroad);
        stats.packetBroadcastReceive = String.valueOf(rRxBroad);
        stats.packetUnicaseReceive = String.valueOf(rSucPkts);
        stats.packetUnicaseSent = String.valueOf(tSucPkts);
        return (V) stats;
    }

    @Override
    public String buildCommand(Object... args) {
        return "cat /proc/tc3162/gsw_mib6";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null == manager)
            return;
        OnuDefaults config = new ResultMessages();
        config.id = CommandId.EG_GET_PON_RTX_STATIC.ordinal();
        config.name = CommandId.EG_GET_PON_RTX_STATIC.toString();
        config.ponMask = 196608;
        config.timeout = 17000;
        config.config = this;
        manager.addItem(config);
    }

}
