/*
 * Reads the remote and local SNR margin keys as the upstream and downstream cells, shown in dB.
 */
package app.dsl.stats;

//计算噪声裕量
class SnrMarginMetric extends RateMetric {

    public SnrMarginMetric() {
        displayName = "NameVl_SnrMargin";
        remoteAttenKey = "Remote SNR Margin(dB)";
        localAttenKey = "Local SNR Margin(dB)";
        unit = "dB";
    }
}
