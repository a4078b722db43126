/*
 * Transmit-power row from "Pwr(dBm) Up"/"Pwr(dBm) Down", with bare numbers suffixed "dBm".
 */
package broadcom.phy;

class TxPowerItem extends UnitValueItem {
    public TxPowerItem() {
        this.displayName = "NameVl_TxPower";
        this.upLabel = "Pwr(dBm) Up";
        this.downLabel = "Pwr(dBm) Down";
        this.unit = "dBm";
    }
}
