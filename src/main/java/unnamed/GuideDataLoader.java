/*
 * Each load method sends one HTTP request through HttpRequest.getInstance. It also supplies a
 * reader that turns the JSON reply into a Message for the caller's handler, so the two loaders
 * differ only in endpoint, message code and the field they extract.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Server calls of the guide screens; replies reach the handler as 1000 (download list JSONArray),
 * 3915 (words-tool url), 2000 server messages, 3000 bad reply, 4000 network failure.
 */
public class GuideDataLoader {

    public void loadDownUrls(Context context, final Handler handler) {
        request(context, handler, ApiEndpoint.INTF_GETDOWNURL.toString(), new CallbackHelper.ReplyReader() {
            @Override
            public void read(JSONObject reply, Message message) throws JSONException {
                message.what = 1000;
                // A reply without a result array throws JSONException here instead of producing
                // 1000.
                message.obj = reply.getJSONArray("result");
            }
        });
    }

    public void loadWordsToolUrl(Context context, final Handler handler) {
        request(context, handler, ApiEndpoint.INTF_GETWORDSTOOL.toString(), new CallbackHelper.ReplyReader() {
            @Override
            public void read(JSONObject reply, Message message) throws JSONException {
                message.what = 3915;
                // The url sits inside the nested data object; if data or url is missing,
                // JSONException is thrown instead of producing 3915.
                message.obj = reply.getJSONObject("data").getString("url");
            }
        });
    }

    /**
     * The callback and the URL are set on the instance before send, so the reply of this call goes
     * to the given handler.
     */
    private void request(Context context, Handler handler, String url, CallbackHelper.ReplyReader reader) {
        HttpRequest httpRequest = HttpRequest.getInstance(context);
        httpRequest.setCallback(CallbackHelper.toHandler(handler, reader));
        httpRequest.setUrl(url);
        httpRequest.send();
    }
}
