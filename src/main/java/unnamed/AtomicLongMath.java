/*
 * Lock-free arithmetic on an AtomicLong in which Long.MAX_VALUE is a ceiling that stays once
 * reached. Adds saturate at it, and neither add nor subtract changes a value that has reached it.
 * Both update methods retry compareAndSet until no other thread has changed the value in between.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

public final class AtomicLongMath {

    public static long getAndAddCapped(AtomicLong atomic, long value) {
        for (;;) {
            long current = atomic.get();
            if (current == Long.MAX_VALUE) {
                return Long.MAX_VALUE; // 不管value，直接返回已经封顶的值
            }
            if (atomic.compareAndSet(current, addCapped(current, value))) {
                return current;
            }
        }
    }

    public static long subtractCapped(AtomicLong atomic, long value) {
        for (;;) {
            long current = atomic.get();
            if (current != Long.MAX_VALUE) {
                long next = current - value;
                // Subtracting more than is held reports the excess through RxPlugins.onError and
                // stores 0. For example, current 3 and value 5 give -2, which is replaced by 0.
                if (next < 0) {
                    RxPlugins.onError(new IllegalStateException("More produced than requested: " + next));
                    next = 0;
                }
                if (atomic.compareAndSet(current, next)) {
                    return next;
                }
            } else {
                return Long.MAX_VALUE;
            }
        }
    }

    public static long addCapped(long a, long b) {
        long result = a + b;
        // Any negative sum is treated as overflow. For example, Long.MAX_VALUE + 1 wraps negative
        // and is clamped back to Long.MAX_VALUE.
        if (result < 0) {
            result = Long.MAX_VALUE;
        }
        return result;
    }
}
