/*
 * A scheduler that runs work on the calling thread. Direct scheduling runs a task at once, or
 * sleeps the caller for the delay and then runs it. Each Worker keeps a priority queue of
 * TimedRunnables ordered by time and then by sequence number. The first enqueue call drains the
 * queue, while nested calls made from running tasks only add to it. Delayed worker tasks are
 * wrapped in SleepRunnable, which blocks until its time and checks for disposal again before
 * running.
 */
package unnamed;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class ImmediateScheduler extends BaseScheduler
{
    public static final ImmediateScheduler INSTANCE;
    
    public static ImmediateScheduler getInstance()
    {
        return ImmediateScheduler.INSTANCE;
    }
    
    @Override
    public BaseScheduler.Worker createWorker()
    {
        return new Worker();
    }
    
    @Override
    public Disposable scheduleDirect(final Runnable run)
    {
        // The task has already finished when this returns, so the returned disposable has nothing
        // left to cancel.
        run.run();
        return EmptyDisposable.INSTANCE;
    }
    
    @Override
    public Disposable scheduleDirect(final Runnable run, final long delay, final TimeUnit unit)
    {
        try
        {
            // Blocks the calling thread for the whole delay; TimeUnit.sleep does not wait at all
            // for zero or negative delays.
            unit.sleep(delay);
            run.run();
        }
        catch (InterruptedException ex)
        {
            // Restores the interrupt flag and reports the error; the task is not run.
            Thread.currentThread().interrupt();
            RxPlugins.onError(ex);
        }
        return EmptyDisposable.INSTANCE;
    }
    
    static
    {
        INSTANCE = new ImmediateScheduler();
    }
    
    public static final class SleepRunnable implements Runnable
    {
        public final Runnable decorated;
        public final long execTime;
        public final Worker worker;
        
        public SleepRunnable(final Runnable decorated, final Worker worker, final long execTime)
        {
            this.decorated = decorated;
            this.worker = worker;
            this.execTime = execTime;
        }
        
        @Override
        public void run()
        {
            // Disposal is checked before and after the wait, so a worker disposed during the sleep
            // does not run the task.
            if (!this.worker.disposed)
            {
                final long now = this.worker.now(TimeUnit.MILLISECONDS);
                final long l = this.execTime;
                // A time that has already passed runs the task without sleeping.
                if (l > now)
                {
                    final long wait = l - now;
                    if (wait > 0L)
                    {
                        try
                        {
                            Thread.sleep(wait);
                        }
                        catch (InterruptedException ex)
                        {
                            Thread.currentThread().interrupt();
                            RxPlugins.onError(ex);
                            // An interrupted wait drops the task instead of running it early.
                            return;
                        }
                    }
                }
                if (!this.worker.disposed)
                {
                    this.decorated.run();
                }
            }
        }
    }
    
    public static final class TimedRunnable implements Comparable<TimedRunnable>
    {
        public final long execTime;
        /**
         * Set by DisposeTask; the drain loop skips flagged tasks.
         */
        public volatile boolean disposed;
        public final Runnable runnable;
        public final int sequence;
        
        /**
         * time is unboxed here, so a null Long throws NullPointerException.
         */
        public TimedRunnable(final Runnable run, final Long time, final int count)
        {
            this.runnable = run;
            this.execTime = time;
            this.sequence = count;
        }
        
        @Override
        public int compareTo(final TimedRunnable that)
        {
            final int a = Long.compare(this.execTime, that.execTime);
            // Equal times fall back to sequence, so tasks due in the same millisecond run in
            // submission order.
            return (a == 0) ? Integer.compare(this.sequence, that.sequence) : a;
        }
    }
    
    public static final class Worker extends BaseScheduler.Worker implements Disposable
    {
        public volatile boolean disposed;
        public final PriorityBlockingQueue<TimedRunnable> queue;
        /**
         * Counts enqueue calls the drain loop has not yet accounted for; non-zero means a drain is
         * already running.
         */
        public final AtomicInteger wip;
        /**
         * Supplies rising sequence numbers for tie-breaking.
         */
        public final AtomicInteger counter;
        
        public Worker()
        {
            this.queue = new PriorityBlockingQueue<TimedRunnable>();
            this.wip = new AtomicInteger();
            this.counter = new AtomicInteger();
        }
        
        @Override
        public Disposable schedule(final Runnable run)
        {
            // An immediate task uses the current time, so it runs after tasks already due earlier.
            return this.enqueue(run, this.now(TimeUnit.MILLISECONDS));
        }
        
        @Override
        public Disposable schedule(final Runnable run, final long delay, final TimeUnit unit)
        {
            final long execTime = this.now(TimeUnit.MILLISECONDS) + unit.toMillis(delay);
            // The drain runs tasks in order on one thread, so a delayed task's sleep also holds
            // back every task queued after it.
            return this.enqueue(new SleepRunnable(run, this, execTime), execTime);
        }
        
        @Override
        public void dispose()
        {
            // Only sets the flag; the drain loop sees it on its next pass, stops and clears the
            // queue.
            this.disposed = true;
        }
        
        public Disposable enqueue(final Runnable run, final long execTime)
        {
            // Once disposed, new tasks are dropped without being run.
            if (this.disposed)
            {
                return EmptyDisposable.INSTANCE;
            }
            final TimedRunnable timedRunnable = new TimedRunnable(run, execTime, this.counter.incrementAndGet());
            this.queue.add(timedRunnable);
            // Only the first caller drains the queue; nested calls just add their task.
            if (this.wip.getAndIncrement() == 0)
            {
                // Trace: the drainer starts with wip at 1. Task A enqueues B, so wip becomes 2. B
                // is polled and run. The first empty poll subtracts 1 and leaves 1, so the loop
                // polls again. The second empty poll reaches 0 and returns.
                int missed = 1;
                while (!this.disposed)
                {
                    final TimedRunnable polled = this.queue.poll();
                    if (polled == null)
                    {
                        missed = this.wip.addAndGet(-missed);
                        if (missed == 0)
                        {
                            // The drainer's own task has already run or been skipped, so nothing
                            // is left to cancel.
                            return EmptyDisposable.INSTANCE;
                        }
                        continue;
                    }
                    else
                    {
                        // Skips tasks cancelled through their DisposeTask.
                        if (!polled.disposed)
                        {
                            polled.runnable.run();
                        }
                    }
                }
                // Reached only after disposal; the remaining tasks are discarded.
                this.queue.clear();
                return EmptyDisposable.INSTANCE;
            }
            // A nested call gets a handle that can still cancel its task before the drainer
            // reaches it.
            return Disposables.fromRunnable(new DisposeTask(timedRunnable));
        }
        
        public final class DisposeTask implements Runnable
        {
            public final TimedRunnable timedRunnable;
            
            public DisposeTask(final TimedRunnable timedRunnable)
            {
                this.timedRunnable = timedRunnable;
            }
            
            @Override
            public void run()
            {
                // The flag also covers a task the drainer has already polled but not yet checked,
                // which remove cannot reach.
                this.timedRunnable.disposed = true;
                Worker.this.queue.remove(this.timedRunnable);
            }
        }
    }
}
