package unnamed;

/**
 * A cache that can be used as the template cache's storage.
 */
public interface CacheStore extends Stateful {
}
