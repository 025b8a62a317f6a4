package unnamed;

/** Returned where nothing was scheduled, so there is nothing to cancel. */
public enum EmptyDisposable implements Disposable {
    /**
     * This is a single shared instance. Its dispose does nothing, so it can be disposed any number
     * of times.
     */
    INSTANCE;

    @Override
    public void dispose() {
    }
}
