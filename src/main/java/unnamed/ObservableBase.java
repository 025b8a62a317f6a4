package unnamed;

/**
 * Observable whose subclasses report a {@link Disposable} through a callback.
 *
 * @param <T> the value type
 */

public abstract class ObservableBase<T> extends Observable<T> {

    /**
     * Implemented by subclasses; the callback receives the resulting {@link Disposable}.
     *
     * @param observer callback for the {@link Disposable}
     */

    public abstract void subscribeActual(ConsumerCallback<? super Disposable> observer);

    /**
     * Wraps this source and passes it through the assembly hook.
     */
    public Observable<T> wrapSafe() {
        return RxPlugins.onAssembly(new ObservableWrapper<>(this));
    }
}
