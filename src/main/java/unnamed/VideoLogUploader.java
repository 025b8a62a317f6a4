/*
 * Posts a crash description and a device description as JSON to the INTF_BUG_UPLOAD endpoint, with
 * a callback built first and attached before sending.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoLogUploader {//上传问题日志

    public void upload(String crashInformation, String equipmentInformation, final Handler handler, Context context) {

        // On success, parses the response text as JSON and compares its success field to the
        // string "true"; bad JSON or a missing field ends in the catch. Failure does nothing, and
        // messages go through CallbackHelper.
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(Object responseObject) {
                Message message = new Message();
                try {
                    JSONObject json = new JSONObject(responseObject.toString());
                    String success = json.getString("success");
                    boolean succeeded = success.equals("true");

                } catch (JSONException e) {
                }

            }

            @Override
            public void onFailure(String msg) {
            }

            @Override
            public void onMessage(String msg) {
                CallbackHelper.handleMessage(this, msg);
            }
        };

        JSONObject params = new JSONObject();

        try {

            params.put("crashInformation", crashInformation);

            params.put("equipmentInformation", equipmentInformation);
        } catch (JSONException e) {
        }

        // URL, callback and parameters are all set before send(), so the request goes out fully
        // configured.
        HttpRequest request = HttpRequest.getInstance(context);
        request.setUrl(ApiEndpoint.INTF_BUG_UPLOAD.toString());
        request.setCallback(responseCallback);
        request.setParams(params);
        request.send();

    }
}
