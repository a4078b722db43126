/*
 * Holds the parsed "get dsl params" output and turns it into eight display rows, one per metric
 * object: fast rate, interleaved rate, maximum speed, utilisation, SNR margin, line attenuation,
 * transmit power and quality. parseLines parses the lines, lets the channel-rate metric compute
 * its fields, then asks each metric for its row from the same map. The raw lines are kept so that
 * RouteDataSource can later pass them through loadRoutes.
 */
package app.dsl.stats;

import app.modem.dsl.XdslLog;

import java.util.List;
import java.util.Map;

/**
 * 用于：get dsl params命令
 */

public class ParamsDataSource extends DataSource{
    public ParamsDataSource(List<Map<String, Object>> sourceList){
        super(sourceList);
    }

    /**
     * 计算各个命令解析所需的参数
     * 并将get dsl params的结果进行缓存
     *
     */

    UtilizationMetric bitRateMetric = new UtilizationMetric();
    ChannelModeMetric channelMode = new ChannelModeMetric();
    LineAttenMetric lineAttenMetric = new LineAttenMetric();
    MaxSpeedMetric maxSpeedMetric = new MaxSpeedMetric();
    SnrMarginMetric snrMarginMetric = new SnrMarginMetric();
    TxPowerMetric txPowerMetric = new TxPowerMetric();
    QosMetric qosMetric = new QosMetric();

    BinParser routeMapper = new BinParser();

    /**
     * Uses the same row order as parseLines, so a consumer that indexes rows by position sees the
     * same layout with or without data.
     */
    private void fillDefaultRows(){
        sourceList.clear();
        //速率
        sourceList.add(channelMode.buildFastRateMap());
        sourceList.add(channelMode.buildInterleavedRateMap());
        //宽带最大速率
        sourceList.add(maxSpeedMetric.defaultMap());
        //宽带利用率
        sourceList.add(bitRateMetric.defaultMap());
        //噪声裕量
        sourceList.add(snrMarginMetric.defaultMap());
        //线路衰减
        sourceList.add(lineAttenMetric.defaultMap());
        //发射功率
        sourceList.add(txPowerMetric.defaultMap());
        //运维质量
        sourceList.add(qosMetric.defaultMap());
    }

    public boolean parseLines(List<String> lines){
        this.lines = lines;
        this.parsedMap = toParsedMap(lines);
        // sourceList must be non-null here, as passed to the constructor.
        sourceList.clear();

        //当前没有数据时，返回物理层的默认数据
        if (lines == null){
            fillDefaultRows();
            return true;
        }
        for(int i=0;i<lines.size();i++)
            XdslLog.logDebug("AD猫：物理层数据解析", lines.get(i) instanceof String ? lines.get(i):"数据不是一个合法的String");
        // Must run before buildFastRateValues and buildInterleavedRateValues, which only read the
        // fields it sets.
        channelMode.parseChannelRates(this.parsedMap);

        //速率
        sourceList.add(channelMode.buildFastRateValues());
        sourceList.add(channelMode.buildInterleavedRateValues());
        //宽带最大速率
        sourceList.add(maxSpeedMetric.buildMap(this.parsedMap));
        //宽带利用率
        sourceList.add(bitRateMetric.buildMap(this.parsedMap));
        //噪声裕量
        sourceList.add(snrMarginMetric.buildMap(this.parsedMap));
        //线路衰减
        sourceList.add(lineAttenMetric.buildMap(this.parsedMap));
        //发射功率
        sourceList.add(txPowerMetric.buildMap(this.parsedMap));
        //运维质量
        sourceList.add(qosMetric.buildMap(this.parsedMap));
        // Eight rows are added on this path, so the result is true.
        return sourceList.size() <= 0 ? false : true;
    }

    /**
     * Uses the lines from the latest parseLines call, so the routes reflect that output; before
     * any call the lines are null.
     */
    public boolean loadRoutes(List<Map<String, Object>> map){
        return routeMapper.parse(this.lines, map);
    }
}
