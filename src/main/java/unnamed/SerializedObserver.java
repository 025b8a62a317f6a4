/*
 * Lets several threads call onNext, onError and onComplete while the wrapped observer sees one
 * signal at a time. The thread that finds emitting false takes the emitter role and delivers
 * directly; others, under the same lock, append notifications to a queue that the emitter drains
 * after each onNext. done marks a terminal signal, after which further calls are dropped or, for a
 * second error, sent to RxPlugins.onError.
 */
package unnamed;

/**
 * Wraps another Observer and makes sure signals are not interleaved.
 *
 * @param <T> the value type
 */
public final class SerializedObserver<T> implements Observer<T>, Disposable {
    public final Observer<? super T> downstream;

    public final boolean delayError;

    public Disposable upstream;

    /**
     * emitting and queue are read and written only inside synchronized(this); emitting is true
     * while some thread is delivering to downstream.
     */
    public boolean emitting;
    public LinkedBuffer<Object> queue;

    /**
     * Volatile so the unsynchronized fast checks see it; each is rechecked under the lock.
     */
    public volatile boolean done;

    public SerializedObserver(Observer<? super T> downstream) {
        this(downstream, false);
    }

    public SerializedObserver(Observer<? super T> downstream, boolean delayError) {
        this.downstream = downstream;
        this.delayError = delayError;
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (DisposableHelper.validate(this.upstream, d)) {
            this.upstream = d;
            downstream.onSubscribe(this);
        }
    }

    @Override
    public void onNext(T t) {
        if (done) {
            return;
        }
        // A null value disposes upstream and is turned into a NullPointerException error.
        if (t == null) {
            upstream.dispose();
            onError(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            // Another thread is delivering, so the value is queued for it instead of reaching
            // downstream concurrently.
            if (emitting) {
                LinkedBuffer<Object> q = queue;
                if (q == null) {
                    q = new LinkedBuffer<Object>(4);
                    queue = q;
                }
                q.add(NotificationLite.next(t));
                return;
            }
            emitting = true;
        }

        downstream.onNext(t);

        drainQueue();
    }

    @Override
    public void onError(Throwable t) {
        if (done) {
            RxPlugins.onError(t);
            return;
        }
        boolean reportError;
        synchronized (this) {
            if (done) {
                reportError = true;
            } else {
                done = true;
                if (emitting) {
                    LinkedBuffer<Object> q = queue;
                    if (q == null) {
                        q = new LinkedBuffer<Object>(4);
                        queue = q;
                    }
                    Object err = NotificationLite.error(t);
                    // Without delayError the error goes to the head of the queue, ahead of values
                    // still waiting; with delayError it waits behind them.
                    if (delayError) {
                        q.add(err);
                    } else {
                        q.addFirst(err);
                    }
                    return;
                }
                emitting = true;
                reportError = false;
            }
        }
        if (reportError) {
            RxPlugins.onError(t);
        } else {
            downstream.onError(t);
        }
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }

            if (emitting) {
                LinkedBuffer<Object> q = queue;
                if (q == null) {
                    q = new LinkedBuffer<Object>(4);
                    queue = q;
                }
                q.add(NotificationLite.complete());
                return;
            }
            done = true;
            emitting = true;
        }

        downstream.onComplete();
    }

    @Override
    public void dispose() {
        upstream.dispose();
    }

    /**
     * Takes the whole queue under the lock and replays it outside it, looping until a check finds
     * it empty, which clears emitting; stops early when accept returns true.
     */
    public void drainQueue() {
        for (; ;) {
            LinkedBuffer<Object> q;
            synchronized (this) {
                q = queue;
                if (q == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }

            if (q.accept(downstream)) {
                return;
            }
        }
    }
}
