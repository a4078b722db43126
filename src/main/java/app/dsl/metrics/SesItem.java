/*
 * Configures the inherited up/down metric with SES display name and keys.
 */
package app.dsl.metrics;

class SesItem extends BaseMetric {
    public SesItem() {
        this.nameValue = "NameVl_SES";
        this.upLabel = "SES Up";
        this.downLabel = "SES Down";
    }
}
