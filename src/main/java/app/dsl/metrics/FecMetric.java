/*
 * Supplies FEC labels and a row name to the shared BaseMetric row logic.
 */
package app.dsl.metrics;

class FecMetric extends BaseMetric {
    public FecMetric() {
        nameValue = "NameVl_FEC";
        upLabel = "FEC Up";
        downLabel = "FEC Down";
    }
}
