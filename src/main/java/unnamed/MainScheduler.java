/*
 * Hands each scheduled task to a Handler on the main looper as a delayed Message. Each
 * createWorker call gets its own worker and Handler, but all of them share the main thread, where
 * due tasks run in the order they were posted.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.TimeUnit;

/**
 * Runs tasks on Android's main looper, in the order they were scheduled.
 */
public final class MainScheduler extends BaseScheduler {
    private static final MainScheduler INSTANCE = new MainScheduler();

    public static MainScheduler mainThread() {
        return INSTANCE;
    }

    @Override
    public Worker createWorker() {
        return new LooperWorker(new Handler(Looper.getMainLooper()));
    }

    static final class LooperWorker extends Worker {
        final Handler handler;
        volatile boolean disposed;

        LooperWorker(Handler handler) {
            this.handler = handler;
        }

        @Override
        public Disposable schedule(Runnable run, long delay, TimeUnit unit) {
            // A disposed worker accepts no new tasks and returns an empty disposable.
            if (disposed) {
                return EmptyDisposable.INSTANCE;
            }
            final Runnable task = RxPlugins.onSchedule(run);
            Message message = Message.obtain(handler, task);
            message.obj = this; // lets dispose remove all of this worker's tasks
            handler.sendMessageDelayed(message, unit.toMillis(delay));
            // Checked again after posting: if dispose ran in the meantime, its sweep may have
            // missed this message, so it is removed here.
            if (disposed) {
                handler.removeCallbacks(task);
                return EmptyDisposable.INSTANCE;
            }
            // Disposing the returned object removes only this task, while dispose removes every
            // message tagged with this worker.
            return Disposables.fromRunnable(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacks(task);
                }
            });
        }

        @Override
        public void dispose() {
            disposed = true;
            handler.removeCallbacksAndMessages(this);
        }
    }
}
