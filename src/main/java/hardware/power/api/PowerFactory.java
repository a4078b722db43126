/*
 * Builds the PowerManager2 for the running device from the product model that the SystemOper
 * singleton reports. ST327 and ST327A get their pin classes directly, while ST327V2 to ST327V6 get
 * the matching PowerSt327V* manager. Each call returns a new instance, and any other model throws
 * IllegalStateException.
 */
package hardware.power.api;

import app.device.system.SystemOper;
import hardware.power.PowerSt327V2;
import hardware.power.PowerSt327V3;
import hardware.power.PowerSt327V4;
import hardware.power.PowerSt327V5;
import hardware.power.PowerSt327V6;
import hardware.power.St327APins;
import hardware.power.St327Pins;

public final class PowerFactory {
    public static PowerManager2 create() {
        SystemOper.ProductModel type = SystemOper.getInstance().getProductModel();
        switch (type) {
            case ST327:
                return new St327Pins();
            case ST327A:
                return new St327APins();
            case ST327V2:
                return new PowerSt327V2();
            case ST327V3:
                return new PowerSt327V3();
            case ST327V4:
                return new PowerSt327V4();
            case ST327V5:
                return new PowerSt327V5();
            case ST327V6:
                return new PowerSt327V6();
            default:
                // Reached by any model without a case above, so callers must not call create on
                // other hardware.
                throw new IllegalStateException("Cannot run on this platform!!!");
        }
    }
}
