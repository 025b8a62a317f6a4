package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Disposable wrapper around a task. Slot 0 holds the parent {@link DisposeListener},
 * slot 1 the task's {@link Future} and slot 2 the thread currently running the task.
 */
public final class CancellableTask extends AtomicReferenceArray<Object>
        implements Runnable, Callable<Object>, Disposable {

    public static final long serialVersionUID = -6120223772001106981L;

    /**
     * Marker for slots 0 and 1 once the task has run.
     */
    public static final Object FINISHED = new Object();

    /**
     * Marker for slots 0 and 1 once the task has been disposed.
     */
    public static final Object DISPOSED = new Object();

    /**
     * The wrapped task.
     */
    public final Runnable task;

    public CancellableTask(Runnable task, DisposeListener parent) {
        super(3);
        this.task = task;
        lazySet(0, parent);
    }

    /**
     * Runs the task once, then marks both slots FINISHED unless dispose got there first.
     */
    @Override
    public void run() {
        // record the running thread so that dispose() does not interrupt itself
        lazySet(2, Thread.currentThread());
        try {
            task.run();
        } catch (Throwable e) {
            // Task exceptions go to the global handler and never propagate to the executor.
            RxPlugins.onError(e);
        } finally {
            lazySet(2, null);
            Object o = get(0);
            if (o != DISPOSED && o != null) {
                // The CAS ensures the parent removal happens only once even if dispose races with
                // completion.
                if (compareAndSet(0, o, FINISHED)) {
                    ((DisposeListener) o).remove(this);
                }
            }
            for (; ; ) {
                o = get(1);
                // Loops until slot 1 is FINISHED or already DISPOSED; a DISPOSED value is kept so
                // late setFuture still cancels.
                if (o == DISPOSED || compareAndSet(1, o, FINISHED)) {
                    break;
                }
            }
        }
    }

    @Override
    public Object call() {
        run();
        return null;
    }

    /**
     * Called after submission; if the task already finished the future is ignored, if disposed it
     * is cancelled at once.
     */
    public void setFuture(Future<?> f) {
        for (; ; ) {
            Object o = get(1); // either null, a Future or DISPOSED or FINISHED
            if (o == FINISHED) {
                return;
            }
            if (o == DISPOSED) {
                // Interrupts only when called from a thread other than the one running the task.
                f.cancel(get(2) != Thread.currentThread());
                return;
            }
            if (compareAndSet(1, o, f)) {
                return;
            }
        }
    }

    /**
     * Cancels the future first, then detaches from the parent; both steps are idempotent.
     */
    @Override
    public void dispose() {
        for (; ; ) {
            Object o = get(1);
            if (o == FINISHED || o == DISPOSED) {
                break;
            }
            // A null slot means no future yet; setFuture will see DISPOSED and cancel it.
            if (compareAndSet(1, o, DISPOSED)) {
                if (o != null) {
                    ((Future<?>) o).cancel(get(2) != Thread.currentThread());
                }
                break;
            }
        }

        for (; ; ) {
            Object o = get(0);
            if (o == FINISHED || o == DISPOSED || o == null) {
                return;
            }
            if (compareAndSet(0, o, DISPOSED)) {
                ((DisposeListener) o).remove(this);
                return;
            }
        }
    }
}
