package com.ralvivan.support.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Whether the SDK's debug output and debug steps are on: they are for debuggable builds of the app.
 */
public final class LogConfig {

    private static boolean enabled;

    public static void init(Context context) {
        enabled = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
