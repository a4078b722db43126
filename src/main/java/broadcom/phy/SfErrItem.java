/*
 * Counter row for "SFErr Up"/"SFErr Down", shown as NameVl_SFERR.
 */
package broadcom.phy;

class SfErrItem extends CounterItem {
    public SfErrItem() {
        this.displayName = "NameVl_SFERR";
        this.upLabel = "SFErr Up";
        this.downLabel = "SFErr Down";
    }
}
