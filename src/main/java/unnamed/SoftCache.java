/*
 * A cache that holds its values through soft references, so the garbage collector may drop them
 * while their keys stay in the backing map. Each reference remembers its key and is registered
 * with a shared queue. put, get and clear drain that queue and remove entries whose values were
 * collected. For concurrent maps, removal uses the two-argument ConcurrentMap.remove, found by
 * reflection, so an entry goes only if it still maps to the collected reference.
 */
package unnamed;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.Map;

public class SoftCache implements ReadyState, CacheStore {

  public static final class KeyedSoftReference extends SoftReference {
    /**
     * Lets a cleared reference taken from the queue find its own map entry.
     */
    public final Object key;

    public KeyedSoftReference(final Object key, final Object value, final ReferenceQueue queue) {
      super(value, queue);
      this.key = key;
    }

    public Object getKey() {
      return this.key;
    }

  }


  public final Map map;
  public final boolean concurrent;
  public final ReferenceQueue referenceQueue = new ReferenceQueue();


  public static Class objectClass;
  // ConcurrentMap.remove(Object, Object), or null when ConcurrentMap is not available
  public static final Method REMOVE_METHOD = getRemoveMethod();

  // Expunge stale entries from the table.
  public final void expungeStaleEntries() {
    KeyedSoftReference reference;
    // Removal happens only if the entry still holds this reference, because a later put for the
    // same key installs a new reference that the stale one must not evict.
    while ((reference = (KeyedSoftReference) this.referenceQueue
        .poll()) != null) {
      if (this.concurrent) {
        try {
          REMOVE_METHOD.invoke(this.map, new Object[]{reference.getKey(),
              reference});
        } catch (IllegalAccessException e) {
          throw new UndeclaredThrowableException(e);
        } catch (InvocationTargetException e) {
          throw new UndeclaredThrowableException(e);
        }
      } else if (this.map.get(reference.getKey()) == reference) {
        this.map.remove(reference.getKey());
      }
    }
  }

  public static Method getRemoveMethod() {
    try {
      final Class concurrentMap = Class
          .forName("java.util.concurrent.ConcurrentMap");
      // objectClass is loaded on first use and cached, and both parameter types are Object.
      return concurrentMap.getMethod("remove", new Class[]{
          objectClass == null ? (objectClass = loadClass("java.lang.Object")) :
              objectClass,
          objectClass == null ? (objectClass = loadClass("java.lang.Object")) :
              objectClass});
    } catch (ClassNotFoundException e) {
      // Null marks a platform without ConcurrentMap.
      return null;
    } catch (NoSuchMethodException e) {
      throw new UndeclaredThrowableException(e);
    }
  }

  @Override
  public void put(final Object key, final Object value) {
    this.expungeStaleEntries();
    final KeyedSoftReference softRef = new KeyedSoftReference(key, value,
        this.referenceQueue);
    this.map.put(key, softRef);
  }

  @Override
  public void clear() {
    // Draining after clearing empties the queue of references whose entries are already gone.
    this.map.clear();
    this.expungeStaleEntries();
  }

  @Override
  public Object get(final Object key) {
    this.expungeStaleEntries();

    final Reference ref = (Reference) this.map.get(key);
    // Null covers both an absent key and a value that was collected but not yet expunged.
    return (ref == null ? null : ref.get());
  }

  @Override
  public boolean isReady() {
    // Ready exactly when MapFactory judged the backing map concurrent.
    return this.concurrent;
  }

  public SoftCache() {
    this(MapFactory.newMap());
  }

  public SoftCache(final Map map) {
    super();
    this.map = map;
    this.concurrent = MapFactory.isConcurrent(map);
  }

  public static Class loadClass(String name) {
    try {
      return Class.forName(name);
    } catch (ClassNotFoundException e) {
      // Turns the checked lookup failure into an unchecked error that keeps its cause, which lets
      // getRemoveMethod call loadClass inside an expression.
      NoClassDefFoundError error = new NoClassDefFoundError();
      error.initCause(e);
      throw error;
    }
  }
}
