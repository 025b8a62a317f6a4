/*
 * Queues subscription and event pairs and drains them in handleMessage on the looper thread.
 * handlerActive, guarded by this object's lock, records whether a drain message is pending or
 * running, so accept sends a new message only after the worker has gone idle.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

/**
 * Delivers queued events on its looper's thread, giving the looper back after
 * maxMillisInsideHandleMessage.
 */
public final class HandlerWorker extends Handler implements ResultCallback {
    public final EventBus eventBus;
    public final int maxMillisInsideHandleMessage;
    public final NodeQueue queue = new NodeQueue();
    public boolean handlerActive;

    public HandlerWorker(EventBus eventBus, Looper looper, int maxMillisInsideHandleMessage) {
        super(looper);
        this.eventBus = eventBus;
        this.maxMillisInsideHandleMessage = maxMillisInsideHandleMessage;
    }

    @Override
    public void accept(Subscription subscription, Object event) {
        QueueNode node = QueueNode.create(subscription, event);
        synchronized (this) {
            queue.enqueue(node);
            // Only the first enqueue after going idle sends a message; later ones are picked up by
            // the pending drain.
            if (!handlerActive) {
                handlerActive = true;
                sendMessage(obtainMessage());
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        boolean rescheduled = false;
        try {
            long started = SystemClock.uptimeMillis();
            while (true) {
                QueueNode node = queue.dequeue();
                // The second dequeue under the lock closes the race with accept: an event enqueued
                // after the first empty read is either found here or sees handlerActive false and
                // sends a new message.
                if (node == null) {
                    synchronized (this) {
                        node = queue.dequeue();
                        if (node == null) {
                            handlerActive = false;
                            return;
                        }
                    }
                }
                eventBus.invokeSubscriber(node);
                // Example: with a limit of 10 ms, a drain that has spent 10 ms posts a fresh
                // message and returns, letting other looper work run before the rest.
                if (SystemClock.uptimeMillis() - started >= maxMillisInsideHandleMessage) {
                    sendMessage(obtainMessage());
                    rescheduled = true;
                    return;
                }
            }
        } finally {
            // When a subscriber throws, handlerActive becomes false unless a new message was
            // already sent.
            handlerActive = rescheduled;
        }
    }
}
