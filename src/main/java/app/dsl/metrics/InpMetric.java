/*
 * Supplies INP labels and a row name to the shared BaseMetric row logic.
 */
package app.dsl.metrics;

class InpMetric extends BaseMetric {
    public InpMetric() {
        nameValue = "NameVl_INP";
        upLabel = "INP Up";
        downLabel = "INP Down";
    }
}
