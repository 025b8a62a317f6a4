/*
 * Sends two account requests, a phone-number change and an unbind verification-code request,
 * through the shared HttpRequest and reports the outcome to a Handler as a Message. Each method
 * builds a JSON body, attaches a callback and sends; the callback puts a code in what and a
 * payload in obj. Both use 4000 for network failure, 2000 for a server-reported failure with its
 * messages, and 3000 for an unparsable reply, differing only in the success code.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改绑定的手机号码
 * 
 *
 */
public class PhoneRequestHelper {

	public Context context;

	public PhoneRequestHelper(Context context) {
		this.context = context;
	}

	/**
	 * On success sends what 1000 with the new number as obj; the password field of the request
	 * carries a derived hash, not the input.
	 */
	public void changePhoneNumber(final Handler handler, String password, final String newPhone, String validCode) throws JSONException {

		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void onFailure(String errorMsg) {
				Message msg = new Message();
				msg.what = 4000;
				msg.obj = "请检查当前网络情况并重试";
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(Object t) {
				Message msg = new Message();
				try {
					JSONObject resultJSONObj = new JSONObject(t.toString());
					// Any success value other than the string "true" takes the failure branch; a
					// missing key or malformed body raises JSONException and ends in code 3000.
					if ("true".equals(resultJSONObj.getString("success"))) {
						msg.what = 1000;
						msg.obj = newPhone;
						handler.sendMessage(msg);
					} else {
						JSONArray resultArray = resultJSONObj.getJSONArray("messages");
						StringBuffer errorMsg = new StringBuffer();
						// A single entry whose text form is "null" gets a fixed server-error text;
						// otherwise entries are joined with no separator and one newline after the
						// last, so ["a","b"] becomes "ab\n" and an empty array gives an empty
						// string.
						if (resultArray.length() == 1 && "null".equals(resultArray.get(0).toString())) {
							errorMsg.append("服务器返回异常，请联系管理员");
						} else {
							for (int i = 0; i < resultArray.length(); i++) {
								if (i == resultArray.length() - 1) {
									errorMsg.append(resultArray.get(i) + "\n");
								} else {
									errorMsg.append(resultArray.get(i));
								}
							}
						}
						msg.what = 2000;
						msg.obj = errorMsg.toString();
						handler.sendMessage(msg);
					}
				} catch (JSONException ex) {
					msg.what = 3000;
					msg.obj = "服务器端返回错误。";
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onError(String errorMsg) {
				// Errors go to CallbackHelper rather than to the handler, so no Message is sent
				// for them here.
				CallbackHelper.handleMessage(this, errorMsg);
			}
		};

		StringBuffer encryptionPassword = new StringBuffer();

		// The password is hashed with MD5 and uppercased, a 6-character random code is appended,
		// and the result is hashed and uppercased again; the random code travels alongside it in
		// the request.
		String hashedPassword = new Md5Encoder(password).hexDigest().toUpperCase();
		String randomCode = CommonUtil.generateRandomString(6);
		encryptionPassword.append(hashedPassword + randomCode);
		password = new Md5Encoder(encryptionPassword.toString()).hexDigest().toUpperCase();

		JSONObject reqJson = new JSONObject();
		reqJson.put("newPhoneNum", newPhone);
		reqJson.put("valicode", validCode);
		reqJson.put("password", password);
		reqJson.put("randomCode", randomCode);

		HttpRequest request = HttpRequest.getInstance(this.context);
		request.setCallback(callback);
		request.setUrl(ApiEndpoint.INTF_CHENGEPHONENO.toString());
		request.setParams(reqJson);
		request.send();
	}

	/**
	 * 请求解绑的验证码
	 * 
	 * @param handler
	 * @param comCode
	 * @param phoneNum
	 * @throws JSONException
	 */
	public void requestUnbindVerification(final Handler handler, String comCode, String phoneNum) throws JSONException {
		ResponseCallback callback = new ResponseCallback() {
			@Override
			public void onFailure(String errorMsg) {
				Message msg = new Message();
				msg.what = 4000;
				msg.obj = "请检查当前网络情况并重试";
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(Object t) {
				Message msg = new Message();
				try {
					JSONObject resultJSONObj = new JSONObject(t.toString());
					if ("true".equals(resultJSONObj.getString("success"))) {
						// Success here sends what 1500 with an empty obj; failure handling matches
						// changePhoneNumber.
						msg.what = 1500;
						msg.obj = "";
						handler.sendMessage(msg);
					} else {
						JSONArray resultArray = resultJSONObj.getJSONArray("messages");
						StringBuffer errorMsg = new StringBuffer();
						if (resultArray.length() == 1 && "null".equals(resultArray.get(0).toString())) {
							errorMsg.append("服务器返回异常，请联系管理员");
						} else {
							for (int i = 0; i < resultArray.length(); i++) {
								if (i == resultArray.length() - 1) {
									errorMsg.append(resultArray.get(i) + "\n");
								} else {
									errorMsg.append(resultArray.get(i));
								}
							}
						}
						msg.what = 2000;
						msg.obj = errorMsg.toString();
						handler.sendMessage(msg);
					}

				} catch (JSONException ex) {
					msg.what = 3000;
					msg.obj = "服务器端返回错误。";
					handler.sendMessage(msg);
				}
			}
			
			@Override
			public void onError(String errorMsg) {
				CallbackHelper.handleMessage(this, errorMsg);
			}
		};

		JSONObject reqJson = new JSONObject();
		reqJson.put("phoneNum", phoneNum);
		reqJson.put("comCode", comCode);
		HttpRequest request = HttpRequest.getInstance(this.context);
		request.setCallback(callback);
		request.setUrl(ApiEndpoint.INTF_GETUNBINDVERIFICATION.toString());
		request.setParams(reqJson);
		request.send();
	}
}
