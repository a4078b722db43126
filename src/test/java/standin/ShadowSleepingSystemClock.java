package standin;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep as on a handheld: the thread waits for real (Robolectric's clock only moves on), for code that
 * sleeps before it reads a device's answer, such as the DSL modem links. Tests that talk to such a peer name it in
 * their @Config.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowSleepingSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        ShadowPausedSystemClock.sleep(millis);
        long until = System.currentTimeMillis() + millis;
        boolean interrupted = false;
        for (long left = millis; left > 0; left = until - System.currentTimeMillis()) {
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
