package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackHelper {

    /**
     * Hands a server message to the callback: a reply envelope (with "success") goes to onSuccess,
     * where the caller reads the server's messages; any other text counts as a network error.
     */
    public static void handleMessage(ResponseCallback callback, String message) {
        boolean envelope = false;
        try {
            envelope = message != null && new JSONObject(message).has("success");
        } catch (JSONException e) {
            envelope = false;
        }
        if (!envelope) {
            callback.onNetworkError(message);
            return;
        }
        try {
            callback.onSuccess(message);
        } catch (Exception e) {
            callback.onNetworkError(e.toString());
        }
    }
}
