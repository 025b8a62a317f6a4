/*
 * Reports how an operation ended: success, a failure message, or a thrown error.
 */
package unnamed;

public interface FeedbackCallback {
    void onSuccess();

    void onFailure(String message);

    void onError(Throwable throwable);
}
