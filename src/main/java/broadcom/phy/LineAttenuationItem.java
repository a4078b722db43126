/*
 * Attenuation row from "Attn(dB) Up"/"Attn(dB) Down", with bare numbers suffixed "dB".
 */
package broadcom.phy;

class LineAttenuationItem extends UnitValueItem {
    public LineAttenuationItem() {
        this.displayName = "NameVl_LineAttn";
        this.upLabel = "Attn(dB) Up";
        this.downLabel = "Attn(dB) Down";
        this.unit = "dB";
    }
}
