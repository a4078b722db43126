package com.ralvivan.support.openapi;

import app.device.system.SystemOper;

/**
 * What the SDK knows of the handheld it runs on.
 */
public final class ApiInfo {

    private ApiInfo() {
    }

    /**
     * True on one of the handhelds that the SDK drives, i.e. a model that SystemOper detects.
     */
    public static boolean isPlatformCompatible() {
        try {
            return SystemOper.getInstance() != null;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
