/*
 * Max-rate row from the keys the parser builds for "Max" lines. A bare number gets " Kbps".
 */
package broadcom.phy;

class MaxSpeedItem extends UnitValueItem {
    public MaxSpeedItem() {
        this.displayName = "NameVl_MaxSpeed";
        this.upLabel = "Upstream Max rate";
        this.downLabel = "Downstream Max rate";
        this.unit = " Kbps";
    }
}
