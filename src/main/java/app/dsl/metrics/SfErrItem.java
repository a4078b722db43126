/*
 * Configures the inherited up/down metric with SFErr display name and keys.
 */
package app.dsl.metrics;

class SfErrItem extends BaseMetric {
    public SfErrItem() {
        this.nameValue = "NameVl_SFERR";
        this.upLabel = "SFErr Up";
        this.downLabel = "SFErr Down";
    }
}
