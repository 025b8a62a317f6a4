package unnamed;

/**
 * Where errors that have no subscriber to go to end up, and the (identity) hooks for scheduled
 * tasks and assembled sources.
 */
public final class RxPlugins {
    private RxPlugins() {
    }

    public static void onError(Throwable error) {
        Thread thread = Thread.currentThread();
        // When no handler is set, the thread's ThreadGroup receives the error. Either way it is
        // handled on the calling thread.
        thread.getUncaughtExceptionHandler().uncaughtException(thread, error);
    }

    public static Runnable onSchedule(Runnable run) {
        return run;
    }

    public static <T> Observable<T> onAssembly(Observable<T> source) {
        return source;
    }
}
