/*
 * Produces the main line-statistics rows in a fixed order: fast rates, interleaved rates, max
 * speed, speed utilisation, SNR margin, attenuation, transmit power and a quality grade. load
 * parses the lines into one map shared by every item. Without a "Conn_Standard" entry it emits the
 * same eight rows with zero or placeholder values. Either path adds eight rows, so load returns
 * true.
 */
package broadcom.phy;

import java.util.List;
import java.util.Map;

public class GeneralStatsTable extends DslStatsTable {
    ChannelRateResolver channelRates;
    LineAttenuationItem lineAttenuation;
    MaxSpeedItem maxSpeed;
    QosItem qos;
    SnrMarginItem snrMargin;
    SpeedUtilizationItem speedUtilization;
    TxPowerItem txPower;

    public GeneralStatsTable(List<Map<String, Object>> aRows) {
        super(aRows);
        this.speedUtilization = new SpeedUtilizationItem();
        this.channelRates = new ChannelRateResolver();
        this.lineAttenuation = new LineAttenuationItem();
        this.maxSpeed = new MaxSpeedItem();
        this.snrMargin = new SnrMarginItem();
        this.txPower = new TxPowerItem();
        this.qos = new QosItem();
    }

    private void addDefaultRows() {
        this.rows.clear();
        this.rows.add(this.channelRates.zeroFastRow());
        this.rows.add(this.channelRates.zeroInterleavedRow());
        this.rows.add(this.maxSpeed.toMap());
        this.rows.add(this.speedUtilization.toMap());
        this.rows.add(this.snrMargin.toMap());
        this.rows.add(this.lineAttenuation.toMap());
        this.rows.add(this.txPower.toMap());
        this.rows.add(this.qos.toMap());
    }

    @Override
    public boolean load(List<String> result) {
        this.lines = result;
        this.values = parseAll(result);
        this.rows.clear();
        // "Conn_Standard" only exists when the parser met a "Mode" label. Output without one gets
        // the default rows.
        if (!this.values.containsKey("Conn_Standard")) {
            addDefaultRows();
            return true;
        }
        // Must run before fastRow and interleavedRow, which only copy the rates that loadFrom
        // sets.
        this.channelRates.loadFrom(this.values);
        this.rows.add(this.channelRates.fastRow());
        this.rows.add(this.channelRates.interleavedRow());
        this.rows.add(this.maxSpeed.loadFrom(this.values));
        this.rows.add(this.speedUtilization.loadFrom(this.values));
        this.rows.add(this.snrMargin.loadFrom(this.values));
        this.rows.add(this.lineAttenuation.loadFrom(this.values));
        this.rows.add(this.txPower.loadFrom(this.values));
        this.rows.add(this.qos.loadFrom(this.values));
        return this.rows.size() > 0;
    }
}
