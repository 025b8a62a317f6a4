package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on some thread or threads; a {@link Worker} runs its own tasks in order.
 */
public abstract class BaseScheduler {

    public abstract Worker createWorker();

    public Disposable scheduleDirect(Runnable run) {
        return scheduleDirect(run, 0L, TimeUnit.NANOSECONDS);
    }

    /** Runs the task on a new worker, which is disposed once the task is done. */
    public Disposable scheduleDirect(final Runnable run, long delay, TimeUnit unit) {
        final Worker w = createWorker();
        w.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    run.run();
                } finally {
                    w.dispose();
                }
            }
        }, delay, unit);
        return w;
    }

    public Disposable schedulePeriodicallyDirect(final Runnable run, long initialDelay, final long period, final TimeUnit unit) {
        final Worker w = createWorker();
        w.schedule(new Runnable() {
            @Override
            public void run() {
                run.run();
                w.schedule(this, period, unit);
            }
        }, initialDelay, unit);
        return w;
    }

    public abstract static class Worker implements Disposable {
        public Disposable schedule(Runnable run) {
            return schedule(run, 0L, TimeUnit.NANOSECONDS);
        }

        public abstract Disposable schedule(Runnable run, long delay, TimeUnit unit);

        public long now(TimeUnit unit) {
            return unit.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        }
    }
}
