/*
 * Power module for the SpeedTestAPBox process. It stores the process but never uses the device:
 * every call returns false.
 */
package app.power.impl;

import app.power.PowerModule;

import com.ralvivan.support.openapi.SuperModuleConst;

public class IdlePowerModule implements PowerModule {
    SuperModuleConst.ProcessEnum process = null;

    public IdlePowerModule(SuperModuleConst.ProcessEnum process) {
        this.process = process;
    }

    // power on
    @Override
    public boolean powerOn() {
        return false;
    }

    // power off
    @Override
    public boolean powerOff() {
        return false;
    }
}
