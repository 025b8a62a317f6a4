package unnamed;

/**
 * An operator that subscribes to one upstream source.
 */
public abstract class SourceOperator<T, U> extends Observable<U> {
    /**
     * The single upstream that subscribers are attached to.
     */
    public final ObservableSource<T> source;

    public SourceOperator(ObservableSource<T> source) {
        this.source = source;
    }
}
