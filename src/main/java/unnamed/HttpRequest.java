package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A request to the app server: POST of a JSON body, GET of a file, or a multipart file upload.
 * Runs in the background; the callback is called on the main thread. The access token saved at
 * login ({@link AppState#accessToken}) goes with each request as a Bearer authorization; a 401
 * reply also posts a {@link TokenExpiredEvent}.
 */
public class HttpRequest {
    /**
     * Media type of every send() body; the params go as their toString() text, UTF-8 encoded.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client shared by every request, so connections are pooled; a read that stalls for 60
     * seconds ends in onNetworkError.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    private String url;
    private ResponseCallback callback;
    /**
     * Never null: setParams swaps null for an empty object, so send() posts at least "{}".
     */
    private JSONObject params = new JSONObject();
    private final Map<String, String> headers = new HashMap<>();

    public static HttpRequest getInstance(Context context) {
        return new HttpRequest();
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCallback(ResponseCallback callback) {
        this.callback = callback;
    }

    public void setParams(JSONObject params) {
        this.params = params == null ? new JSONObject() : params;
    }

    public void setHeaders(Map<String, String> headers) {
        // Merged, not replaced: headers from earlier calls stay unless the same key is given
        // again.
        if (headers != null) this.headers.putAll(headers);
    }

    /** POSTs the params as JSON; the reply text goes to onSuccess. */
    public void send() {
        enqueue(RequestBody.create(JSON, params.toString()), false);
    }

    /** GETs the URL; onSuccess receives the body as an InputStream. */
    public void download() {
        enqueue(null, true);
    }

    /** POSTs the file as multipart form part "file"; the reply text goes to onSuccess. */
    public void uploadFile(File file) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        enqueue(body, false);
    }

    private void enqueue(RequestBody body, final boolean binary) {
        Request.Builder builder;
        try {
            // A null or malformed URL throws here; it reaches the callback as onNetworkError on
            // the main thread instead of the caller.
            builder = new Request.Builder().url(url);
        } catch (RuntimeException e) {
            deliverNetworkError(String.valueOf(e.getMessage()));
            return;
        }
        if (body != null) builder.post(body);
        // Caller headers are set first, so the Authorization header set below replaces one of the
        // same name.
        for (Map.Entry<String, String> h : headers.entrySet()) builder.header(h.getKey(), h.getValue());
        // A null or empty token sends no Authorization header at all.
        if (AppState.accessToken != null && !AppState.accessToken.isEmpty()) {
            builder.header("Authorization", "Bearer " + AppState.accessToken);
        }
        CLIENT.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverNetworkError(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The whole body is read on the OkHttp thread, before the hop to the main
                    // thread, because the response is closed below.
                    final byte[] bytes = response.body().bytes();
                    final boolean ok = response.isSuccessful();
                    final String text = new String(bytes, "UTF-8");
                    final int code = response.code();
                    final String status = code + " " + response.message();
                    // Every outcome reaches the callback on the main thread, so callbacks may
                    // touch views.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // The callback is read at delivery time, so one set or cleared after
                            // the request was sent is the one that counts.
                            if (callback == null) return;
                            if (!ok) {
                                // A 401 tells every screen first and still goes to onMessage; an
                                // empty body falls back to the status line, e.g. "401
                                // Unauthorized".
                                if (code == 401) postTokenExpired(text.isEmpty() ? status : text);
                                callback.onMessage(text.isEmpty() ? status : text);
                                return;
                            }
                            try {
                                // A download gets a new stream over the bytes already read; the
                                // other requests get the UTF-8 text.
                                callback.onSuccess(binary ? new ByteArrayInputStream(bytes) : text);
                            } catch (IOException e) {
                                callback.onNetworkError(String.valueOf(e.getMessage()));
                            }
                        }
                    });
                } catch (IOException e) {
                    deliverNetworkError(String.valueOf(e.getMessage()));
                } finally {
                    // Closed on every path, including when reading the body failed.
                    response.close();
                }
            }
        });
    }

    /** A 401 reply means the login's token was refused: every screen is told, with the server's text. */
    private static void postTokenExpired(String text) {
        TokenExpiredEvent event = new TokenExpiredEvent();
        event.message = text;
        try {
            // An envelope such as {"messages":["a","b"]} becomes "a\nb". Any other text, including
            // invalid JSON, is kept as it came.
            JSONArray messages = new JSONObject(text).getJSONArray("messages");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < messages.length(); i++) sb.append(i > 0 ? "\n" : "").append(messages.get(i));
            event.message = sb.toString();
        } catch (JSONException e) {
            // not an envelope: the text as it came
        }
        EventBus.getDefault().post(event);
    }

    private void deliverNetworkError(final String error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // No callback, no delivery: the error is dropped.
                if (callback != null) callback.onNetworkError(error);
            }
        });
    }
}
