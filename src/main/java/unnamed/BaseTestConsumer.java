/*
 * Holds the shared state of a test consumer: lists for received values and errors, value and
 * completion counters, a last-time stamp, a done flag and a one-count latch.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public abstract class BaseTestConsumer<T, U extends BaseTestConsumer<T, U>> implements Disposable {


    public final List<T> values;

    public int valueCount;

    public final List<Throwable> errors;

    public long lastTime;

    public final CountDownLatch doneLatch;

    public boolean done;

    public int completions;

    public BaseTestConsumer() {
        this.values = new ArrayList<T>();
        this.errors = new ArrayList<Throwable>();
        this.doneLatch = new CountDownLatch(1);
    }

}
