/*
 * Drops the first n items from the upstream source and forwards the rest. Completion, errors and
 * disposal pass through unchanged. subscribeActual wraps each downstream observer in its own
 * SkipSubscriber with a fresh countdown, so every subscription skips from the start.
 */
package unnamed;

public final class SkipOperator<T> extends SourceOperator<T, T>
{
    public final long skipCount;
    
    public SkipOperator(ObservableSource<T> source, long n)
    {
        super(source);
        this.skipCount = n;
    }
    
    @Override
    public void subscribeActual(Observer<? super T> t)
    {
        this.source.subscribe(new SkipSubscriber<T>(t, this.skipCount));
    }
    
    public static final class SkipSubscriber<T> implements Observer<T>, Disposable
    {
        public final Observer<? super T> downstream;
        /**
         * Counts down once for each skipped item.
         */
        public long remaining;
        public Disposable upstream;
        
        public SkipSubscriber(Observer<? super T> actual, long n)
        {
            this.downstream = actual;
            this.remaining = n;
        }
        
        @Override
        public void dispose()
        {
            this.upstream.dispose();
        }
        
        @Override
        public void onComplete()
        {
            this.downstream.onComplete();
        }
        
        @Override
        public void onError(Throwable t)
        {
            this.downstream.onError(t);
        }
        
        @Override
        public void onNext(T t)
        {
            // Trace with n = 2 and items a, b, c: a and b bring remaining to 0, and c is
            // forwarded. With n = 0 every item is forwarded.
            if (this.remaining != 0L)
            {
                --this.remaining;
            }
            else
            {
                this.downstream.onNext(t);
            }
        }
        
        @Override
        public void onSubscribe(Disposable d)
        {
            this.upstream = d;
            // Downstream receives this subscriber as its Disposable, so disposing it reaches
            // upstream through dispose.
            this.downstream.onSubscribe(this);
        }
    }
}
