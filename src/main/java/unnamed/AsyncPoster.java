/*
 * Defers each posted event to the event bus's executor. accept queues a node holding the
 * subscription and event, then submits this object as a task. Each run takes one node from the
 * queue and has the bus invoke the subscriber with it.
 */
package unnamed;

public class AsyncPoster implements Runnable, ResultCallback {
    public final EventBus eventBus;
    public final NodeQueue queue;

    public AsyncPoster(EventBus eventBus) {
        this.eventBus = eventBus;
        queue = new NodeQueue();
    }
    @Override
    public void accept(Subscription subscription, Object event) {
        QueueNode node = QueueNode.create(subscription, event);
        queue.enqueue(node);
        eventBus.getExecutor().execute(this);
    }

    @Override
    public void run() {
        QueueNode node = queue.dequeue();
        // accept always enqueues before it submits a task, so a run that finds the queue empty
        // means tasks and nodes no longer pair up.
        if (node == null) {
            throw new IllegalStateException("No pending post available");
        }
        eventBus.invokeSubscriber(node);
    }
}
