/*
 * Configures the inherited up/down metric with LOF display name and keys.
 */
package app.dsl.metrics;

class LofItem extends BaseMetric {
    public LofItem() {
        this.nameValue = "NameVl_LOF";
        this.upLabel = "LOF Up";
        this.downLabel = "LOF Down";
    }
}
