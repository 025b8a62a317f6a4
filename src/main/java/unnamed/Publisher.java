/*
 * Source that accepts a ResultObserver for items of type T or any supertype.
 */
package unnamed;

public interface Publisher<T> {
    void subscribe(ResultObserver<? super T> s);
}
