/*
 * Opens or closes the Wifi6 box through ModuleStatusChecker and returns its boolean.
 */
package com.ralvivan.support.openapi;

import app.module.ModuleStatusChecker;

public class Wifi6BoxOperApi {

    public static boolean openWifi6Box() {
        return ModuleStatusChecker.openWifi6Box();
    }

    public static boolean stopWifi6Box() {
        return ModuleStatusChecker.closeWifi6Box();
    }

}
