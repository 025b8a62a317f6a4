package unnamed;

/**
 * String-keyed store of arbitrary values; callers cast whatever getAttribute returns.
 */
public interface AttributeStore {

    Object getAttribute(String id);

    void setAttribute(String id, Object obj);

}
