/*
 * Scheduler built on one ScheduledExecutorService per instance, held in an atomic reference.
 * Direct calls wrap each decorated task in a FutureRunnable and attach the executor's Future;
 * workers share the same executor but track their tasks in their own DisposableGroup. A
 * RejectedExecutionException is passed to RxPlugins.onError and turned into
 * EmptyDisposable.INSTANCE rather than thrown.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class SingleScheduler extends BaseScheduler {
    public final AtomicReference<ScheduledExecutorService> executor = new AtomicReference<ScheduledExecutorService>();

    public static final NamedThreadFactory THREAD_SINGLE_FACTORY;

    /** The name of the system property for setting the thread priority for this Scheduler. */
    static final String KEY_SINGLE_PRIORITY = "rx2.single-priority";

    static final String DEFAULT_THREAD_NAME_PREFIX = "RxSingleScheduler";

    public static final ScheduledExecutorService SHUTDOWN_EXECUTOR;

    static {
        // A pool with no core threads that is shut down at once, so it rejects every task it is
        // given.
        SHUTDOWN_EXECUTOR = Executors.newScheduledThreadPool(0);
        SHUTDOWN_EXECUTOR.shutdown();

        // Reads rx2.single-priority, defaulting to normal priority, and clamps it to the valid
        // range, so 15 becomes 10 and 0 becomes 1.
        int priority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY,
                Integer.getInteger(KEY_SINGLE_PRIORITY, Thread.NORM_PRIORITY)));

        THREAD_SINGLE_FACTORY = new NamedThreadFactory(DEFAULT_THREAD_NAME_PREFIX, priority, true);
    }

    public SingleScheduler() {
        this(THREAD_SINGLE_FACTORY);
    }

    public SingleScheduler(ThreadFactory threadFactory) {
        this.executor.lazySet(createExecutor(threadFactory));
    }

    public static ScheduledExecutorService createExecutor(ThreadFactory threadFactory) {
        return ScheduledExecutors.create(threadFactory);
    }

    @Override
    public Worker createWorker() {
        return new SingleWorker(executor.get());
    }

    @Override
    public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
        final FutureRunnable f = new FutureRunnable(RxPlugins.onSchedule(run));
        try {
            Future<?> fut;
            // A non-positive delay submits for immediate execution; otherwise the task is
            // scheduled after the delay in the given unit.
            if (delay <= 0) {
                fut = executor.get().submit(f);
            } else {
                fut = executor.get().schedule(f, delay, unit);
            }
            // The Future is attached only after submission succeeds; on rejection the empty
            // disposable is returned instead.
            f.setFuture(fut);
        } catch (RejectedExecutionException e) {
            RxPlugins.onError(e);
            return EmptyDisposable.INSTANCE;
        }

        return f;
    }

    @Override
    public Disposable schedulePeriodicallyDirect(Runnable run, long initialDelay, long period, TimeUnit unit) {

        Runnable decoratedRun = RxPlugins.onSchedule(run);

        // A non-positive period falls back to a one-shot run, scheduled exactly as scheduleDirect
        // does.
        if (period <= 0) {
            final ScheduledExecutorService exec = executor.get();
            FutureRunnable task = new FutureRunnable(decoratedRun);
            try {
                Future<?> fut;
                if (initialDelay <= 0) {
                    fut = exec.submit(task);
                } else {
                    fut = exec.schedule(task, initialDelay, unit);
                }
                task.setFuture(fut);
            } catch (RejectedExecutionException e) {
                RxPlugins.onError(e);
                return EmptyDisposable.INSTANCE;
            }
            return task;
        } else {
            FutureRunnable periodicRunnable = new FutureRunnable(decoratedRun);

            Future<?> f;
            try {
                // Fixed-rate: starts are spaced one period apart from initialDelay, not from the
                // end of each run.
                f = executor.get().scheduleAtFixedRate(periodicRunnable, initialDelay, period, unit);
                periodicRunnable.setFuture(f);
            } catch (RejectedExecutionException e) {
                RxPlugins.onError(e);
                return EmptyDisposable.INSTANCE;
            }
            return periodicRunnable;
        }
    }

    /**
     * Worker that keeps every task it creates in its own group so dispose can reach them.
     */
    public static final class SingleWorker extends BaseScheduler.Worker {

        public final ScheduledExecutorService executor;

        public final DisposableGroup tasks;

        public volatile boolean disposed;

        public SingleWorker(ScheduledExecutorService executor) {
            this.executor = executor;
            this.tasks = new DisposableGroup();
        }

        @Override
        public void dispose() {
            // Repeated calls after the first see the flag set and return without touching the
            // group.
            if (!disposed) {
                disposed = true;
                tasks.dispose();
            }
        }

        @Override
        public Disposable schedule(Runnable action, long delayTime, TimeUnit unit) {
            // A disposed worker accepts nothing new and hands back the empty disposable.
            if (disposed) {
                return EmptyDisposable.INSTANCE;
            }

            Runnable decoratedRun = RxPlugins.onSchedule(action);

            // The task is added to the group before it is submitted, so the group holds it from
            // the moment it can run.
            CancellableTask task = new CancellableTask(decoratedRun, tasks);
            tasks.add(task);
            try {
                Future<?> future;
                if (delayTime <= 0) {
                    // The Callable cast selects the submit and schedule overloads that take a
                    // Callable.
                    future = executor.submit((Callable<Object>)task);
                } else {
                    future = executor.schedule((Callable<Object>)task, delayTime, unit);
                }
                task.setFuture(future);
            } catch (RejectedExecutionException ex) {
                // Rejection disposes the whole worker, not just this task, so later schedule calls
                // return the empty disposable at once.
                dispose();
                RxPlugins.onError(ex);
                return EmptyDisposable.INSTANCE;
            }

            return task;
        }

    }
}
