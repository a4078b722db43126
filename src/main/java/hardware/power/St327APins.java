package hardware.power;

import hardware.power.api.PowerManager2.PinId;
import hardware.power.api.PowerPin;

/**
 * Power manager of the ST327A, which has the ST327's power pins.
 */
public final class St327APins extends BaseDialogFactory {

    @Override
    public PowerPin findPin(PinId pinId) {
        return St327Pins.Pin.valueOf(pinId.name());
    }

    @Override
    public void reset() {
        St327Pins.Pin.reset();
    }

    @Override
    public PowerPin[] values() {
        return St327Pins.Pin.values();
    }
}
