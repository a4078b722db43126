/*
 * Parses the PON WAN statistics report into a WanStatistics bean. The reply is split into CRLF
 * rows and then comma-separated pieces, and each piece is matched by counter name. Sent packets
 * add TxFrameCnt, TxBroadcastCnt and TxMulticastCnt; received packets add the Rx counterparts;
 * dropped packets add both drop counts. Counters missing from the reply stay 0, and every result
 * is stored as a decimal string. It registers under EG_GET_PON_RTX_STATIC2.
 */
package app.onu.command3;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;

import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.text.ParseException;

/**
 * 获取第二次统计
 */
 class WanStatisticsCommand implements OnuCommand {
    /**
     * Reads a counter as a long, so values above 2147483647 are kept. A counter with no number
     * reads as "0".
     */
    private long parseCounter(String line) {
        // Long.parseLong throws NumberFormatException if the extracted text is not a plain
        // integer.
        return Long.parseLong(ParseUtil.extractNumber(line, "0"));
    }

    @Override
    public <V> V parse(String result) throws ParseException {
        final WanStatistics statistics = new WanStatistics();
        if (TextUtils.isEmpty(result)) {
            throw new ParseException("命令没有返回", 0);
        }
        long tx_drop_p = 0l, rx_drop_p = 0l, ts_mib_byte = 0l;
        long rx_bytes = 0l;
        long txUniC = 0l, txBroadC = 0l, txMultiC = 0l;
        long rxUniC = 0l, rxBroadC = 0l, rxMultiC = 0l;
        String[] lines = result.split("\r\n");
        for (String itemline : lines) {
            // A row may hold several counters separated by commas. Empty pieces, such as those
            // between doubled commas or from an empty row, are skipped.
            String[] items = itemline.split(",");
            for (String line : items) {
               if (TextUtils.isEmpty(line)){
                   continue;
               }
                // Each piece matches at most one name, checked in this order. If a name appears
                // more than once, the last value wins.
                if (line.contains("RxDropCnt")) {
                    rx_drop_p = parseCounter(line);
                } else if (line.contains("TxDropCnt")) {
                    tx_drop_p = parseCounter(line);
                } else if (line.contains("RxFrameCnt")) {
                    // RxFrameCnt and TxFrameCnt feed the variables that the bean reports as
                    // unicast counts.
                    rxUniC = parseCounter(line);
                } else if (line.contains("TxFrameLen")) {
                    ts_mib_byte = parseCounter(line);
                } else if (line.contains("RxFrameLen")) {
                    rx_bytes = parseCounter(line);
                } else if (line.contains("TxFrameCnt")) {
                    txUniC = parseCounter(line);
                } else if (line.contains("RxBroadcastCnt")) {
                    rxBroadC = parseCounter(line);
                } else if (line.contains("TxBroadcastCnt")) {
                    txBroadC = parseCounter(line);
                } else if (line.contains("RxMulticastCnt")) {
                    rxMultiC = parseCounter(line);
                } else if (line.contains("TxMulticastCnt")) {
                    txMultiC = parseCounter(line);
                } else if (line.contains("RxCrcCnt")) {
                    parseCounter(line);
                }
            }


        }

        // For example, TxFrameCnt 10, TxBroadcastCnt 2 and TxMulticastCnt 3 give 15 packets sent.
        long packet_sent = txUniC + txBroadC + txMultiC;
        long packet_receive = rxUniC + rxBroadC + rxMultiC;
        // Dropped packets add RxDropCnt and TxDropCnt, which are also reported separately below.
        long packet_drop = tx_drop_p + rx_drop_p;
        statistics.packetsSent = packet_sent + "";
        statistics.packetsReceived = packet_receive + "";
        statistics.packetsDropped = packet_drop + "";
        // 字节总数固定为 0
        statistics.byteTxTotalCount = ts_mib_byte * 0L + "";
        statistics.byteRxTotalCount = rx_bytes * 0L + "";
        statistics.packetsDroppedRx = rx_drop_p + "";
        statistics.packetsDroppedTx = tx_drop_p + "";
        statistics.packetMulticastSent = txMultiC + "";
        statistics.packetMulticastReceive = rxMultiC + "";
        statistics.packetBroadcastSent = txBroadC + "";
        statistics.packetBroadcastReceive = rxBroadC + "";
        statistics.packetUnicaseReceive = rxUniC + "";
        statistics.packetUnicaseSent = txUniC + "";
        return (V) statistics;
    }

    @Override
    public String buildCommand(Object... objects) {
        return "ponmgr system get ponwanstats";
    }

    @Override
    public void registerCommand(OnuModuleManager onuModuleManager) {
        if (onuModuleManager == null) {
            return;
        }
        DefaultResultCommand command = new DefaultResultCommand();
        command.id = CommandId.EG_GET_PON_RTX_STATIC2.ordinal();
        command.name = CommandId.EG_GET_PON_RTX_STATIC2.toString();
        command.ponMask = 196608;
        command.timeout = 17000;
        command.config = this;
        onuModuleManager.addItem(command);
    }
}
