/*
 * Observer base whose final onSubscribe stores the upstream Disposable only when
 * DisposableHelper.validate accepts it, then calls the overridable onStart hook.
 */
package unnamed;

public abstract class StartObserver<T> implements Observer<T>
{
    public Disposable upstream;
    
    @Override
    public final void onSubscribe(final Disposable d)
    {
        if (DisposableHelper.validate(this.upstream, d))
        {
            this.upstream = d;
            this.onStart();
        }
    }
    
    public void onStart()
    {
    }
}
