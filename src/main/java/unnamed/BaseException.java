package unnamed;

/**
 * Checked error of the HTTP layer.
 */
public class BaseException extends Exception {

    public BaseException(final String message) {
        super(message);
    }

    public BaseException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
