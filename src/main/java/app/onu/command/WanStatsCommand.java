/*
 * Runs "ctwan showstats" and adds up the per-line packet counters into a WanStatistics. Each
 * labelled line adds its numeric value to a running total through accumulate, so a reply with
 * several WAN sections gives the total across all of them. Only the packet and drop totals are
 * copied into the result, as decimal strings.
 */
package app.onu.command;

import android.text.TextUtils;

import app.onu.command.CommandRequest;
import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.text.ParseException;

/**
 * 获取pon口上的流量路由报文
 */
class WanStatsCommand implements OnuCommand {

    @Override
    @SuppressWarnings("unchecked")
    public <V> V parse(String response) throws ParseException {
        if (TextUtils.isEmpty(response)) {
            throw new ParseException("命令没有返回", 0);
        }
        String[] strings = response.split("\r\n");
        // All totals start at 0, so a label missing from the reply is reported as "0" rather than
        // left empty.
        long txPackets = 0;
        long rxPackets = 0;
        long rxDropPackets = 0;
        long txDropPackets = 0;
        long rxBytes = 0;
        long txBytes = 0;
        for (String line : strings) {
            if (TextUtils.isEmpty(line)) continue;
            String value;
            // "RxDropPackets" does not contain "RxPackets" (nor "TxDropPackets" "TxPackets"), so
            // each label reaches its own branch. A line holding two labels is counted only under
            // the first one tested.
            if (line.contains("TxPackets")) {
                value = ParseUtil.splitValueOrEmpty(line, ":");
                // Repeated labels add up: lines "TxPackets: 10" and "TxPackets: 5" give 15,
                // provided each split value passes isDigits.
                txPackets = accumulate(txPackets, value);
            } else if (line.contains("RxPackets")) {
                value = ParseUtil.splitValueOrEmpty(line, ":");
                rxPackets = accumulate(rxPackets, value);
            } else if (line.contains("RxDropPackets")) {
                value = ParseUtil.splitValueOrEmpty(line, ":");
                rxDropPackets = accumulate(rxDropPackets, value);
            } else if (line.contains("TxDropPackets")) {
                value = ParseUtil.splitValueOrEmpty(line, ":");
                txDropPackets = accumulate(txDropPackets, value);
            } else if (line.contains("RxBytes")) {
                value = ParseUtil.splitValueOrEmpty(line, ":");
                rxBytes = accumulate(rxBytes, value);
            } else if (line.contains("TxBytes")) {
                value = ParseUtil.splitValueOrEmpty(line, ":");
                txBytes = accumulate(txBytes, value);
            }
        }

        // The four packet totals are converted with String.valueOf, so the fields hold decimal
        // text such as "15".
        WanStatistics wanStatistics = new WanStatistics();
        wanStatistics.packetsSent = String.valueOf(txPackets);
        wanStatistics.packetsReceived = String.valueOf(rxPackets);
        wanStatistics.packetsDroppedRx = String.valueOf(rxDropPackets);
        wanStatistics.packetsDroppedTx = String.valueOf(txDropPackets);
        return (V) wanStatistics;
    }

    /**
     * 返回shell命令
     */
    @Override
    public String buildCommand(Object... vars) {
        return "ctwan showstats";
    }

    /**
     * 注册命令
     */
    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            CommandRequest commandRequest = new ShellCommandRequest();
            commandRequest.id = CommandId.EG_GET_PON_STAT.ordinal();
            commandRequest.name = CommandId.EG_GET_PON_STAT.toString();
            commandRequest.ponMask = 196608;
            commandRequest.config = this;
            manager.addItem(commandRequest);
        }
    }

    /**
     * Adds cur to s only when cur is non-empty and passes ParseUtil.isDigits; otherwise s comes
     * back unchanged. The sum is done in double and cast back to long, so any fractional part is
     * cut off, totals above 2^53 lose precision, and results past the long range clamp to
     * Long.MAX_VALUE.
     */
    private long accumulate(long s, String cur) {
        if (!TextUtils.isEmpty(cur) && ParseUtil.isDigits(cur)) {
            s = (long) (s + Double.parseDouble(cur));
        }
        return s;
    }
}
