/*
 * Turns DSL status command output into a fixed ten-row summary table. parse fills the value map
 * through the base class, then hands it to each metric item in a set order, loading those items
 * that have a load step before their rows are built. When the output lacks the Conn_Standard key,
 * the same ten rows come from the items' name-only builders instead.
 */
package app.dsl.metrics;

import java.util.List;
import java.util.Map;

public class DslStatusParser extends BaseDslParser {
    SpeedRatio bandItem = new SpeedRatio();
    LineRates connItem = new LineRates();
    AttnItem attnItem = new AttnItem();
    MaxSpeedItem maxSpeedItem = new MaxSpeedItem();
    SnrItem snrItem = new SnrItem();
    TxPowerItem txPowerItem = new TxPowerItem();
    YwzlItem ywzlItem = new YwzlItem();
    LinkModeItem linkModeItem = new LinkModeItem();
    Vdsl2ProfileItem vdsl2Item = new Vdsl2ProfileItem();

    public DslStatusParser(List<Map<String, Object>> rows) {
        super(rows);
    }

    /**
     * Uses the same row order as parse, so the table layout does not depend on whether data was
     * found.
     */
    private void fillDefaultRows() {
        rows.clear();
        rows.add(this.connItem.toFastMap());
        rows.add(this.connItem.toInterleavedMap());
        rows.add(this.maxSpeedItem.toNameMap());
        rows.add(this.bandItem.toNameMap());
        rows.add(this.snrItem.toNameMap());
        rows.add(this.attnItem.toNameMap());
        rows.add(this.txPowerItem.toNameMap());
        rows.add(this.linkModeItem.toNameMap());
        rows.add(this.vdsl2Item.toNameMap());
        rows.add(this.ywzlItem.toNameMap());
    }

    @Override
    public boolean parse(String type, List<String> lines) {
        this.lines = lines;
        this.values = parseSection(type, lines);
        this.rows.clear();
        // Conn_Standard comes from the Mode line, so output without it is treated as having no
        // line data; this path still returns true.
        if (!this.values.containsKey("Conn_Standard")) {
            fillDefaultRows();
            return true;
        }

        // Must load before the two rate rows are built from it.
        this.connItem.load(values);
        this.rows.add(this.connItem.toFastRateMap());
        this.rows.add(this.connItem.toInterleavedRateMap());
        this.rows.add(this.maxSpeedItem.toMetricMap(values));


        this.rows.add(this.bandItem.toMetricMap(values));

        this.rows.add(this.snrItem.toMetricMap(values));

        // Load has to precede toMap, which emits the values stored here.
        this.attnItem.load(values);

        rows.add(this.attnItem.toMap());
        //发送功率
        rows.add(this.txPowerItem.toMetricMap(values));

        rows.add(this.linkModeItem.toMetricMap(values));
        rows.add(this.vdsl2Item.toMetricMap(values));
        rows.add(this.ywzlItem.toMetricMap(values));
        // Ten rows have been added by this point, so this yields true.
        return rows.size() <=0 ? false : true;
    }

}
