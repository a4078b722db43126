/*
 * Shows transmit power in dBm, upstream from the local key and downstream from the remote key.
 */
package app.dsl.stats;

//计算发射功率
class TxPowerMetric extends RateMetric {

    public TxPowerMetric() {
        displayName = "NameVl_TxPower";
        remoteAttenKey = "Local Tx. Power(dB)";
        localAttenKey = "Remote Tx.Power(dB)";
        unit = "dBm";
    }
}
