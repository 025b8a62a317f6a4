package unnamed;

/**
 * Collects errors until terminate takes them; later errors are added as suppressed to the first.
 */
public final class ErrorCollector {
    /**
     * This sentinel is compared by identity. A second terminate returns it instead of null.
     */
    private static final Throwable TERMINATED = new Throwable("No further exceptions");

    private Throwable error;

    public synchronized boolean addThrowable(Throwable t) {
        // After terminate, every error is refused, and the caller keeps responsibility for
        // reporting it.
        if (error == TERMINATED) {
            return false;
        }
        if (error == null) {
            error = t;
        } else if (error != t) {
            error.addSuppressed(t);
        }
        return true;
    }

    /** Returns what was collected (null if nothing) and accepts no more errors. */
    public synchronized Throwable terminate() {
        Throwable e = error;
        error = TERMINATED;
        return e;
    }
}
