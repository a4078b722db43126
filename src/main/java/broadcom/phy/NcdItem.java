/*
 * Counter row for "NCD Up"/"NCD Down", shown as NameVl_NCD.
 */
package broadcom.phy;

class NcdItem extends CounterItem {
    public NcdItem() {
        this.displayName = "NameVl_NCD";
        this.upLabel = "NCD Up";
        this.downLabel = "NCD Down";
    }
}
