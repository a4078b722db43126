/*
 * Power module for SpeedProcess and OnuSpeedProcess. Both calls do nothing and return false, and
 * the stored process is never read.
 */
package app.power.impl;

import app.power.PowerModule;

import com.ralvivan.support.openapi.SuperModuleConst;

public class NoopPowerModule implements PowerModule {
    SuperModuleConst.ProcessEnum process = null;

    public NoopPowerModule(SuperModuleConst.ProcessEnum process) {
        this.process = process;
    }

    @Override
    public boolean powerOn() {
        return false;
    }

    @Override
    public boolean powerOff() {
        return false;
    }
}
