/*
 * Runs ctwan showstats and sums per-line counters into a WanStatistics. Each non-empty line is
 * tested against the counter names in a fixed order. Its ":" value is added to the matching total
 * by addValue, so repeated lines for the same counter accumulate. The packet totals are stored as
 * decimal strings, and registration sets no timeout.
 */
package app.onu.command2;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.text.ParseException;

import onu.cmd.util.ParseUtil;

class WanStatsCommand implements OnuCommand {

    /**
     * Adds value to initialValue only when value is non-empty and ParseUtil.isDigits accepts it;
     * otherwise the total comes back unchanged. The value is parsed as a double, and the compound
     * += narrows the sum back to long. Example: initialValue 10 with value "25" gives 35.
     */
    private long addValue(long initialValue, String value) {
        long newVal = initialValue;
        if (!TextUtils.isEmpty(value) && ParseUtil.isDigits(value)) {
            newVal += Double.parseDouble(value);
        }
        return newVal;
    }

    @Override
    public <V> V parse(String app) throws ParseException {
        if (TextUtils.isEmpty(app)) {
            throw new ParseException("命令没有返回", 0);
        }
        String contentList[] = app.split("\r\n");
        WanStatistics wanStatistics = new WanStatistics();
        // Totals start at 0, so output with no counter lines still yields "0" in each packet field
        // rather than an exception.
        long packetsSent = 0;
        long packetsReceived = 0;
        long packetsDroppedTx = 0;
        long packetsDroppedRx = 0;
        long rxBytes = 0;
        long txBytes = 0;

        for (String temp : contentList) {
            if (!TextUtils.isEmpty(temp)) {
                // Tests run in this order, and each line feeds at most one total. A line
                // containing both TxPackets and RxPackets counts only toward TxPackets.
                if (temp.contains("TxPackets")) {
                    String txPackets = ParseUtil.splitValueOrEmpty(temp, ":");
                    packetsSent = addValue(packetsSent, txPackets);
                } else if (temp.contains("RxPackets")) {
                    String rxPackets = ParseUtil.splitValueOrEmpty(temp, ":");
                    packetsReceived = addValue(packetsReceived, rxPackets);
                } else if (temp.contains("RxDropPackets")) {
                    String rxDropPackets = ParseUtil.splitValueOrEmpty(temp, ":");
                    packetsDroppedRx = addValue(packetsDroppedRx, rxDropPackets);
                } else if (temp.contains("TxDropPackets")) {
                    String txDropPackets = ParseUtil.splitValueOrEmpty(temp, ":");
                    packetsDroppedTx = addValue(packetsDroppedTx, txDropPackets);
                } else if (temp.contains("RxBytes")) {
                    String rx = ParseUtil.splitValueOrEmpty(temp, ":");
                    rxBytes = addValue(rxBytes, rx);
                } else if (temp.contains("TxBytes")) {
                    String tx = ParseUtil.splitValueOrEmpty(temp, ":");
                    txBytes = addValue(txBytes, tx);
                }
            }
        }
        // Example: two lines TxPackets:100 and TxPackets:50, if their values split as 100 and 50,
        // give packetsSent "150".
        wanStatistics.packetsSent = String.valueOf(packetsSent);
        wanStatistics.packetsReceived = String.valueOf(packetsReceived);
        wanStatistics.packetsDroppedRx = String.valueOf(packetsDroppedRx);
        wanStatistics.packetsDroppedTx = String.valueOf(packetsDroppedTx);
        return (V) wanStatistics;

    }

    @Override
    public String buildCommand(Object... args) {
        return "ctwan showstats";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (manager != null) {
            OnuDefaults item = new CommandRequest();
            item.id = CommandCode.EG_GET_PON_STAT.ordinal();
            item.name = CommandCode.EG_GET_PON_STAT.toString();
            item.ponMask = 196608;
            // No timeout is set, unlike the mdm queries in this package.
            item.config = this;

            manager.addItem(item);
        }
    }

}
