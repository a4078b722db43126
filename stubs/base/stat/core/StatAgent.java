package base.stat.core;

import android.content.Context;

/**
 * Stand-in for a page-statistics agent (its calls are those of a statistics SDK that sends page
 * visits to a remote server with an app key): it records nothing and sends nothing.
 */
public final class StatAgent {
    private StatAgent() {
    }

    public static void setEnabled(boolean enabled) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
