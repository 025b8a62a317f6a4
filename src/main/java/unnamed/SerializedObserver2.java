/*
 * Wraps another Observable so that onSubscribe, onNext, onError and onComplete calls coming from
 * several threads reach it one at a time and in order. The emitting flag, guarded by this object's
 * lock, marks that some thread is delivering; any call made meanwhile is wrapped by
 * NotificationLite and added to the shared queue instead. After onNext or onSubscribe delivers
 * directly, drainQueue keeps taking the whole queue under the lock and replaying it through test
 * until the queue is empty, then clears emitting. The volatile done flag lets calls after a
 * terminal event return without taking the lock.
 */
package unnamed;

public final class SerializedObserver2<T> extends Observable<T> implements LinkedBuffer.Predicate<Object> {
    /**
     * True while one thread is calling downstream; read and written only inside synchronized
     * blocks.
     */
    public boolean emitting;
    /**
     * Notifications that arrived while emitting was true; null when nothing is pending, and
     * created with size 4 on first use.
     */
    public LinkedBuffer<Object> queue;
    /**
     * Volatile so the unlocked first checks see a terminal event accepted by another thread; it is
     * set once and never cleared.
     */
    public volatile boolean done;

    public final Observable<T> downstream;

    public SerializedObserver2(Observable<T> o) {
        downstream = o;
    }

    @Override
    public boolean test(Object o) {
        return NotificationLite.accept(o, downstream);
    }

    public void drainQueue() {
        for (;;) {
            LinkedBuffer<Object> q;
            synchronized (this) {
                // The queue is detached under the lock so other threads can start a fresh one
                // while this batch is delivered outside the lock.
                q = queue;
                // emitting is cleared only inside the same lock that finds no work, so a
                // concurrent caller either queues before this check and is drained, or sees
                // emitting false and delivers itself.
                if (q == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }

            // Delivered without the lock; the loop then looks again for items queued during
            // delivery.
            q.forEachWhile(this);
        }
    }

    @Override
    public void onComplete() {
        // Checked without locking first, then again inside the lock, since another thread may set
        // done in between.
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;

            // While another thread is delivering, completion is queued so it follows the items
            // already pending.
            if (emitting) {
                LinkedBuffer<Object> q = queue;
                if (q == null) {
                    q = new LinkedBuffer<Object>(4);
                    queue = q;
                }
                q.add(NotificationLite.complete());
                return;
            }
            emitting = true;
        }
        // emitting is left true and no drain follows: with done set, every later call returns,
        // disposes or reports elsewhere, so nothing is queued behind this.
        downstream.onComplete();
    }

    @Override
    public void onError(Throwable t) {
        boolean reportError;
        // A second terminal event is never delivered; its error goes to RxPlugins.onError rather
        // than being dropped.
        if (done) {
            RxPlugins.onError(t);
            return;
        }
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
                    q.addFirst(NotificationLite.error(t));
                    return;
                }

                emitting = true;
                reportError = false;
            }
        }
        // reportError is decided under the lock but acted on after it is released, so the plugin
        // handler runs without the lock.
        if (reportError) {
            RxPlugins.onError(t);
            return;
        }
        downstream.onError(t);
    }

    @Override
    public void onNext(T t) {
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
                q.add(NotificationLite.next(t));
                return;
            }
            emitting = true;
        }
        // Delivered outside the lock; whatever other threads queued during this call is drained
        // next by this same thread.
        downstream.onNext(t);
        drainQueue();
    }

    @Override
    public void onSubscribe(Disposable s) {
        boolean cancel;
        // After termination a late subscription is disposed instead of being passed on.
        if (done) {
            cancel = true;
        } else {
            synchronized (this) {
                if (done) {
                    cancel = true;
                } else {
                    if (emitting) {
                        LinkedBuffer<Object> q = queue;
                        if (q == null) {
                            q = new LinkedBuffer<Object>(4);
                            queue = q;
                        }
                        // Queued so downstream receives the subscription in the order the calls
                        // were made.
                        q.add(NotificationLite.disposable(s));
                        return;
                    }
                    emitting = true;
                    cancel = false;
                }
            }
        }
        if (cancel) {
            s.dispose();
        } else {
            downstream.onSubscribe(s);
            drainQueue();
        }
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        // Subscribing to this wrapper subscribes straight to the wrapped Observable.
        downstream.subscribe(observer);
    }
}
