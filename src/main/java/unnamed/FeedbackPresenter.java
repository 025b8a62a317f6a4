/*
 * Sends a feedback form to the server and reports the outcome to a view callback. submitFeedback
 * packs title, content and a fixed priority into a JSON body and posts it through the response
 * loader on the IO scheduler. It folds the result into a single string and delivers that string on
 * the main thread to feedbackView.
 */
package unnamed;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackPresenter {
    public Context context;
    public FeedbackCallback feedbackView;

    public FeedbackPresenter(Context context , FeedbackCallback feedbackView) {
        this.context = context;
        this.feedbackView = feedbackView;
    }

    public void submitFeedback(String title , String content) {
        RequestBuilder request = new RequestBuilder();

        // A JSONException is only printed, and the request is still sent with whichever keys were
        // put before it.
        JSONObject body = new JSONObject();
        try {
            body.put("title" , title);
            body.put("content" , content);
            body.put("priority" , "默认优先级");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setParams(body);
        request.setUrl(ApiEndpoint.INTF_FEEDBACK.toString());
        request.setMethod("POST");
        request.setContext(context);

        new JsonResponseLoader().fetchResult(request)
                .subscribeOn(IoScheduler.io())
                .map(new Mapper<ApiResult, String>() {
                    @Override
                    public String apply(ApiResult result) throws Exception {
                        // An empty string marks success and any other value carries the server
                        // message; for example, a failed result with message "timeout" reaches
                        // onFailure("timeout").
                        return result.isSuccess() ? "" : result.getMessage();
                    }
                })
                .observeOn(MainScheduler.mainThread())
                .subscribe(new ConsumerCallback<String>() {
                    @Override
                    public void accept(String data) throws Exception {
                        if (data.equals("")) {
                           feedbackView.onSuccess();
                        } else {
                            feedbackView.onFailure(data);
                        }
                    }
                }, new ConsumerCallback<Throwable>() {
                    // Transport or mapping errors bypass the string check and go straight to
                    // onError.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        feedbackView.onError(throwable);
                    }
                });
    }
}
