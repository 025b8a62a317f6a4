/*
 * Anything an Observer can subscribe to; Observable implements it.
 */
package unnamed;

public interface ObservableSource<T> {
    void subscribe(Observer<? super T> observer);
}
