/*
 * Provides one shared instance whose methods do nothing; getInstance ignores its Context, and
 * reportThrowable and handleCode discard their arguments.
 */
package app.spider;

import android.content.Context;

public class SpiderHelper {
    private static SpiderHelper INSTANCE = new SpiderHelper();
    public static final String TAG = "SpiderMan";
    private SpiderHelper() {

    }

    public static SpiderHelper getInstance(Context context) {
        return INSTANCE;
    }


    public static void reportThrowable(Throwable throwable) {
        // no-op
    }

    public void handleCode(int logcode) {
        // no-op
    }
}
