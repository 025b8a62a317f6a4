/*
 * Building blocks for hashCode and equals implementations.
 */
package unnamed;

/**
 * Hash code building (seed * 37 + part) and null-safe equality.
 */
public final class HashUtils {

    public static int hashInt(final int seed, final int hashcode) {
        // Example: hashInt(17, 5) gives 17 * 37 + 5 = 634; int overflow wraps around.
        return seed * 37 + hashcode;
    }

    public static int hash(final int seed, final Object obj) {
        return hashInt(seed, obj != null ? obj.hashCode() : 0);
    }

    public static boolean equal(final Object a, final Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
