/*
 * Counter row for "HEC Up"/"HEC Down", shown as NameVl_HEC.
 */
package broadcom.phy;

class HecItem extends CounterItem {
    public HecItem() {
        this.displayName = "NameVl_HEC";
        this.upLabel = "HEC Up";
        this.downLabel = "HEC Down";
    }
}
