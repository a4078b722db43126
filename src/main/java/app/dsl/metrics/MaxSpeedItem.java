/*
 * Max-rate metric reading the "Upstream Max rate" and "Downstream Max rate" keys parseLine builds
 * from the Max line.
 */
package app.dsl.metrics;

class MaxSpeedItem extends ChannelMetric {
    public MaxSpeedItem() {
        this.nameValue = "NameVl_MaxSpeed";
        this.upLabel = "Upstream Max rate";
        this.downLabel = "Downstream Max rate";
        this.unit = " Kbps";
    }

}
