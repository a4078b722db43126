/*
 * Supplies CRC labels and a row name to the shared BaseMetric row logic.
 */
package app.dsl.metrics;

class CrcMetric extends BaseMetric {
    public CrcMetric() {
        nameValue = "NameVl_CRC";
        upLabel = "CRC Up";
        downLabel = "CRC Down";
    }
}
