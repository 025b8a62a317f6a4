/*
 * Builds push-based pipelines: a source made by create or just is wrapped by operators such as
 * map, subscribeOn and observeOn. Each operator is a SourceOperator that subscribes a
 * ForwardObserver to the stage above it. Calling subscribe runs subscribeActual at once, so each
 * subscriber starts its own run of the source. Signals flow down through the ForwardObservers, and
 * each one passes itself upward as the Disposable, so a dispose travels back toward the source.
 * The callback form ends in a LambdaObserver, which sends errors that have no handler to
 * RxPlugins.onError.
 */
package unnamed;

/**
 * A source of values for the observers that subscribe to it, with the operators the app uses.
 * It also has the Observer methods, for the subclasses that are fed from outside (subjects); a
 * plain source ignores signals pushed into it.
 */
public abstract class Observable<T> implements ObservableSource<T>, Observer<T> {

    /**
     * Each subscriber gets a new CreateEmitter, handed to it as the Disposable before the body
     * runs, so it can dispose before the first value.
     */
    public static <T> Observable<T> create(final ObservableOnSubscribe<T> source) {
        return new Observable<T>() {
            @Override
            public void subscribeActual(Observer<? super T> observer) {
                CreateEmitter<T> emitter = new CreateEmitter<T>(observer);
                observer.onSubscribe(emitter);
                // An exception thrown by the body becomes an error signal. If the emitter has
                // already ended, CreateEmitter passes it to RxPlugins.onError instead.
                try {
                    source.subscribe(emitter);
                } catch (Throwable e) {
                    Exceptions.throwIfFatal(e);
                    emitter.onError(e);
                }
            }
        };
    }

    /**
     * Emits the item and then completes. A null item ends in a NullPointerException error instead,
     * through CreateEmitter.onNext.
     */
    public static <T> Observable<T> just(final T item) {
        return create(new ObservableOnSubscribe<T>() {
            @Override
            public void subscribe(ObservableEmitter<T> emitter) {
                emitter.onNext(item);
                emitter.onComplete();
            }
        });
    }

    public final <R> Observable<R> map(final Mapper<? super T, ? extends R> mapper) {
        return new SourceOperator<T, R>(this) {
            @Override
            public void subscribeActual(Observer<? super R> observer) {
                source.subscribe(new ForwardObserver<T, R>(observer) {
                    @Override
                    public void onNext(T t) {
                        // After fail has ended the stream, done is set, so values still arriving
                        // from upstream are dropped.
                        if (done) {
                            return;
                        }
                        R v;
                        try {
                            v = mapper.apply(t);
                        } catch (Throwable e) {
                            // A throwing mapper disposes upstream and sends the error downstream;
                            // that value is not forwarded.
                            fail(e);
                            return;
                        }
                        downstream.onNext(v);
                    }
                });
            }
        };
    }

    /** Subscribes to this source on the scheduler's thread. */
    public final Observable<T> subscribeOn(final BaseScheduler scheduler) {
        return new SourceOperator<T, T>(this) {
            @Override
            public void subscribeActual(Observer<? super T> observer) {
                final ForwardObserver<T, T> parent = new ForwardObserver<T, T>(observer) {
                    @Override
                    public void onNext(T t) {
                        downstream.onNext(t);
                    }
                };
                // Subscribing happens inside the scheduled task, so this method returns before the
                // source has started, and onSubscribe reaches the observer on the scheduler's
                // thread.
                scheduler.scheduleDirect(new Runnable() {
                    @Override
                    public void run() {
                        source.subscribe(parent);
                    }
                });
            }
        };
    }

    /** Delivers the signals on the scheduler's thread, in order. */
    public final Observable<T> observeOn(final BaseScheduler scheduler) {
        return new SourceOperator<T, T>(this) {
            @Override
            public void subscribeActual(Observer<? super T> observer) {
                // One worker per subscriber; every signal of that subscription is scheduled on it.
                final BaseScheduler.Worker worker = scheduler.createWorker();
                source.subscribe(new ForwardObserver<T, T>(observer) {
                    @Override
                    public void onNext(final T t) {
                        // Values are handed to the worker as they arrive; onNext does not wait for
                        // delivery.
                        worker.schedule(new Runnable() {
                            @Override
                            public void run() {
                                downstream.onNext(t);
                            }
                        });
                    }

                    @Override
                    public void onError(final Throwable e) {
                        if (done) {
                            RxPlugins.onError(e);
                            return;
                        }
                        // done is set on the calling thread before scheduling, so a second
                        // terminal signal is rejected even while the first is still queued.
                        done = true;
                        worker.schedule(new Runnable() {
                            @Override
                            public void run() {
                                downstream.onError(e);
                                // The worker is released only after the terminal signal has been
                                // delivered, since no signal may follow it.
                                worker.dispose();
                            }
                        });
                    }

                    @Override
                    public void onComplete() {
                        if (done) {
                            return;
                        }
                        done = true;
                        worker.schedule(new Runnable() {
                            @Override
                            public void run() {
                                downstream.onComplete();
                                worker.dispose();
                            }
                        });
                    }

                    @Override
                    public void dispose() {
                        // Disposing stops the upstream and releases the worker as well.
                        super.dispose();
                        worker.dispose();
                    }
                });
            }
        };
    }

    public final Disposable subscribe(ConsumerCallback<? super T> onNext) {
        // Passes no error handler, so errors go to RxPlugins.onError.
        return subscribe(onNext, null);
    }

    /** Without onError, an error goes to {@link RxPlugins#onError}. */
    public final Disposable subscribe(ConsumerCallback<? super T> onNext, ConsumerCallback<? super Throwable> onError) {
        LambdaObserver<T> observer = new LambdaObserver<T>(onNext, onError);
        subscribe(observer);
        // The LambdaObserver is the returned handle: disposing it disposes its upstream, if one
        // has been set.
        return observer;
    }

    @Override
    public final void subscribe(Observer<? super T> observer) {
        subscribeActual(observer);
    }

    public abstract void subscribeActual(Observer<? super T> observer);

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }

    /**
     * The disposed flag also marks termination. It is set by dispose, onError and onComplete.
     * After that, values are dropped, completion is ignored and errors go to RxPlugins.onError.
     */
    static final class CreateEmitter<T> implements ObservableEmitter<T>, Disposable {
        final Observer<? super T> observer;
        /**
         * Volatile because dispose may be called from a thread other than the one emitting.
         */
        volatile boolean disposed;

        CreateEmitter(Observer<? super T> observer) {
            this.observer = observer;
        }

        @Override
        public void onNext(T value) {
            // A null value ends the sequence with an error rather than being delivered.
            if (value == null) {
                onError(new NullPointerException("onNext called with null."));
            } else if (!disposed) {
                observer.onNext(value);
            }
        }

        @Override
        public void onError(Throwable error) {
            if (disposed) {
                RxPlugins.onError(error);
                return;
            }
            disposed = true;
            observer.onError(error);
        }

        @Override
        public void onComplete() {
            if (!disposed) {
                disposed = true;
                observer.onComplete();
            }
        }

        @Override
        public void dispose() {
            disposed = true;
        }
    }

    /** Passes signals from an upstream to a downstream; subclasses handle onNext. */
    abstract static class ForwardObserver<T, R> implements Observer<T>, Disposable {
        final Observer<? super R> downstream;
        /**
         * Volatile so that a dispose from another thread sees the Disposable stored in
         * onSubscribe. It is null until then, and dispose does nothing before that.
         */
        volatile Disposable upstream;
        /**
         * Set by the first terminal signal; a later error goes to RxPlugins.onError and a later
         * completion is ignored.
         */
        boolean done;

        ForwardObserver(Observer<? super R> downstream) {
            this.downstream = downstream;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // The upstream Disposable is kept only if DisposableHelper.validate accepts it.
            // Downstream then gets this observer, so its dispose reaches upstream through
            // dispose().
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d;
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onError(Throwable e) {
            if (done) {
                RxPlugins.onError(e);
                return;
            }
            done = true;
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            if (!done) {
                done = true;
                downstream.onComplete();
            }
        }

        @Override
        public void dispose() {
            Disposable d = upstream;
            if (d != null) {
                d.dispose();
            }
        }

        /**
         * Upstream is disposed before the error goes down, so the source is told to stop first.
         * onError then sets done, which makes map drop any later values.
         */
        void fail(Throwable e) {
            Exceptions.throwIfFatal(e);
            dispose();
            onError(e);
        }
    }

    /**
     * Adapts callbacks to an Observer; the upstream field it disposes comes from StartObserver.
     */
    static final class LambdaObserver<T> extends StartObserver<T> implements Disposable {
        final ConsumerCallback<? super T> onNext;
        final ConsumerCallback<? super Throwable> onError;
        boolean done;

        LambdaObserver(ConsumerCallback<? super T> onNext, ConsumerCallback<? super Throwable> onError) {
            this.onNext = onNext;
            this.onError = onError;
        }

        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }
            try {
                // If the onNext callback throws, the upstream is disposed and the error goes
                // through onError below, so done drops any later values.
                onNext.accept(t);
            } catch (Throwable e) {
                Exceptions.throwIfFatal(e);
                dispose();
                onError(e);
            }
        }

        @Override
        public void onError(Throwable e) {
            // With no error handler, or after the stream has ended, the error goes to
            // RxPlugins.onError; done is set in both cases.
            if (done || onError == null) {
                done = true;
                RxPlugins.onError(e);
                return;
            }
            done = true;
            try {
                // An exception from the error handler itself goes to RxPlugins.onError, not back
                // to the caller.
                onError.accept(e);
            } catch (Throwable inner) {
                Exceptions.throwIfFatal(inner);
                RxPlugins.onError(inner);
            }
        }

        @Override
        public void onComplete() {
            // Completion only marks done; there is no completion callback.
            done = true;
        }

        @Override
        public void dispose() {
            if (upstream != null) {
                upstream.dispose();
            }
        }
    }
}
