package unnamed;

public final class DisposableHelper {
    private DisposableHelper() {
    }

    /**
     * True when next may become the upstream: it is set and no upstream is set yet. A second
     * upstream is disposed and reported.
     */
    public static boolean validate(Disposable current, Disposable next) {
        if (next == null) {
            RxPlugins.onError(new NullPointerException("next is null"));
            return false;
        }
        if (current != null) {
            // The rejected Disposable is disposed so it does not keep running with no owner, and
            // the error is then reported.
            next.dispose();
            RxPlugins.onError(new IllegalStateException("Disposable already set!"));
            return false;
        }
        return true;
    }
}
