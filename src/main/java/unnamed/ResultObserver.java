/*
 * Callback contract for receiving a Subscription, items of T, an error and completion.
 */
package unnamed;

public interface ResultObserver<T> {
    void onSubscribe(Subscription d);
    void onNext(T item);
    void onError(Throwable t);
    void onComplete();
}
