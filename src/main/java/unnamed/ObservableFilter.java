/*
 * Relays upstream items while a predicate holds and ends the sequence at the first item that fails
 * it. subscribeActual wraps each downstream observer in a FilterObserver, which sits between the
 * source and downstream and tests every item. Its done flag ensures that at most one terminal
 * signal reaches downstream.
 */
package unnamed;

/**
 * Relays items while the predicate returns true and completes at the first item
 * for which it returns false.
 * 
 * @param <T> the value type of the sequence
 */
public final class ObservableFilter<T> extends SourceOperator<T, T> {
    public final Predicate<? super T> predicate;
    
    public ObservableFilter(ObservableSource<T> source, Predicate<? super T> predicate) {
        super(source);
        this.predicate = predicate;
    }

    @Override
    public void subscribeActual(Observer<? super T> s) {
        source.subscribe(new FilterObserver<T>(s, predicate));
    }
    
    public static final class FilterObserver<T> implements Observer<T>, Disposable {
        public final Observer<? super T> downstream;
        public final Predicate<? super T> predicate;

        /**
         * Set in onSubscribe and used both by dispose and to cut off the source when the predicate
         * fails or throws.
         */
        public Disposable upstream;
        
        /**
         * Once true, later items and completions are dropped, and later errors go to the plugin
         * handler instead of downstream.
         */
        public boolean done;
        
        public FilterObserver(Observer<? super T> actual, Predicate<? super T> predicate) {
            this.downstream = actual;
            this.predicate = predicate;
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }
        
        @Override
        public void onSubscribe(Disposable s) {
            // Only a subscription accepted by the helper is stored and announced downstream, with
            // this observer as the handle.
            if (DisposableHelper.validate(this.upstream, s)) {
                this.upstream = s;
                downstream.onSubscribe(this);
            }
        }
        
        @Override
        public void onNext(T t) {
            if (done) {
                return;
            }
            
            boolean b;
            
            try {
                b = predicate.test(t);
            } catch (Throwable e) {
                // A throwing predicate disposes upstream and ends the sequence with its error,
                // routed through onError so that done is set.
                Exceptions.throwIfFatal(e);
                upstream.dispose();
                onError(e);
                return;
            }
            
            if (b) {
                downstream.onNext(t);
            } else {
                done = true; // stop at the first item that fails the predicate
                upstream.dispose();
                downstream.onComplete();
            }
        }
        
        @Override
        public void onError(Throwable t) {
            if (done) {
                RxPlugins.onError(t);
                return;
            }
            done = true;
            downstream.onError(t);
        }
        
        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;
            downstream.onComplete();
        }
    }
}
