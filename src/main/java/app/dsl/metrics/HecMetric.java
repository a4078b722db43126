/*
 * Supplies HEC labels and a row name to the shared BaseMetric row logic.
 */
package app.dsl.metrics;

class HecMetric extends BaseMetric {
    public HecMetric() {
        nameValue = "NameVl_HEC";
        upLabel = "HEC Up";
        downLabel = "HEC Down";
    }
}
