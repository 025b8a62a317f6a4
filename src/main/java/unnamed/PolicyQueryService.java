/*
 * Sends message, contract-state and full-data queries through HttpRequest and reports each outcome
 * to the caller's Handler as a Message. Its what code names the case: 1000 for a result array,
 * 2301 for success without a result, 1010 for contract data ready, 2000 for server messages, 3000
 * for an unreadable reply and 4000 for a network failure or an ineligible state.
 * queryContractState can chain into queryAllData, which first looks for a stored ContractInfo and
 * skips the network when one exists. Each call builds its own callback, so concurrent queries
 * share only the handler and context.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyQueryService {

	public Context context;

	public Handler handler;

	public PolicyQueryService(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 获取消息
	 *
	 */
	public void queryMessages(String pageNo, String sortTime) {

		// The reply must be JSON with a "success" key, and every key read below must be present; a
		// missing key or a non-JSON body lands in the JSONException branch and sends 3000.
		ResponseCallback responseCallback = new ResponseCallback() {

			@Override
			public void onFailure(String message) {

				// A network failure always reports 4000 with a fixed retry text; the failure
				// message passed in is not forwarded.
				Message msg = new Message();
				msg.what = 4000;
				msg.obj = "请检查当前网络情况并重试";
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(Object response) {
				Message message = new Message();
				try {
					JSONObject object = new JSONObject(response.toString());
					String result = object.getString("success");
					if (result.equals("true")) {
						if (object.has("result")) {
							JSONArray array = object.getJSONArray("result");
							message.what = 1000;
							message.obj = array;
							handler.sendMessage(message);
						} else {
							// 2301 carries no obj, so receivers should not read obj for this code.
							handler.sendEmptyMessage(2301);
							}
					} else {
						// 处理错误信息
						JSONArray array = object.getJSONArray("messages");
						StringBuffer buffer = new StringBuffer();
						// A lone "null" entry is replaced by a fixed contact-the-administrator
						// text. Otherwise the entries are joined with no separator and a newline
						// only after the last one, so ["a","b"] gives "ab\n".
						if (array.length() == 1 && "null".equals(array.get(0).toString())) {
							buffer.append("服务器返回异常，请联系管理员");
						} else {
							for (int i = 0; i < array.length(); i++) {
								if (i == array.length() - 1) {
									buffer.append(array.get(i) + "\n");
								} else {
									buffer.append(array.get(i));
								}
							}
						}
						message.what = 2000;
						message.obj = buffer.toString();
						handler.sendMessage(message);
					}

				} catch (JSONException e) {
					message.what = 3000;
					message.obj = "服务器端返回错误。";
					handler.sendMessage(message);
				}
			}

			@Override
			public void onMessage(String response) {
				CallbackHelper.handleMessage(this, response);
			}

		};

		JSONObject reqMsg = new JSONObject();
		try {
			reqMsg.put("pageNo", pageNo);
			reqMsg.put("sortTime", sortTime);
		} catch (JSONException e) {
			// A failed put is only logged, and the request is still sent with whatever fields were
			// set.
			e.printStackTrace();
		}
		HttpRequest request = HttpRequest.getInstance(context);
		request.setCallback(responseCallback);
		request.setUrl(ApiEndpoint.INTF_GETMESSAGE.toString());
		request.setParams(reqMsg);
		request.send();
	}

	/**
	 * 拉取全部数据
	 *
	 */
	public void queryAllData(String contNo) {
		// 如果已存在则处理完成
		ContractInfo info = new ContractInfo();
		info.setContId(contNo);
		// When a record for this contract id exists, the server is not contacted at all.
		if (info.exists()) {
			// A flag of "1" has its state flag set to "L" and saved before 1010 is reported; any
			// other flag reports 1010 with the record unchanged.
			if (info.getFlag().equals("1")) {
				// 更新状态标记并保存
				info.setStateFlag("L");
				info.update();
			}
			Message message = new Message();
			message.what = 1010;
			message.obj = "";
			// This is the same code the network path sends, so the receiver cannot tell stored
			// data from fetched data.
			handler.sendMessage(message);
			return;
		}

		ResponseCallback responseCallback = new ResponseCallback() {

			@Override
			public void onFailure(String message) {

				Message msg = new Message();
				msg.what = 4000;
				msg.obj = "请检查当前网络情况并重试";
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(Object response) {
				Message message = new Message();
				try {
					JSONObject object = new JSONObject(response.toString());
					String result = object.getString("success");
					if (result.equals("true")) {
						// The data is saved before 1010 is sent, so the receiver can read it right
						// away; data missing a required key is reported as 3000 instead.
						PolicySaver.saveInnerData(contNo, object.getJSONObject("data"));
						message.what = 1010;
						message.obj = "";
						handler.sendMessage(message);
					} else {
						// 处理错误信息
						JSONArray array = object.getJSONArray("messages");
						StringBuffer buffer = new StringBuffer();
						if (array.length() == 1 && "null".equals(array.get(0).toString())) {
							buffer.append("服务器返回异常，请联系管理员");
						} else {
							for (int i = 0; i < array.length(); i++) {
								if (i == array.length() - 1) {
									buffer.append(array.get(i) + "\n");
								} else {
									buffer.append(array.get(i));
								}
							}
						}
						message.what = 2000;
						message.obj = buffer.toString();
						handler.sendMessage(message);
					}

				} catch (JSONException e) {
					message.what = 3000;
					message.obj = "服务器端返回错误。";
					handler.sendMessage(message);
				}
			}

			@Override
			public void onMessage(String response) {
				CallbackHelper.handleMessage(this, response);
			}

		};

		JSONObject reqMsg = new JSONObject();
		try {
			reqMsg.put("contNo", contNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequest request = HttpRequest.getInstance(context);
		request.setCallback(responseCallback);
		request.setUrl(ApiEndpoint.INTF_GETALLDATA.toString());
		request.setParams(reqMsg);
		request.send();
	}

	/**
	 * 查询保单状态
	 * 
	 */
	public void queryContractState(final String contNo) {

		ResponseCallback responseCallback = new ResponseCallback() {

			@Override
			public void onFailure(String message) {

				Message msg = new Message();
				msg.what = 4000;
				msg.obj = "请检查当前网络情况并重试";
				handler.sendMessage(msg);
			}

			@Override
			public void onSuccess(Object response) {
				Message message = new Message();
				try {
					JSONObject object = new JSONObject(response.toString());
					String result = object.getString("success");
					if (result.equals("true")) {
						// 处理保单状态信息
						JSONObject stateData = (JSONObject) object.getJSONArray("result").get(0);
						String stateFlag = stateData.getString("stateFlag");
						String operation = stateData.getString("operation");
						// Both "L", and "R" with an operation other than "I", start queryAllData,
						// which reports 1010 itself once the data is stored.
						if (stateFlag.equals("L")) {
							queryAllData(contNo);
							return;
						} else if ("R".equals(stateFlag) && !"I".equals(operation)) {
							// This branch sends no message of its own, and the outcome comes from
							// queryAllData.
							queryAllData(contNo);
						} else {
							// Any other combination, including "R" with operation "I", is reported
							// as 4000, the same code as a network failure, with a text saying no
							// new recording is needed.
							message.what = 4000;
							message.obj = "该保单已经质检成功或正在质检，无需再次重新录制。";
							handler.sendMessage(message);
							return;
						}

					} else {

						// 处理错误信息
						JSONArray array = object.getJSONArray("messages");
						StringBuffer buffer = new StringBuffer();
						if (array.length() == 1 && "null".equals(array.get(0).toString())) {
							buffer.append("服务器返回异常，请联系管理员");
						} else {
							for (int i = 0; i < array.length(); i++) {
								if (i == array.length() - 1) {
									buffer.append(array.get(i) + "\n");
								} else {
									buffer.append(array.get(i));
								}
							}
						}
						message.what = 2000;
						message.obj = buffer.toString();
						handler.sendMessage(message);
					}

				} catch (JSONException e) {
					message.what = 3000;
					message.obj = "服务器端返回错误。";
					handler.sendMessage(message);
				}
			}

			@Override
			public void onMessage(String response) {
				CallbackHelper.handleMessage(this, response);
			}

		};

		JSONObject reqMsg = new JSONObject();
		JSONArray array = new JSONArray();
		try {
			array.put(contNo);
			// The server takes an array of contract numbers, and this call sends exactly one.
			reqMsg.put("contNos", array);
		} catch (JSONException e) {
			// Unlike the other two queries, a failure to build the request here reports 3000 and
			// sends nothing.
			Message message = new Message();
			message.what = 3000;
			message.obj = "组织数据失败，请联系管理员。";
			handler.sendMessage(message);
			return;
		}
		HttpRequest request = HttpRequest.getInstance(context);
		request.setUrl(ApiEndpoint.INTF_GETCONTSSTATE.toString());
		request.setCallback(responseCallback);
		request.setParams(reqMsg);
		request.send();
	}

}
