/*
 * Counter row for "FEC Up"/"FEC Down", shown as NameVl_FEC.
 */
package broadcom.phy;

class FecItem extends CounterItem {
    public FecItem() {
        this.displayName = "NameVl_FEC";
        this.upLabel = "FEC Up";
        this.downLabel = "FEC Down";
    }
}
