/*
 * Checks arguments and returns them for inline use.
 */
package unnamed;

/**
 * Argument checks that fail with IllegalArgumentException.
 */
public final class Args {

    public static <T> T notNull(final T argument, final String name) {
        // A null argument fails with "<name> may not be null"; any other value is returned
        // unchanged.
        if (argument == null) {
            throw new IllegalArgumentException(name + " may not be null");
        }
        return argument;
    }
}
