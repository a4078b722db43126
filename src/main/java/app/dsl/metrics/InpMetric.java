package app.dsl.metrics;

/**
 * Reads "INP Up" and "INP Down"; a missing key reports "0".
 */
class InpMetric extends BaseMetric {
    public InpMetric() {
        nameValue = "NameVl_INP";
        upValueKey = "INP Up";
        downValueKey = "INP Down";
    }
}
