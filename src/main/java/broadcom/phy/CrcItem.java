/*
 * Counter row for "CRC Up"/"CRC Down", shown as NameVl_CRC.
 */
package broadcom.phy;

class CrcItem extends CounterItem {
    public CrcItem() {
        this.displayName = "NameVl_CRC";
        this.upLabel = "CRC Up";
        this.downLabel = "CRC Down";
    }
}
