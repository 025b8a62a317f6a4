/*
 * Pushes values, then an error or completion, to one subscriber.
 */
package unnamed;

public interface ObservableEmitter<T> {
    void onNext(T value);

    void onError(Throwable error);

    void onComplete();
}
