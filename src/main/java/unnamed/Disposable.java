package unnamed;

/**
 * A resource or subscription that can be cancelled.
 */
public interface Disposable {
    /**
     * This cancels the resource. DisposableGroup also calls it on tasks that are added after the
     * group itself was disposed.
     */
    void dispose();
}
