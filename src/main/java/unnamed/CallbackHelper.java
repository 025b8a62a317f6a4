package unnamed;

import android.os.Handler;
import android.os.Message;

import org.json.JSONArray;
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

    /** Reads a successful reply into the handler's message. */
    public interface ReplyReader {
        void read(JSONObject reply, Message message) throws JSONException;
    }

    /** toHandler with a success that is only 1000. */
    public static ResponseCallback toHandler(Handler handler) {
        return toHandler(handler, null);
    }

    /**
     * A callback that hands the reply to the handler: 1000 (or what the reader makes of it) on
     * success, 2000 with the server's messages, 3000 for a reply that is no envelope, 4000 when the
     * network fails.
     */
    public static ResponseCallback toHandler(final Handler handler, final ReplyReader reader) {
        return new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                Message msg = handler.obtainMessage(1000);
                try {
                    JSONObject reply = new JSONObject(result.toString());
                    if ("true".equals(reply.getString("success"))) {
                        if (reader != null) reader.read(reply, msg);
                    } else {
                        JSONArray messages = reply.getJSONArray("messages");
                        StringBuilder text = new StringBuilder();
                        for (int i = 0; i < messages.length(); i++) {
                            text.append(messages.get(i));
                        }
                        msg.what = 2000;
                        msg.obj = text.toString();
                    }
                } catch (JSONException e) {
                    msg.what = 3000;
                    msg.obj = "服务器端返回错误。";
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String error) {
                handler.obtainMessage(4000, "请检查当前网络情况并重试").sendToTarget();
            }
        };
    }
}
