/*
 * Configures the inherited up/down metric with OCD display name and keys.
 */
package app.dsl.metrics;

class OcdItem extends BaseMetric {
    public OcdItem() {
        this.nameValue = "NameVl_OCD";
        this.upLabel = "OCD Up";
        this.downLabel = "OCD Down";
    }
}
