/*
 * Configures the inherited up/down metric with UAS display name and keys.
 */
package app.dsl.metrics;

class UasItem extends BaseMetric {
    public UasItem() {
        this.nameValue = "NameVl_UAS";
        this.upLabel = "UAS Up";
        this.downLabel = "UAS Down";
    }
}
