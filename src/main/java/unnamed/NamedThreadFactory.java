/*
 * Makes daemon threads with a set priority, named from the prefix and a shared counter.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Makes daemon threads named prefix-N with the given priority.
 */
public final class NamedThreadFactory implements ThreadFactory {
    private final String prefix;
    private final int priority;
    private final AtomicLong counter = new AtomicLong();

    public NamedThreadFactory(String prefix, int priority, boolean nonBlocking) {
        this.prefix = prefix;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        // The counter is atomic, so concurrent calls get distinct numbers: the first thread is
        // prefix-1, the next prefix-2.
        Thread t = new Thread(r, prefix + "-" + counter.incrementAndGet());
        t.setPriority(priority);
        t.setDaemon(true);
        return t;
    }
}
