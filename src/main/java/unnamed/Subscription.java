package unnamed;

import java.lang.reflect.Method;

/**
 * One subscriber object with one of its handler methods.
 */
public final class Subscription {
    public final Object subscriber;
    public final Method method;
    /** Cleared on unregister, so queued events are no longer delivered. */
    public volatile boolean active = true;

    /**
     * Neither equals nor hashCode is overridden, so two subscriptions for the same object and
     * method stay distinct.
     */
    public Subscription(Object subscriber, Method method) {
        this.subscriber = subscriber;
        this.method = method;
    }
}
