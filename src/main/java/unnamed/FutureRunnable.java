package unnamed;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A task submitted to an executor, once or periodically; dispose cancels its Future. A task that
 * throws is reported and not run again.
 */
public final class FutureRunnable extends AtomicReference<Future<?>> implements Runnable, Disposable {
    /**
     * This marker is compared by identity. It is never run or cancelled.
     */
    private static final Future<?> DISPOSED = new FutureTask<Void>(() -> null);

    private final Runnable task;
    private volatile Thread runner;

    public FutureRunnable(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The runner thread is recorded so that a dispose from inside the task cancels without
        // interrupting its own thread.
        runner = Thread.currentThread();
        try {
            task.run();
        } catch (Throwable e) {
            // The future is disposed first, so a periodic task that throws is not scheduled again.
            dispose();
            RxPlugins.onError(e);
        } finally {
            runner = null;
        }
    }

    /** Called after submission; cancels the future at once when already disposed. */
    public void setFuture(Future<?> f) {
        if (!compareAndSet(null, f)) {
            // Here dispose won the race, so the new future is cancelled at once. It is interrupted
            // only if this is not the running thread.
            f.cancel(runner != Thread.currentThread());
        }
    }

    @Override
    public void dispose() {
        Future<?> f = getAndSet(DISPOSED);
        if (f != null && f != DISPOSED) {
            f.cancel(runner != Thread.currentThread());
        }
    }
}
