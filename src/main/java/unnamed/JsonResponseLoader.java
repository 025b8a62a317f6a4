/*
 * Turns one HTTP request into a stream of a single ApiResult followed by completion, or an error.
 * The request is configured from the RequestBuilder and sent inside the subscribe callback, so
 * nothing is sent until something subscribes. The ResponseCallback built there is the bridge:
 * network failures and unparseable bodies become onError with fixed messages, while both
 * server-side success and server-side failure are delivered as an ApiResult through onNext.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseLoader {

    public Observable<ApiResult> fetchResult(final RequestBuilder builder) {

        return Observable.create(new ObservableOnSubscribe<ApiResult>() {
            @Override
            public void subscribe(final ObservableEmitter<ApiResult> emitter) throws Exception {

                final ResponseCallback callback = new ResponseCallback() {
                    @Override
                    public void onNetworkError(String result) {

                        emitter.onError(new Throwable("请检查当前网络情况并重试。"));
                    }

                    @Override
                    public void onMessage(String result) {
                        CallbackHelper.handleMessage(this, result);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        ApiResult apiResult = new ApiResult();
                        try {
                            // A missing "success" or "messages" key, or a body that is not a JSON
                            // object, throws JSONException and ends in the onError below instead
                            // of an ApiResult.
                            JSONObject jsonData = new JSONObject(result.toString());
                            boolean success = jsonData.getString("success").equals("true");
                            if (success) {
                                apiResult.setSuccess(true);
                                // A success reply without "result" still yields a non-null, empty
                                // JSONArray, so readers of the result need no null check.
                                if (jsonData.has("result")) {
                                    apiResult.setResult(jsonData.getJSONArray("result"));
                                } else apiResult.setResult(new JSONArray());

                                emitter.onNext(apiResult);
                            } else {
                                JSONArray messages = jsonData.getJSONArray("messages");
                                StringBuffer sb = new StringBuffer();
                                // A single message whose text is "null" is replaced by a fixed
                                // server-error text. Otherwise the messages are joined with no
                                // separator and a newline after the last one, so ["a","b"] becomes
                                // "ab\n".
                                if (messages.length() == 1 && "null".equals(messages.get(0).toString())) {
                                    sb.append("服务器返回异常，请联系管理员");
                                } else {
                                    for (int i = 0; i < messages.length(); i++) {
                                        if (i == messages.length() - 1) {
                                            sb.append(messages.get(i) + "\n");
                                        } else {
                                            sb.append(messages.get(i));
                                        }
                                    }
                                }
                                apiResult.setSuccess(false);
                                apiResult.setMessage(sb.toString());

                                emitter.onNext(apiResult);
                            }
                            // Completion follows either onNext branch, so every parsed reply
                            // produces exactly one item and then completes.
                            emitter.onComplete();
                        } catch (JSONException e) {
                            emitter.onError(new Throwable("服务器端返回错误。"));
                        }
                    }
                };

                // Context, URL, params and headers all come from the builder, and the callback is
                // attached before send() is called.
                HttpRequest httpRequest = HttpRequest.getInstance(builder.getContext());
                httpRequest.setUrl(builder.getUrl());
                httpRequest.setCallback(callback);
                httpRequest.setParams(builder.getParams());
                httpRequest.setHeaders(builder.getHeaders());
                httpRequest.send();
            }
        });
    }
}
