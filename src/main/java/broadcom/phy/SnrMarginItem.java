/*
 * SNR-margin row from "SNR (dB) Up"/"SNR (dB) Down", with bare numbers suffixed "dB".
 */
package broadcom.phy;

class SnrMarginItem extends UnitValueItem {
    public SnrMarginItem() {
        this.displayName = "NameVl_SnrMargin";
        this.upLabel = "SNR (dB) Up";
        this.downLabel = "SNR (dB) Down";
        this.unit = "dB";
    }
}
