package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Makes the maps caches keep their entries in.
 */
public final class MapFactory {

    public static Map newMap() {
        // ConcurrentHashMap throws NullPointerException on null keys or values, so cache entries
        // can never be null.
        return new ConcurrentHashMap();
    }

    public static boolean isConcurrent(Map map) {
        return map instanceof ConcurrentMap;
    }
}
