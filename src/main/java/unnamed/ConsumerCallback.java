/*
 * Receives one value; accept may throw any exception, checked ones included.
 */
package unnamed;

public interface ConsumerCallback<T> {
    void accept(T t) throws Exception;
}
