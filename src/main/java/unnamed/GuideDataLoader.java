package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server calls of the guide screens; replies reach the handler as 1000 (download list JSONArray),
 * 3915 (words-tool url), 2000 server messages, 3000 bad reply, 4000 network failure.
 */
public class GuideDataLoader {

    public void loadDownUrls(Context context, final Handler handler) {
        request(context, handler, ApiEndpoint.INTF_GETDOWNURL.toString(), new ReplyReader() {
            @Override
            public void read(JSONObject reply, Message message) throws JSONException {
                message.what = 1000;
                message.obj = reply.getJSONArray("result");
            }
        });
    }

    public void loadWordsToolUrl(Context context, final Handler handler) {
        request(context, handler, ApiEndpoint.INTF_GETWORDSTOOL.toString(), new ReplyReader() {
            @Override
            public void read(JSONObject reply, Message message) throws JSONException {
                message.what = 3915;
                message.obj = reply.getJSONObject("data").getString("url");
            }
        });
    }

    interface ReplyReader {
        void read(JSONObject reply, Message message) throws JSONException;
    }

    private void request(Context context, final Handler handler, String url, final ReplyReader reader) {
        HttpRequest httpRequest = HttpRequest.getInstance(context);
        httpRequest.setCallback(new ResponseCallback() {
            @Override
            public void onSuccess(Object object) {
                Message message = new Message();
                try {
                    JSONObject reply = new JSONObject(object.toString());
                    if ("true".equals(reply.optString("success"))) {
                        reader.read(reply, message);
                    } else {
                        JSONArray messages = reply.optJSONArray("messages");
                        StringBuilder text = new StringBuilder();
                        for (int i = 0; messages != null && i < messages.length(); i++) {
                            text.append(messages.get(i));
                        }
                        message.what = 2000;
                        message.obj = text.toString();
                    }
                } catch (JSONException e) {
                    message.what = 3000;
                    message.obj = "服务器端返回错误。";
                }
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(String error) {
                Message message = new Message();
                message.what = 4000;
                message.obj = "请检查当前网络情况并重试";
                handler.sendMessage(message);
            }
        });
        httpRequest.setUrl(url);
        httpRequest.send();
    }
}
