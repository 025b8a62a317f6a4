/*
 * Abstracts where event delivery runs: createWorker builds a worker for an event bus, and
 * isOnCurrentThread tells callers whether they already run there.
 */
package unnamed;

import android.os.Looper;

public interface Scheduler {
    ResultCallback createWorker(EventBus eventBus);

    boolean isOnCurrentThread();

    class LooperScheduler implements Scheduler {
        public final Looper looper;

        public LooperScheduler(Looper looper) {
            this.looper = looper;
        }

        @Override
        public ResultCallback createWorker(EventBus eventBus) {
            return new HandlerWorker(eventBus, looper, 10);
        }

        @Override
        public boolean isOnCurrentThread() {
            // Identity check against this thread's Looper, which is null on a thread that has
            // none.
            return looper == Looper.myLooper();
        }
    }
}
