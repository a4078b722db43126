/*
 * Counter row for "INP Up"/"INP Down", shown as NameVl_INP.
 */
package broadcom.phy;

class InpItem extends CounterItem {
    public InpItem() {
        this.displayName = "NameVl_INP";
        this.upLabel = "INP Up";
        this.downLabel = "INP Down";
    }
}
