/*
 * Builds Disposables out of plain actions.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class Disposables {
    private Disposables() {
    }

    /** A Disposable that runs the action on its first dispose. */
    public static Disposable fromRunnable(Runnable run) {
        final AtomicReference<Runnable> action = new AtomicReference<>(run);
        return new Disposable() {
            @Override
            public void dispose() {
                // getAndSet(null) lets only the first of several, possibly concurrent, dispose
                // calls get the action; every later call sees null and does nothing.
                Runnable r = action.getAndSet(null);
                if (r != null) {
                    r.run();
                }
            }
        };
    }
}
