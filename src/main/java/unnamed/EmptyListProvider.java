/*
 * Hands out a new empty ArrayList on every call or apply, from one enum constant; emptyCallable
 * and emptyMapper cast that constant to typed views, which works because each list starts empty
 * and gets its type only at the call site.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public enum EmptyListProvider implements Callable<List<Object>>, Mapper<Object, List<Object>> {
    INSTANCE;

    @Override
    public List<Object> call() throws Exception {
        return new ArrayList<>();
    }

    @Override
    public List<Object> apply(Object o) throws Exception {
        return new ArrayList<>();
    }

    @SuppressWarnings("unchecked")
    public static <T> Callable<List<T>> emptyCallable() {
        return (Callable) INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public static <T, O> Mapper<O, List<T>> emptyMapper() {
        return (Mapper) INSTANCE;
    }
}
