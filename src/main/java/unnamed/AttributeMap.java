package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Default {@link AttributeStore} implementation.
 */
public class AttributeMap implements AttributeStore {

    public final Map<String, Object> attributes;
    public final AttributeStore parent;

    /**
     * Default constructor
     */
    public AttributeMap() {
        this(null);
    }

    /**
     * Creates a map that falls back to the given parent for missing attributes.
     *
     * @param parent the parent store, may be null
     */
    public AttributeMap(final AttributeStore parent) {
        super();
        // Concurrent map because it cannot hold null values; setAttribute removes instead of
        // storing null.
        attributes = new ConcurrentHashMap<String, Object>();
        this.parent = parent;
    }

    /* (non-Javadoc)
     * @see unnamed.AttributeStore#getAttribute(java.lang.String)
     */
    @Override
    public Object getAttribute(final String id) {
        Args.notNull(id, "Id");
        Object obj = attributes.get(id);
        // Local values shadow the parent; a removed local key falls back to the parent's value.
        if (obj == null && this.parent != null) {
            obj = this.parent.getAttribute(id);
        }
        return obj;
    }

    /* (non-Javadoc)
     * @see unnamed.AttributeStore#setAttribute(java.lang.String, java.lang.Object)
     */
    @Override
    public void setAttribute(final String id, final Object obj) {
        Args.notNull(id, "Id");
        if (obj != null) {
            attributes.put(id, obj);
        } else {
            attributes.remove(id);
        }
    }

    /**
     * Returns the string form of the attribute map.
     */
    @Override
    public String toString() {
        // Shows only local attributes, not the parent's.
        return attributes.toString();
    }

}
