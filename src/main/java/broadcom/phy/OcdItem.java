/*
 * Counter row for "OCD Up"/"OCD Down", shown as NameVl_OCD.
 */
package broadcom.phy;

class OcdItem extends CounterItem {
    public OcdItem() {
        this.displayName = "NameVl_OCD";
        this.upLabel = "OCD Up";
        this.downLabel = "OCD Down";
    }
}
