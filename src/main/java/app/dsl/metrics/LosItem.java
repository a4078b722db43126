/*
 * Configures the inherited up/down metric with LOS display name and keys.
 */
package app.dsl.metrics;

class LosItem extends BaseMetric {
    public LosItem() {
        this.nameValue = "NameVl_LOS";
        this.upLabel = "LOS Up";
        this.downLabel = "LOS Down";
    }
}
