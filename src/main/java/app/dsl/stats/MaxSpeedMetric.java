/*
 * Shows the Tx and Rx line capability values as the upstream and downstream maximum speed.
 */
package app.dsl.stats;

//计算最大速率
class MaxSpeedMetric extends RateMetric {

    public MaxSpeedMetric() {
        displayName = "NameVl_MaxSpeed";
        remoteAttenKey = "Tx Line Capability";
        localAttenKey = "Rx Line Capability";
    }
}
