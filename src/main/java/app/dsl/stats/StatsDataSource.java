/*
 * Turns "get dsl stats cntrs" output into five counter rows, CRC, HEC, FEC, NCD and OCD in that
 * order, all built from one parsed map.
 */
package app.dsl.stats;

import java.util.List;
import java.util.Map;

/**
 * 用于：get dsl stats cntrs命令
 * 解析CRC、HEC、FEC、NCD、OCD等计数
 */

public class StatsDataSource extends DataSource {

    public StatsDataSource(List<Map<String, Object>> sourceList){
        super(sourceList);
    }

    private CrcMetric crcMetric = new CrcMetric();
    private FecMetric fecMetric = new FecMetric();
    private HecMetric hecMetric = new HecMetric();
    private NcdMetric ncdMetric = new NcdMetric();
    private OcdMetric ocdMetric = new OcdMetric();

    @Override
    public boolean parseLines(List<String> lines){
        parsedMap = toParsedMap(lines);
        sourceList.clear();
        // Refreshes the VDSL2 flag once; because the flag is static, all five metrics then use the
        // same mode, which is why this must come before the buildMap calls.
        crcMetric.checkVdsl2(true);
        sourceList.add(crcMetric.buildMap(parsedMap));
        sourceList.add(hecMetric.buildMap(parsedMap));
        sourceList.add(fecMetric.buildMap(parsedMap));
        sourceList.add(ncdMetric.buildMap(parsedMap));
        sourceList.add(ocdMetric.buildMap(parsedMap));
        return true;
    }
}
