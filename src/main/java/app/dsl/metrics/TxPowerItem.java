/*
 * Transmit-power metric reading the "Pwr(dBm) Up" and "Pwr(dBm) Down" keys, in dBm.
 */
package app.dsl.metrics;

class TxPowerItem extends ChannelMetric {
    public TxPowerItem() {
        this.nameValue = "NameVl_TxPower";
        this.upLabel = "Pwr(dBm) Up";
        this.downLabel = "Pwr(dBm) Down";
        this.unit = "dBm";
    }
}
