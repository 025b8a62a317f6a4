package unnamed;

import android.os.SystemClock;

/** Refuses a second click that comes too soon after the last allowed one. */
public class ClickGuard {
    private static long lastClick;

    public static boolean isAllowed() {
        return isAllowed(1000);
    }

    public static synchronized boolean isAllowed(int ms) {
        long now = SystemClock.elapsedRealtime();
        // a clock behind the last click has restarted (a new boot): the click is allowed
        if (lastClick != 0 && now >= lastClick && now - lastClick < ms) return false;
        lastClick = now;
        return true;
    }
}
