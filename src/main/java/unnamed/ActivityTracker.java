/*
 * Keeps weak references to activities in one shared instance and prunes cleared ones each time a
 * new activity is tracked.
 */
package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** Remembers the activities created, without keeping them alive. */
public class ActivityTracker {
    private static final ActivityTracker INSTANCE = new ActivityTracker();
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void track(Activity activity) {
        // Walking backwards lets remove(i) run without skipping the next entry.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).get() == null) activities.remove(i);
        }
        activities.add(new WeakReference<>(activity));
    }
}
