/*
 * Keeps its tasks in a set guarded by its own lock; replacing the set with null marks the group
 * disposed, and from then on add disposes its argument.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * Disposes all the tasks it tracks at once; a task added afterwards is disposed at once.
 */
public final class DisposableGroup implements Disposable, DisposeListener {
    private Set<Disposable> tasks = new HashSet<>();

    @Override
    public boolean add(Disposable d) {
        synchronized (this) {
            if (tasks != null) {
                tasks.add(d);
                return true;
            }
        }
        // Runs outside the lock, so the task's dispose never runs while this group is held.
        d.dispose();
        return false;
    }

    @Override
    public synchronized void remove(Disposable d) {
        if (tasks != null) {
            tasks.remove(d);
        }
    }

    @Override
    public void dispose() {
        Set<Disposable> set;
        synchronized (this) {
            set = tasks;
            // Taking the set out under the lock lets only one dispose call run the loop.
            tasks = null;
        }
        if (set != null) {
            for (Disposable d : set) {
                d.dispose();
            }
        }
    }
}
