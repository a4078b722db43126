/*
 * Reads remote and local line attenuation as the upstream and downstream cells, with unit dB.
 */
package app.dsl.stats;

class LineAttenMetric extends RateMetric {

    public LineAttenMetric() {
        displayName = "NameVl_LineAttn";
        remoteAttenKey = "Remote Line Atten(dB)";
        localAttenKey = "Local Line Atten(dB)";
        unit = "dB";
    }
}
