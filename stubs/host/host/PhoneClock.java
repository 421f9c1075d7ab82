package host;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.lang.reflect.Field;

/**
 * The phone's clock. Robolectric's paused clock (which the app's System.currentTimeMillis reads)
 * stands still while the app's code runs and moves only when the looper's time is moved on; a
 * phone's clock moves on all the time. This Robolectric shadow of SystemClock moves Robolectric's
 * clock on by the real time passed whenever the time is read, so that two moments of the app's
 * code read two times, as on a phone. HostBase installs it.
 */
@Implements(SystemClock.class)
public class PhoneClock extends ShadowPausedSystemClock {

    private static final Field UPTIME = field("currentUptimeNs");
    private static final Field REALTIME = field("currentRealtimeNs");
    /** The real time (System.nanoTime) up to which Robolectric's clock has been moved on. */
    private static long since = System.nanoTime();

    private static Field field(String name) {
        try {
            Field f = ShadowPausedSystemClock.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("Robolectric's paused clock has no " + name, e);
        }
    }

    /** Moves Robolectric's clock on by the real time passed since the last time it was read. */
    private static void passTime() {
        synchronized (ShadowPausedSystemClock.class) {
            long now = System.nanoTime();
            try {
                // Both clocks move by the same real interval, so 3 ms of nanoTime adds 3,000,000
                // ns to uptime and to realtime alike, where Robolectric's own paused clock would
                // add nothing.
                UPTIME.setLong(null, UPTIME.getLong(null) + now - since);
                REALTIME.setLong(null, REALTIME.getLong(null) + now - since);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            since = now;
        }
    }

    @Implementation
    protected static long uptimeMillis() {
        passTime();
        return ShadowPausedSystemClock.uptimeMillis();
    }

    @Implementation
    protected static long uptimeNanos() {
        passTime();
        return ShadowPausedSystemClock.uptimeNanos();
    }

    @Implementation
    protected static long elapsedRealtime() {
        passTime();
        return ShadowPausedSystemClock.elapsedRealtime();
    }

    @Implementation
    protected static long elapsedRealtimeNanos() {
        passTime();
        return ShadowPausedSystemClock.elapsedRealtimeNanos();
    }

    @Implementation
    protected static boolean setCurrentTimeMillis(long millis) {
        passTime();
        return ShadowPausedSystemClock.setCurrentTimeMillis(millis);
    }

    @Resetter
    public static void reset() {
        ShadowPausedSystemClock.reset();
        synchronized (ShadowPausedSystemClock.class) {
            // The real-time mark starts again with the reset, so time that passed before a reset
            // is never added after it.
            since = System.nanoTime();
        }
    }
}
