/*
 * Power manager for the ST327V2 model that hands pin lookup, reset and the pin list to
 * PowerSt327V2Pins, inheriting group methods from BaseDialogFactory.
 */
package hardware.power;

import hardware.power.api.PowerManager2.PinId;
import hardware.power.api.PowerPin;

public final class PowerSt327V2 extends BaseDialogFactory {

    @Override
    public PowerPin findPin(PinId pinId) {
        return PowerSt327V2Pins.valueOf(pinId.name());
    }

    @Override
    public void reset() {
        PowerSt327V2Pins.reset();
    }

    @Override
    public PowerPin[] values() {
        return PowerSt327V2Pins.values();
    }
}
