package unnamed;

/**
 * An event waiting in a {@link NodeQueue} for its subscription.
 */
public final class QueueNode {
    public final Subscription subscription;
    public final Object event;
    /**
     * The only mutable field. The queue links its waiting nodes through it.
     */
    public QueueNode next;

    private QueueNode(Subscription subscription, Object event) {
        this.subscription = subscription;
        this.event = event;
    }

    /**
     * Subscription and event are fixed here for the node's whole life.
     */
    public static QueueNode create(Subscription subscription, Object event) {
        return new QueueNode(subscription, event);
    }
}
