/*
 * Power manager for the ST327V5 model. Pin lookup, reset and listing go to PowerSt327V5Pins. Group
 * switching writes "1" or "0" straight to each pin's file through FileIo, except for ALL and
 * RED_LIGHT, which go through the pins' own setEnabled. Only the LAN group's state is read back
 * from hardware.
 */
package hardware.power;

import hardware.power.api.PowerManager2.PinId;
import hardware.power.api.PowerManager2.PowerGroup;
import hardware.power.api.PowerPin;

public final class PowerSt327V5 extends BaseDialogFactory {

    @Override
    public PowerPin findPin(PinId pinId) {
        return PowerSt327V5Pins.valueOf(pinId.name());
    }

    @Override
    public void reset() {
        PowerSt327V5Pins.reset();
    }

    @Override
    public PowerPin[] values() {
        return PowerSt327V5Pins.values();
    }

    @Override
    public void setGroupState(PowerGroup group, boolean enabled) {
        // The write order below is the order the pins change; a pin file that is missing or not
        // writable is skipped without notice.
        switch (group) {
            // SMART_IR and LAN have no pins to switch on this model.
            case SMART_IR:
                break;
            case XDSL:
                // ADSL_5V_EN also belongs to ONU and TDR, and DSL_VBAT_EN also to ONU, so
                // switching XDSL off also cuts those shared pins for the other groups.
                FileIo.writeFile(enabled ? "1" : "0", PowerSt327V5Pins.ADSL_5V_EN.getPath());
                FileIo.writeFile(enabled ? "1" : "0", PowerSt327V5Pins.DSL_VBAT_EN.getPath());
                FileIo.writeFile(enabled ? "1" : "0", PowerSt327V5Pins.ADSL_EN.getPath());
                FileIo.writeFile(enabled ? "1" : "0", PowerSt327V5Pins.UART_IC_PWR_EN.getPath());
                break;
            case ONU:
                FileIo.writeFile(enabled ? "1" : "0", PowerSt327V5Pins.ONU_BAT_EN.getPath());
                FileIo.writeFile(enabled ? "1" : "0", PowerSt327V5Pins.ADSL_5V_EN.getPath());
                FileIo.writeFile(enabled ? "1" : "0", PowerSt327V5Pins.DSL_VBAT_EN.getPath());
                break;
            case LAN:
                break;
            case TDR:
                // TDR writes seven pins; for example, disabling it writes "0" to all seven,
                // ADSL_5V_EN and ADSL_EN included.
                FileIo.writeFile(enabled ? "1" : "0", PowerSt327V5Pins._5IN_BAT_EN.getPath());
                FileIo.writeFile(enabled ? "1" : "0", PowerSt327V5Pins._5IN1_EN.getPath());
                FileIo.writeFile(enabled ? "1" : "0", PowerSt327V5Pins._5IN1_GPIO.getPath());
                FileIo.writeFile(enabled ? "1" : "0", PowerSt327V5Pins.ADSL_5V_EN.getPath());
                FileIo.writeFile(enabled ? "1" : "0", PowerSt327V5Pins.ADSL_EN.getPath());
                FileIo.writeFile(enabled ? "1" : "0", PowerSt327V5Pins.TRACKER_EN.getPath());
                FileIo.writeFile(enabled ? "1" : "0", PowerSt327V5Pins.ADSL_CL_EN.getPath());
                break;
            case BAT_BACK:
                FileIo.writeFile(enabled ? "1" : "0", PowerSt327V5Pins.BAT_BACK_EN.getPath());
                break;
            case ALL:
                // Only switching everything off has an effect: the thirteen pins listed below are
                // set off one by one, and every other pin keeps its state.
                if (enabled) {
                    // Switching all groups on does nothing
                    break;
                } else {
                    for (PowerSt327V5Pins pin : PowerSt327V5Pins.values()) {
                        if (pin == PowerSt327V5Pins.BACK_5V_EN
                                || pin == PowerSt327V5Pins.BACK_GPIO1
                                || pin == PowerSt327V5Pins.BACK_GPIO2
                                || pin == PowerSt327V5Pins.BAT_BACK_EN
                                || pin == PowerSt327V5Pins.DSL_VBAT_EN
                                || pin == PowerSt327V5Pins.ONU_BAT_EN
                                || pin == PowerSt327V5Pins.OPT_EN
                                || pin == PowerSt327V5Pins.SENTER_ADSL_AUDIO_SE
                                || pin == PowerSt327V5Pins.SENTER_GPS_EN
                                || pin == PowerSt327V5Pins.TRACKER_PWR_EN
                                || pin == PowerSt327V5Pins.UART_IC_PWR_EN
                                || pin == PowerSt327V5Pins.UART_SEL1
                                || pin == PowerSt327V5Pins.UART_SEL2) {
                            pin.setEnabled(false);
                        }
                    }
                }
                break;
            case RED_LIGHT:
                // The enabled flag is ignored here, so this case turns the red light off even when
                // asked to turn it on.
                PowerSt327V5Pins.GPIO_REDLIGHT.setEnabled(false);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isGroupEnabled(PowerGroup group) {
        // Every group except LAN reports true, whatever its pins hold.
        boolean enabled;
        switch (group) {
            case LAN:
                // The file must hold exactly "1", with no trailing newline or spaces, to count as
                // on; a missing or unreadable file reads as "" and so gives false.
                enabled = "1".equalsIgnoreCase(FileIo.readFile(PowerSt327V5Pins.LAN1_3V3_EN.getPath()));
                break;
            case ALL:
            default:
                enabled = true;
        }
        return enabled;
    }
}
