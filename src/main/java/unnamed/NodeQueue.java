/*
 * A thread-safe linked FIFO of QueueNode items: enqueue appends at tail and wakes waiting threads,
 * dequeue detaches the head, and poll waits at most once, for the timeout, when empty.
 */
package unnamed;

public final class NodeQueue {
    public QueueNode head, tail;

    public NodeQueue() { }

    public synchronized void enqueue(final QueueNode node){
        if (node == null) {
            throw new NullPointerException("null cannot be enqueued");
        }
        if (tail != null){
            tail.next = node;
            tail = node;
        } else {
            if (head != null) {
                throw new IllegalStateException("Head present, but no tail");
            }
            head = tail = node;
        }
        notifyAll();
    }

    public synchronized QueueNode dequeue(){
        QueueNode ret = head;
        // Clearing tail when the last node leaves keeps enqueue's head-without-tail check from
        // throwing.
        if (head != null && (head = head.next) == null) tail = null;
        return ret;
    }

    public synchronized QueueNode poll(final int timeout) throws InterruptedException{
        if (head == null) wait(timeout);
        // This can return null if the queue is still empty after the timeout.
        return dequeue();
    }

}
