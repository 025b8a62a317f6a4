package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Owns a scheduled executor of its own. dispose and shutdown both stop it.
 */
public class ExecutorWorker extends BaseScheduler.Worker implements Disposable {
   
   public final ScheduledExecutorService executor;
   
   public volatile boolean disposed;

   public ExecutorWorker(ThreadFactory threadFactory) {
      executor = ScheduledExecutors.create(threadFactory);
   }

   @Override
   public Disposable schedule(Runnable run) {
       // A null unit is acceptable here. With delay 0, scheduleActual takes the submit path, which
       // never reads unit.
       return schedule(run, 0, null);
   }

   @Override
   public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
       // After dispose or shutdown, new work is dropped and a no-op Disposable is returned.
       if (disposed) {
           return EmptyDisposable.INSTANCE;
       }
       return scheduleActual(run, delay, unit, null);
   }

   @Override
   public void dispose() {
       if (!disposed) {
           disposed = true;

           // shutdownNow interrupts running tasks and discards queued ones.
           executor.shutdownNow();
       }
   }

   /**
    * Schedules the actual task on the executor service.
    * @param run the Runnable instance
    * @param delay the delay amount, non-positive values indicate non-delayed scheduling
    * @param unit the time unit
    * @param parent the optional tracking container
    * @return the CancellableTask instance
    */
   public CancellableTask scheduleActual(final Runnable run, long delay, TimeUnit unit, DisposeListener parent) {
       Runnable decoratedRun = RxPlugins.onSchedule(run);

       CancellableTask sr = new CancellableTask(decoratedRun, parent);

       // If the tracking container refuses the task, it is returned without ever reaching the
       // executor.
       if (parent != null) {
           if (!parent.add(sr)) {
               return sr;
           }
       }

       Future<?> f;
       try {
           // Non-positive delays go through submit, so unit may be null on this path.
           if (delay <= 0) {
               f = executor.submit((Callable<Object>)sr);
           } else {
               f = executor.schedule((Callable<Object>)sr, delay, unit);
           }
           sr.setFuture(f);
       } catch (RejectedExecutionException ex) {
           if (parent != null) {
               parent.remove(sr);
           }
           RxPlugins.onError(ex);
       }

       return sr;
   }

   /**
    * Schedules a Runnable with a delay but without any tracking or task management.
    * @param run the runnable instance
    * @param delay the delay amount, non-positive values indicate non-delayed scheduling
    * @param unit the time unit
    * @return the Disposable representing the scheduled task
    */
   public Disposable scheduleDirect(Runnable run, long delay, TimeUnit unit) {
       Runnable decoratedRun = RxPlugins.onSchedule(run);

       FutureRunnable fr = new FutureRunnable(decoratedRun);

       Future<?> f;
       try {
           if (delay <= 0) {
               f = executor.submit(fr);
           } else {
               f = executor.schedule(fr, delay, unit);
           }
           fr.setFuture(f);
       } catch (RejectedExecutionException ex) {
           RxPlugins.onError(ex);
           return EmptyDisposable.INSTANCE;
       }

       return fr;
   }

   /**
    * Schedules a Runnable with a delay a periodically without any tracking or task management.
    * @param run the runnable instance
    * @param initialDelay the initial delay amount, non-positive values indicate
    *                     non-delayed scheduling
    * @param period the period at which the task should be re-executed
    * @param unit the time unit
    * @return the Disposable that allows disposing the repeated task
    */
   public Disposable schedulePeriodicallyDirect(Runnable run, long initialDelay, long period, TimeUnit unit) {
       Runnable decoratedRun = RxPlugins.onSchedule(run);

       // A non-positive period means a single run, handled the same way as scheduleDirect.
       if (period <= 0L) {
           FutureRunnable task = new FutureRunnable(decoratedRun);

           Future<?> f;
           try {
               if (initialDelay <= 0) {
                   f = executor.submit(task);
               } else {
                   f = executor.schedule(task, initialDelay, unit);
               }
               task.setFuture(f);
           } catch (RejectedExecutionException ex) {
               RxPlugins.onError(ex);
               return EmptyDisposable.INSTANCE;
           }

           return task;
       }

       FutureRunnable pr = new FutureRunnable(decoratedRun);
       try {
           // If a run throws, later runs are suppressed. Fixed-rate runs of one task never
           // overlap.
           Future<?> f = executor.scheduleAtFixedRate(pr, initialDelay, period, unit);
           pr.setFuture(f);
       } catch (RejectedExecutionException ex) {
           RxPlugins.onError(ex);
           return EmptyDisposable.INSTANCE;
       }

       return pr;
   }

   /**
    * Unlike dispose, this lets previously submitted tasks run. Both mark the worker disposed, so
    * later schedule calls are ignored.
    */
   public void shutdown() {
       if (!disposed) {
           disposed = true;
           executor.shutdown();
       }
   }

}
