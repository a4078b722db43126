/*
 * Power manager for the ST327V3 model that uses the PowerSt327V4Pins pin set for lookup, reset and
 * listing, the same set PowerSt327V4 uses.
 */
package hardware.power;

import hardware.power.api.PowerManager2.PinId;
import hardware.power.api.PowerPin;

public final class PowerSt327V3 extends BaseDialogFactory {

    @Override
    public PowerPin findPin(PinId pinId) {
        return PowerSt327V4Pins.valueOf(pinId.name());
    }

    @Override
    public void reset() {
        PowerSt327V4Pins.reset();
    }

    @Override
    public PowerPin[] values() {
        return PowerSt327V4Pins.values();
    }
}
