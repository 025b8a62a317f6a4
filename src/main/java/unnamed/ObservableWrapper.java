/*
 * Shares one ObservableBase among many observers by counting them. subscribeActual counts the
 * subscriber under the wrapper's lock and subscribes a RefObserver to the source. For the first
 * subscriber it also connects the source and stores the Disposable that comes back. Each
 * RefObserver releases once; the last release disposes the stored connection.
 */
package unnamed;

/**
 * Connects its {@link ObservableBase} when the first observer subscribes and disposes that
 * connection when the last one leaves.
 */
public final class ObservableWrapper<T> extends Observable<T> {
    public final ObservableBase<T> source;
    private int subscribers;
    private Disposable connection;

    public ObservableWrapper(ObservableBase<T> source) {
        this.source = source;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        boolean connect;
        synchronized (this) {
            // Post-increment compares the count before it grows, so only the subscriber that moves
            // it from 0 to 1 connects.
            connect = subscribers++ == 0;
        }
        // The observer is attached before connecting, so it is in place for whatever the
        // connection emits.
        source.subscribe(new RefObserver(observer));
        if (connect) {
            // The callback stores the connection under the lock, so release reads it consistently.
            source.subscribeActual(new ConsumerCallback<Disposable>() {
                @Override
                public void accept(Disposable d) {
                    synchronized (ObservableWrapper.this) {
                        connection = d;
                    }
                }
            });
        }
    }

    void release() {
        Disposable d = null;
        synchronized (this) {
            // The connection is cleared under the lock but disposed after the lock is left, so
            // dispose runs without holding the wrapper's monitor.
            if (--subscribers == 0) {
                d = connection;
                connection = null;
            }
        }
        if (d != null) {
            d.dispose();
        }
    }

    final class RefObserver extends ForwardObserver<T, T> {
        private boolean released;

        RefObserver(Observer<? super T> downstream) {
            super(downstream);
        }

        private void releaseOnce() {
            // Locks on this RefObserver, so racing error, completion and dispose calls still
            // decrement the count only once.
            synchronized (this) {
                if (released) {
                    return;
                }
                released = true;
            }
            release();
        }

        @Override
        public void onNext(T t) {
            downstream.onNext(t);
        }

        @Override
        public void onError(Throwable e) {
            releaseOnce();
            super.onError(e);
        }

        @Override
        public void onComplete() {
            releaseOnce();
            super.onComplete();
        }

        @Override
        public void dispose() {
            // Upstream is disposed first, then this subscriber's share of the connection is
            // released.
            super.dispose();
            releaseOnce();
        }
    }
}
