package unnamed;

import java.util.logging.Logger;

/**
 * Trace output of the bit readers, at level FINE.
 */
public final class DebugLog {

    public static final Logger LOGGER = Logger.getLogger("unnamed.DebugLog");

    public static void print(String line) {
        // This line is dropped unless this logger or one of its parents is enabled for FINE.
        LOGGER.fine(line);
    }
}
