package unnamed;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

public final class ScheduledExecutors {
    private ScheduledExecutors() {
    }

    /** A one-thread scheduled executor that drops cancelled tasks from its queue. */
    public static ScheduledExecutorService create(ThreadFactory factory) {
        // One thread, so tasks never overlap. Each runs when its delay is up and the previous task
        // has finished.
        ScheduledThreadPoolExecutor exec = new ScheduledThreadPoolExecutor(1, factory);
        // Without this, a cancelled delayed task stays queued until its due time.
        exec.setRemoveOnCancelPolicy(true);
        return exec;
    }
}
