/*
 * Configures the inherited up/down metric with NCD display name and keys.
 */
package app.dsl.metrics;

class NcdItem extends BaseMetric {
    public NcdItem() {
        this.nameValue = "NameVl_NCD";
        this.upLabel = "NCD Up";
        this.downLabel = "NCD Down";
    }
}
