package standin;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep as on a handheld: the thread waits for real (Robolectric's clock only moves on), for code that
 * sleeps before it reads a device's answer, such as the DSL modem links; the stand-ins answer at once, so a real wait
 * ends after 200 ms, while Robolectric's clock moves on by the whole time. Tests that talk to such a peer name it in
 * their @Config.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowSleepingSystemClock extends ShadowPausedSystemClock {
    private static final long REAL = 200;

    @Implementation
    protected static void sleep(long millis) {
        ShadowPausedSystemClock.sleep(millis);
        long until = System.currentTimeMillis() + Math.min(millis, REAL);
        boolean interrupted = false;
        for (long left = until - System.currentTimeMillis(); left > 0; left = until - System.currentTimeMillis()) {
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                interrupted = true; // like SystemClock.sleep, which keeps sleeping and keeps the interrupt
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
