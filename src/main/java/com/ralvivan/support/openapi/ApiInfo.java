package com.ralvivan.support.openapi;

import app.device.system.SystemOper;

/**
 * What the SDK runs on: the handhelds whose model SystemOper detects.
 */
public final class ApiInfo {

    private ApiInfo() {
    }

    /**
     * True on a handheld that SystemOper knows; false on any other device.
     */
    public static boolean isPlatformCompatible() {
        try {
            return SystemOper.getInstance() != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Whether a scanner module may be fitted: every known handheld has its scanner pins and port.
     */
    public static boolean mayUhfExits() {
        return isPlatformCompatible();
    }
}
