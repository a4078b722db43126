/*
 * Turns "ponmgr system get ponwanstats" output into a WanStatistics. The output is split into CRLF
 * lines and then comma-separated items. Each item is matched by its counter label and parsed as a
 * decimal long. After the scan, the counters are combined into totals and copied into the string
 * fields of stats.
 */
package app.onu.cmd;

import android.text.TextUtils;

import app.onu.acs.config.OnuCommand;
import app.onu.acs.config.OnuDefaults;
import app.onu.command.type.OnuModuleManager;
import onu.cmd.util.ParseUtil;
import com.ralvivan.support.openapi.onu.bean.WanStatistics;

import java.text.ParseException;

class PonWanStatsCommand implements OnuCommand {

    /**
     * extractNumber is given "0" as its fallback. Long.parseLong throws NumberFormatException if
     * the extracted text is not a decimal long, and that exception reaches the caller unchanged
     * rather than as a ParseException.
     */
    private long parseCount(String item) {
        String c = ParseUtil.extractNumber(item, "0");
        return Long.parseLong(c);
    }

    @Override
    public <V> V parse(String res) throws ParseException {
        WanStatistics stats = new WanStatistics();
        if (TextUtils.isEmpty(res))
            throw new ParseException("命令没有返回", 0);

        String[] lines = res.split("\r\n");
        // All counters start at zero, so a label missing from the output is reported as "0".
        long txDropCnt = 0L, txFrameCnt = 0L, txBroadcastCnt = 0L, txMulticastCnt = 0L, txFrameLen = 0L;
        long rxDropCnt = 0L, rxFrameCnt = 0L, rxBroadcastCnt = 0L, rxMulticastCnt = 0L, rxFrameLen = 0L;


        for (String line : lines) {
            // A line such as "RxFrameCnt: 12, TxFrameCnt: 34" yields two items. A label that
            // appears again later overwrites the earlier value.
            String[] items = line.split(",");
            for (String item : items) {
                if (TextUtils.isEmpty(item))
                    continue;
                if (item.contains("RxDropCnt")) {
                    rxDropCnt = parseCount(item);
                } else if (item.contains("TxDropCnt")) {
                    txDropCnt = parseCount(item);
                } else if (item.contains("RxFrameCnt")) {
                    rxFrameCnt = parseCount(item);
                } else if (item.contains("TxFrameLen")) {
                    txFrameLen = parseCount(item);
                } else if (item.contains("RxFrameLen")) {
                    rxFrameLen = parseCount(item);
                } else if (item.contains("TxFrameCnt")) {
                    txFrameCnt = parseCount(item);
                } else if (item.contains("RxBroadcastCnt")) {
                    rxBroadcastCnt = parseCount(item);
                } else if (item.contains("TxBroadcastCnt")) {
                    txBroadcastCnt = parseCount(item);
                } else if (item.contains("RxMulticastCnt")) {
                    rxMulticastCnt = parseCount(item);
                } else if (item.contains("TxMulticastCnt")) {
                    txMulticastCnt = parseCount(item);
                } else if (item.contains("RxCrcCnt")) {
                    parseCount(item);
                }
            }
        }
        // Totals add unicast, broadcast and multicast counts. With TxFrameCnt 100, TxBroadcastCnt
        // 5 and TxMulticastCnt 3, packetsSent is "108".
        long tSendData = txFrameCnt + txBroadcastCnt + txMulticastCnt;
        stats.packetsSent = String.valueOf(tSendData);
        stats.packetsReceived = String.valueOf(rxFrameCnt + rxBroadcastCnt + rxMulticastCnt);
        stats.packetsDropped = String.valueOf(txDropCnt + rxDropCnt);
        // Byte totals are set to "0" whatever the output holds.
        stats.byteTxTotalCount = "0";
        stats.byteRxTotalCount = "0";
        stats.packetsDroppedRx = String.valueOf(rxDropCnt);
        stats.packetsDroppedTx = String.valueOf(txDropCnt);
        stats.packetMulticastSent = String.valueOf(txMulticastCnt);
        stats.packetMulticastReceive = String.valueOf(rxMulticastCnt);
        stats.packetBroadcastSent = String.valueOf(txBroadcastCnt);
        stats.packetBroadcastReceive = String.valueOf(rxBroadcastCnt);
        // The "Unicase" fields take the plain frame counts, which are also part of the totals
        // above.
        stats.packetUnicaseReceive = String.valueOf(rxFrameCnt);
        stats.packetUnicaseSent = String.valueOf(txFrameCnt);
        return (V) stats;
    }

    @Override
    public String buildCommand(Object... args) {
        return "ponmgr system get ponwanstats";
    }

    @Override
    public void registerCommand(OnuModuleManager manager) {
        if (null == manager)
            return;
        OnuDefaults config = new ResultMessages();
        // id receives the CommandId ordinal and name receives the constant's name, so
        // reordering CommandId changes this value.
        config.id = CommandId.EG_GET_PON_RTX_STATIC2.ordinal();
        config.name = CommandId.EG_GET_PON_RTX_STATIC2.toString();
        config.ponMask = 196608;
        config.timeout = 17000;
        config.config = this;
        manager.addItem(config);
    }

}
