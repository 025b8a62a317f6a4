package unnamed;

/**
 * Tracks tasks; remove only unlinks a task, it does not dispose it.
 */
public interface DisposeListener {
    /**
     * This returns false when the task was not tracked. DisposableGroup has then already disposed
     * it.
     */
    boolean add(Disposable d);

    void remove(Disposable d);
}
