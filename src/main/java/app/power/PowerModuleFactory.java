/*
 * Picks a PowerModule implementation for a process kind. Pairs of process kinds share one
 * implementation. Any process kind without a case gets null.
 */
package app.power;

import app.power.impl.BtPowerModule;
import app.power.impl.IdlePowerModule;
import app.power.impl.NoopPowerModule;
import app.power.impl.PowerModule114;

import com.ralvivan.support.openapi.SuperModuleConst;

public class PowerModuleFactory {
    public static PowerModule create(SuperModuleConst.ProcessEnum flow) {
        switch (flow) {
            case Banana116:
            case BananaCherry:
                return new PowerModule114(flow);
            case SpeedTestAPBox:
                return new IdlePowerModule(flow);
            case SpeedProcess:
            case OnuSpeedProcess:
                return new NoopPowerModule(flow);
            case Banan113BTONUProgress:
            case Banan113BTProgress:
                return new BtPowerModule(flow);
        }
        // Reached for any process kind that is not listed. A null flow throws earlier, in the
        // switch.
        return null;
    }
}
