package unnamed;

import java.util.ArrayDeque;

/**
 * A queue of signals that one thread fills while another emits, replayed in order.
 */
public class LinkedBuffer<T> {
    public interface Predicate<T> {
        boolean test(T t);
    }

    private final ArrayDeque<T> items;

    /**
     * capacity is only the starting size, and the deque grows past it.
     */
    public LinkedBuffer(int capacity) {
        items = new ArrayDeque<>(capacity);
    }

    public void add(T value) {
        items.addLast(value);
    }

    public void addFirst(T value) {
        items.addFirst(value);
    }

    /** Tests each entry in order until the predicate returns true. */
    public void forEachWhile(Predicate<? super T> predicate) {
        for (T value : items) {
            // Stops at the first true, so later entries are not tested.
            if (predicate.test(value)) {
                return;
            }
        }
    }

    /** Replays the {@link NotificationLite} entries; true when a terminal one was reached. */
    public <U> boolean accept(Observer<? super U> observer) {
        for (T value : items) {
            if (NotificationLite.<U>accept(value, observer)) {
                // Entries after a terminal one are not replayed.
                return true;
            }
        }
        return false;
    }
}
