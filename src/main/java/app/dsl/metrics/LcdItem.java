/*
 * Configures the inherited up/down metric with LCD display name and keys.
 */
package app.dsl.metrics;

class LcdItem extends BaseMetric {
    public LcdItem() {
        this.nameValue = "NameVl_LCD";
        this.upLabel = "LCD Up";
        this.downLabel = "LCD Down";
    }
}
