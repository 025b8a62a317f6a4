package unnamed;

/**
 * String-keyed store of arbitrary values; callers cast whatever get returns.
 */
public interface AttributeStore {

    void put(String key, Object value);

    Object get(String key);

}
