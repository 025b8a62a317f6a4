/*
 * A key-value cache contract: read, store and empty entries by key.
 */
package unnamed;

/**
 * A key-value cache.
 */
public interface Stateful {

    Object get(Object key);

    void put(Object key, Object value);

    void clear();
}
