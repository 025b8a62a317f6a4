package unnamed;

/**
 * For blocking work (network, disk): each worker runs on a thread of its own, off the main thread.
 */
public final class IoScheduler extends BaseScheduler {
    private static final IoScheduler INSTANCE = new IoScheduler();
    private static final NamedThreadFactory FACTORY = new NamedThreadFactory("RxIoScheduler", Thread.NORM_PRIORITY, false);

    public static IoScheduler io() {
        return INSTANCE;
    }

    @Override
    public Worker createWorker() {
        // Each call makes a new ExecutorWorker from the shared FACTORY, so a worker does not share
        // its thread.
        return new ExecutorWorker(FACTORY);
    }
}
