package unnamed;

import java.io.IOException;

/**
 * Callbacks of an {@link HttpRequest}, called on the main thread. A reply body goes to
 * onSuccess; a reply with an error status to onMessage (by default onError, then
 * {@link CallbackHelper#handleMessage}); a transport failure to onNetworkError (by default
 * onFailure).
 */
public abstract class ResponseCallback {

    /**
     * The only callback a subclass must implement.
     */
    public abstract void onSuccess(Object result) throws IOException;

    /**
     * Does nothing by default, so network errors are silently dropped unless this or
     * onNetworkError is overridden.
     */
    public void onFailure(String error) {
    }

    public void onNetworkError(String error) {
        onFailure(error);
    }

    public void onMessage(String message) {
        onError(message);
    }

    /**
     * Overriding this bypasses CallbackHelper for error-status replies.
     */
    public void onError(String message) {
        CallbackHelper.handleMessage(this, message);
    }
}
