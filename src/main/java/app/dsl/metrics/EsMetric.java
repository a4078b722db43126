/*
 * Supplies ES labels and a row name to the shared BaseMetric row logic.
 */
package app.dsl.metrics;

class EsMetric extends BaseMetric {
    public EsMetric() {
        nameValue = "NameVl_ES";
        upLabel = "ES Up";
        downLabel = "ES Down";
    }
}
