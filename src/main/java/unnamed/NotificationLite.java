package unnamed;

/**
 * Encodes signals as queue entries: a value stands for itself; error, completion and a
 * Disposable are wrapped.
 */
public final class NotificationLite {
    /**
     * This is a private identity object, so no value passed through next can ever equal it.
     */
    private static final Object COMPLETE = new Object();

    /**
     * The wrapper classes are private, so no outside value can be taken for an error or Disposable
     * entry.
     */
    private static final class ErrorNotification {
        final Throwable e;

        ErrorNotification(Throwable e) {
            this.e = e;
        }
    }

    private static final class DisposableNotification {
        final Disposable d;

        DisposableNotification(Disposable d) {
            this.d = d;
        }
    }

    private NotificationLite() {
    }

    /**
     * A value is stored unwrapped, so next costs no allocation.
     */
    public static <T> Object next(T value) {
        return value;
    }

    public static Object error(Throwable e) {
        return new ErrorNotification(e);
    }

    public static Object complete() {
        return COMPLETE;
    }

    public static Object disposable(Disposable d) {
        return new DisposableNotification(d);
    }

    /** Signals the entry to the observer; true when it was a terminal one. */
    @SuppressWarnings("unchecked")
    public static <T> boolean accept(Object o, Observer<? super T> observer) {
        // The completion marker is matched by identity before the instanceof checks.
        if (o == COMPLETE) {
            observer.onComplete();
            return true;
        } else if (o instanceof ErrorNotification) {
            observer.onError(((ErrorNotification) o).e);
            return true;
        } else if (o instanceof DisposableNotification) {
            observer.onSubscribe(((DisposableNotification) o).d);
            // A Disposable entry is not terminal, so the caller keeps draining after it.
            return false;
        }
        // Anything that is not a marker or wrapper is taken as a value of type T.
        observer.onNext((T) o);
        return false;
    }
}
