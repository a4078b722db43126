/*
 * Reads PON port packet counters from a proc file and gathers them into a WanStatistics bean.
 * buildCommand returns the cat command. parse splits the reply into lines and comma-separated
 * items and matches each item by its label. It then fills the bean with per-kind and total counts
 * written as decimal strings. registerCommand files it under EG_GET_PON_RTX_STATIC.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.text.ParseException;

class PonRtxStatisticsCommand implements app.onu.acs.config.OnuCommand {

    @Override
    public <V> V parse(String sourceString) throws ParseException {
        WanStatistics statistics = new WanStatistics();
        String[] split;
        long rxDrop = 0;
        // An empty reply throws instead of yielding a bean of zeros.
        if(TextUtils.isEmpty(sourceString)){
            throw new ParseException("命令没有返回",0);
        }
        split = sourceString.split("\r\n");
        // counters are given as "key: value" items separated by commas
        String rxDropKey = "Rx Drop Pkts";
        String txDropKey = "Tx Drop Pkts";
        String rxUnicaseKey = "Rx Unicase Pkts";
        String txUnicaseKey = "Tx Unicase Pkts";
        String rxBroadcastKey = "Rx Broadcast Pkts";
        String txBroadcastKey = "Tx Broadcast Pkts";
        String rxMulticastKey = "Rx Multicast Pkts";
        String txMulticastKey = "Tx Multicast Pkts";
        String rxRrcErrorKey = "Rx CRC Error";
        long txDrop = 0;
        long rxUnicase = 0;
        long txUnicase = 0;
        long rxBroadcast = 0;
        long txBroadcast = 0;
        long rxMulticast = 0;
        long txMulticast = 0;
        for (String line : split) {
            // One line may carry several counters. Counters absent from the reply stay 0, and a
            // label seen twice keeps its last value.
            String[] itemLine = line.split(",");
            for(String item:itemLine){
                if (TextUtils.isEmpty(item))
                    continue;
                // Labels are tested in this order and the first match wins; the value of each
                // matching item is read by ParseUtil.parseHexLong.
                if (item.contains(rxDropKey)) {
                    rxDrop = ParseUtil.parseHexLong(item);
                }else if (item.contains(txDropKey)) {
                    txDrop = ParseUtil.parseHexLong(item);
                }else if (item.contains(rxUnicaseKey)) {
                    rxUnicase = ParseUtil.parseHexLong(item);
                }else if (item.contains(txUnicaseKey)) {
                    txUnicase = ParseUtil.parseHexLong(item);
                }else if (item.contains(rxBroadcastKey)) {
                    rxBroadcast = ParseUtil.parseHexLong(item);
                }else if (item.contains(txBroadcastKey)) {
                    txBroadcast = ParseUtil.parseHexLong(item);
                }else if (item.contains(rxMulticastKey)) {
                    rxMulticast = ParseUtil.parseHexLong(item);
                }else if (item.contains(txMulticastKey)) {
                    txMulticast = ParseUtil.parseHexLong(item);
                }else if (item.contains(rxRrcErrorKey)) {
                    ParseUtil.parseHexLong(item);
                }
            }
        }
        // Totals add the unicast, broadcast and multicast counts for one direction, e.g. Tx
        // unicast 10, broadcast 2 and multicast 3 give packetsSent "15".
        statistics.packetsSent = String.valueOf(txUnicase+txBroadcast+txMulticast);
        statistics.packetsReceived = String.valueOf(rxUnicase+rxBroadcast+rxMulticast);
        // packetsDropped adds both directions, e.g. Rx drop 4 and Tx drop 1 give "5"; each part is
        // also kept in its own field below.
        statistics.packetsDropped = String.valueOf(txDrop+rxDrop);
        statistics.packetsDroppedRx = String.valueOf(rxDrop);
        statistics.packetsDroppedTx = String.valueOf(txDrop);
        // The per-kind fields repeat the single counters unchanged, so each one matches a term of
        // the totals above.
        statistics.packetMulticastSent = String.valueOf(txMulticast);
        statistics.packetMulticastReceive = String.valueOf(rxMulticast);
        statistics.packetBroadcastSent = String.valueOf(txBroadcast);
        statistics.packetBroadcastReceive = String.valueOf(rxBroadcast);
        statistics.packetUnicaseReceive = String.valueOf(rxUnicase);
        statistics.packetUnicaseSent = String.valueOf(txUnicase);
        return (V) statistics;
    }

    @Override
    public String buildCommand(Object... objects) {
        return "cat /proc/tc3162/gsw_mib6";
    }

    @Override
    public void registerCommand(OnuModuleManager moduleManager) {
        if (moduleManager == null)
            return;
        OnuDefaults defaults = new DefaultResultCommand();
        defaults.id = CommandId.EG_GET_PON_RTX_STATIC.ordinal();
        defaults.name = CommandId.EG_GET_PON_RTX_STATIC.toString();
        defaults.ponMask = 196608;
        defaults.timeout = 17000;
        defaults.config = this;
        moduleManager.addItem(defaults);
    }
}
