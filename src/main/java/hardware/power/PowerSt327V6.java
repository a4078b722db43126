/*
 * Power manager for the ST327V6 model, backed by PowerSt327V6Pins for lookup, reset and listing.
 * Group switching only ever turns pins off, and of all the groups only ALL and RED_LIGHT change
 * any pin. The LAN group's state is read back from its pin file.
 */
package hardware.power;

import hardware.power.api.PowerManager2.PinId;
import hardware.power.api.PowerManager2.PowerGroup;
import hardware.power.api.PowerPin;

public final class PowerSt327V6 extends BaseDialogFactory {

    @Override
    public PowerPin findPin(PinId pinId) {
        return PowerSt327V6Pins.valueOf(pinId.name());
    }

    @Override
    public void reset() {
        PowerSt327V6Pins.reset();
    }

    @Override
    public PowerPin[] values() {
        return PowerSt327V6Pins.values();
    }

    @Override
    public void setGroupState(PowerGroup group, boolean enabled) {
        // Groups are only ever switched off here
        if (enabled) {
            return;
        }
        // SMART_IR, SPEED, ONU, LAN, FSM, TDR and BAT_BACK have no pins to switch off here.
        switch (group) {
            case SMART_IR:
                break;
            case SPEED:
                break;
            case ONU:
                break;
            case LAN:
                break;
            case FSM:
                break;
            case TDR:
                break;
            case BAT_BACK:
                break;
            case ALL:
                // Turns off only the nine listed pins; all other V6 pins keep their state.
                for (PowerSt327V6Pins pin : PowerSt327V6Pins.values()) {
                    if (pin == PowerSt327V6Pins._3V3_EN
                            || pin == PowerSt327V6Pins._5IN1_GPIO
                            || pin == PowerSt327V6Pins._5IN_BAT_EN
                            || pin == PowerSt327V6Pins.BACK_5V_EN
                            || pin == PowerSt327V6Pins.BACK_GPIO1
                            || pin == PowerSt327V6Pins.BACK_GPIO2
                            || pin == PowerSt327V6Pins.BAT_BACK_EN
                            || pin == PowerSt327V6Pins.OPT_EN
                            || pin == PowerSt327V6Pins.UART4_3V3_EN) {
                        pin.setEnabled(false);
                    }
                }
                break;
            case RED_LIGHT:
                // Goes through the PowerSt327V5Pins red-light constant, not a PowerSt327V6Pins
                // one.
                PowerSt327V5Pins.GPIO_REDLIGHT.setEnabled(false);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean isGroupEnabled(PowerGroup group) {
        // Every group except LAN reports true; LAN is on only when its file holds exactly "1".
        boolean enabled;
        switch (group) {
            case LAN:
                enabled = "1".equalsIgnoreCase(FileIo.readFile(PowerSt327V6Pins.LAN1_3V3_EN.getPath()));
                break;
            case ALL:
            default:
                enabled = true;
        }
        return enabled;
    }
}
