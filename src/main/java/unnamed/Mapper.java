/*
 * Maps a T to an R; apply may throw any exception.
 */
package unnamed;

public interface Mapper<T, R> {
    R apply(T t) throws Exception;
}
