package unnamed;

/**
 * The body of {@link Observable#create}: called once per subscriber with that subscriber's emitter.
 */
public interface ObservableOnSubscribe<T> {
    /**
     * A non-fatal throw here becomes onError on the emitter.
     */
    void subscribe(ObservableEmitter<T> emitter) throws Exception;
}
