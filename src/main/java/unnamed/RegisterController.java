/*
 * Drives a registration screen: it loads channel, organization and bank option lists, sends
 * phone-number requests, checks the registration form and submits it. Most methods build a
 * ResponseCallback, set it with a URL and JSON params on the object from HttpRequest.getInstance
 * and call send. Results reach the caller's Handler as Messages whose what code separates success
 * from a server-reported failure (2000), an unparsable reply (3000) and a network failure (4000).
 * loadBankList instead uses a reactive loader and reports to the RegisterView given at
 * construction. validateAndRegister shows a toast and dismisses the loading dialog whenever a
 * local check fails.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.sylarix.chinalife.intelligent.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterController {

    /**
     * Both fields hold the same object. activity is the cast form used for toasts; context is used
     * for string resources and for HttpRequest.getInstance.
     */
    public Context context;
    public Activity activity;
    /**
     * Set only by the two-argument constructor. loadBankList reports through it, so a controller
     * built with the one-argument constructor must not call that method.
     */
    public RegisterView view;

    public RegisterController(Context context) {
        this.context = context;
        // The cast throws ClassCastException unless the given context is an Activity.
        this.activity = (Activity) context;
    }

    public RegisterController(Context context, RegisterView view) {
        this.context = context;
        this.activity = (Activity) context;
        this.view = view;
    }

    /**
     * Static accessor that the anonymous subscribers in loadBankList use to reach the view of the
     * enclosing controller.
     */
    public static RegisterView getView(RegisterController controller) {
        return controller.view;
    }

    /**
     * Fetches the channel list with empty params. On success it sends what 1011 with a map whose
     * channel_display and channel_value entries are String arrays of equal length; element i of
     * each comes from the same result object.
     */
    public static void requestChannels(final Handler handler, Context context) {
        // Created per call and filled only by the success branch, so each request gets its own
        // map.
        final HashMap resultMap = new HashMap();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                Message message = new Message();
                try {
                    JSONObject jb = new JSONObject(result.toString());
                    // Compares the string form of the success field with "true" and sends anything
                    // else to the message branch. A missing success, result or messages field
                    // throws JSONException, which is reported as what 3000.
                    if (jb.getString("success").equals("true")) {
                        JSONArray ja = jb.getJSONArray("result");
                        String[] options_display = new String[ja.length()];
                        String[] options_value = new String[ja.length()];
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            options_display[i] = jo.getString("display");
                            options_value[i] = jo.getString("value");
                        }
                        resultMap.put("channel_display", options_display);
                        resultMap.put("channel_value", options_value);
                        message.what = 1011;
                        message.obj = resultMap;
                        handler.sendMessage(message);
                    } else {
                        JSONArray ja = jb.getJSONArray("messages");
                        StringBuffer st = new StringBuffer();
                        // A sole entry whose text is "null" is replaced by a fixed text. Otherwise
                        // entries are joined with no separator and a newline follows only the
                        // last, so ["a","b"] gives "ab" plus a newline and an empty array gives an
                        // empty string.
                        if (ja.length() == 1 && "null".equals(ja.get(0).toString())) {
                            st.append("服务器返回异常，请联系管理员");
                        } else {
                            for (int i = 0; i < ja.length(); i++) {
                                if (i == ja.length() - 1) {
                                    st.append(ja.get(i) + "\n");
                                } else {
                                    st.append(ja.get(i));
                                }
                            }
                        }
                        message.what = 2000;
                        message.obj = st.toString();
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    message.what = 3000;
                    message.obj = "服务器端返回错误。";
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(String msg) {
                Message message = new Message();
                message.what = 4000;
                message.obj = "请检查当前网络情况并重试";
                handler.sendMessage(message);
            }

            @Override
            public void onMessage(String msg) {
                // Messages outside success and failure go to CallbackHelper.handleMessage together
                // with this callback.
                CallbackHelper.handleMessage(this, msg);
            }
        };
        // The request object is given its callback, URL and params before send() is called.
        HttpRequest httpRequest = HttpRequest.getInstance(context);
        httpRequest.setCallback(callback);
        httpRequest.setUrl(ApiEndpoint.INTF_GETCHANNEL.toString());
        httpRequest.setParams(new JSONObject());
        httpRequest.send();
    }

    /**
     * Checks run in a fixed order and stop at the first failure. The order is channel rules,
     * required fields, password length, phone length, password match, password strength, then the
     * company and organization prompt texts. Only when all pass is a UserInfo built and submitted,
     * and on that path this method does not dismiss loadingDialog.
     */
    public void validateAndRegister(String pt, String card, String name, String birthday, String idNo,
                                    String phoneNo, String vcode, String password, String agentCode, String confirmPwd,
                                    String comCode, String orgCode,
                                    String channel, String sex, String role, String bankCode, String dotCode,
                                    Handler handler, LoadingDialog loadingDialog) {

        // A10 needs a 14-character agentCode. A11 needs a role other than "none" and a
        // 14-character agentCode. A16 needs non-empty dotCode and bankCode and a 15-character
        // agentCode. Any other channel skips this block. Lengths are of the untrimmed agentCode,
        // and these checks run before the blank-field test, so an empty agentCode under A16 gets
        // the 15-character message.
        if (!channel.trim().equals("A10")) {
            if (channel.trim().equals("A11")) {
                if (role.equals("none")) {
                    Toast.makeText(activity, "请把信息填写完整!", Toast.LENGTH_LONG).show();
                                loadingDialog.dismiss();
                    return;
                } else if (agentCode.length() != 14) {
                    Toast.makeText(activity, "代理人工号必须是14位!", Toast.LENGTH_LONG).show();
                                loadingDialog.dismiss();
                    return;
                }
            } else if (channel.trim().equals("A16")) {
                if (dotCode.equals("") || bankCode.equals("")) {
                    Toast.makeText(activity, "请把信息填写完整!", Toast.LENGTH_LONG).show();
                                loadingDialog.dismiss();
                    return;
                } else if (agentCode.length() != 15) {
                    Toast.makeText(activity, "代理人工号必须是15位!", Toast.LENGTH_LONG).show();
                                loadingDialog.dismiss();
                    return;
                }
            }
        } else if (agentCode.length() != 14) {
            Toast.makeText(activity, "代理人工号必须是14位!", Toast.LENGTH_LONG).show();
                        loadingDialog.dismiss();
            return;
        }

        // Each listed field must be non-blank after trimming, and orgCode and channel must also
        // differ from "none". birthday, idNo, sex, role, bankCode and dotCode are not part of this
        // test.
        if (!agentCode.trim().equals("") && !comCode.trim().equals("") &&
                !orgCode.trim().equals("none") && !orgCode.trim().equals("") &&
                !channel.trim().equals("") && !channel.trim().equals("none") &&
                !name.trim().equals("") && !phoneNo.trim().equals("") &&
                !vcode.trim().equals("") && !password.trim().equals("") &&
                !confirmPwd.trim().equals("")
                ) {
            // Length checks use the untrimmed strings, so a five-letter password with one leading
            // space passes the six-character minimum. The phone check sets only a minimum, so
            // 12-digit numbers also pass.
            if (password.length() < 6) {
                Toast.makeText(activity, "密码不能小于6位!", Toast.LENGTH_LONG).show();
                            loadingDialog.dismiss();
                return;
            }
            if (phoneNo.length() < 11) {
                Toast.makeText(activity, "电话号码不能小于11位!", Toast.LENGTH_LONG).show();
                            loadingDialog.dismiss();
                return;
            }
            // The strength check runs only after password and confirmPwd match, and its message
            // comes from a string resource rather than a literal.
            if (!password.equals(confirmPwd)) {
                Toast.makeText(activity, "请确认密码!", Toast.LENGTH_LONG).show();
                            loadingDialog.dismiss();
                return;
            } else {
                if (!CommonUtil.isStrongPassword(password)) {
                    Toast.makeText(activity, context.getText(R.string.PWD_DO_NOT_MATCH), Toast.LENGTH_SHORT).show();
                                loadingDialog.dismiss();
                    return;
                }
            }
            // A comCode or orgCode equal to its prompt text is non-blank and passes the general
            // test, so it is rejected separately here.
            if (comCode.equals("请选择公司")) {
                Toast.makeText(activity, "请选择公司!", Toast.LENGTH_LONG).show();
                            loadingDialog.dismiss();
                return;
            }
            if (orgCode.equals("请选择机构")) {
                Toast.makeText(activity, "请选择机构!", Toast.LENGTH_LONG).show();
                            loadingDialog.dismiss();
                return;
            }
            // Any sex value other than "男" maps to "1", including an empty string.
            String sexCode = sex.equals("男") ? "0" : "1";
            UserInfo info = new UserInfo();
            info.setComCode(comCode);
            info.setOrgCode(orgCode);//机构编码
            info.setAgentCode(agentCode);//员工工号
            info.setName(name);//员工姓名
            info.setBirthday(birthday);//出生日期
            // The login account is the agentCode itself.
            info.setAccount(agentCode);//登陆账号
            info.setPhoneNo(phoneNo);//电话
            info.setIdNo(idNo);//证件号码
            info.setPassword(password);//密码
            info.setSex(sexCode);//sex 0:男,1:女
            info.setChannel(channel);//渠道
            info.setRole(role);//岗位类型
            try {
                // dotCode is upper-cased before submission. A JSONException while building the
                // request body is printed and not reported to the handler.
                submitRegister(handler, info, vcode, bankCode, dotCode.toUpperCase());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A Message with default fields (what 0) goes to the handler as soon as submitRegister
            // returns, before any server reply and whether or not the request body was built.
            Message message = new Message();
            handler.sendMessage(message);
        } else {
            Toast.makeText(activity, "请把信息填写完整!", Toast.LENGTH_LONG).show();
                        loadingDialog.dismiss();
        }
    }

    /**
     * 请求服务器获取机构信息
     *
     * @param comCode
     */
    public void requestOrgs(final Handler handler, final String comCode) throws JSONException {
        // On success it sends what 1001 with org_display and org_value arrays, built the same way
        // as the channel lists. The given comCode is the only request parameter.
        final HashMap resultMap = new HashMap();
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                Message message = new Message();
                try {
                    JSONObject jb = new JSONObject(result.toString());
                    if (jb.getString("success").equals("true")) {
                        JSONArray ja = jb.getJSONArray("result");

                        String[] options_display = new String[ja.length()];
                        String[] options_value = new String[ja.length()];
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject jo = ja.getJSONObject(i);
                            options_display[i] = jo.getString("display");
                            options_value[i] = jo.getString("value");
                        }
                        resultMap.put("org_display", options_display);
                        resultMap.put("org_value", options_value);
                        message.what = 1001;
                        message.obj = resultMap;
                        handler.sendMessage(message);
                    } else {
                        JSONArray ja = jb.getJSONArray("messages");
                        StringBuffer st = new StringBuffer();
                        if (ja.length() == 1 && "null".equals(ja.get(0).toString())) {
                            st.append("服务器返回异常，请联系管理员");
                        } else {
                            for (int i = 0; i < ja.length(); i++) {
                                if (i == ja.length() - 1) {
                                    st.append(ja.get(i) + "\n");
                                } else {
                                    st.append(ja.get(i));
                                }
                            }
                        }
                        message.what = 2000;
                        message.obj = st.toString();
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    message.what = 3000;
                    message.obj = "服务器端返回错误。";
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(String msg) {
                Message message = new Message();
                message.what = 4000;
                message.obj = "请检查当前网络情况并重试";
                handler.sendMessage(message);
            }

            @Override
            public void onMessage(String msg) {
                CallbackHelper.handleMessage(this, msg);
            }
        };
        JSONObject object = new JSONObject();
        // JSONObject.put is where the JSONException this method declares can come from.
        object.put("comCode", comCode);
        HttpRequest httpRequest = HttpRequest.getInstance(context);
        httpRequest.setCallback(callback);
        httpRequest.setUrl(ApiEndpoint.INTF_GETORG.toString());
        httpRequest.setParams(object);
        httpRequest.send();
    }

    /**
     * 向指定接口提交手机号码和公司代码
     *
     * @param code     公司代码
     * @param phoneNum 手机号码
     */
    public void requestPhoneInfo(ApiEndpoint apiEndpoint, final Handler handler, final String code, final String phoneNum) throws JSONException {
        // The caller chooses the endpoint, and the body carries phoneNum and comCode. A success
        // reply is sent as what 1500 with an empty string, and nothing is read from its data.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                Message message = new Message();
                try {
                    JSONObject jb = new JSONObject(result.toString());
                    if (jb.getString("success").equals("true")) {
                        message.what = 1500;
                        message.obj = "";
                        handler.sendMessage(message);
                    } else {
                        JSONArray ja = jb.getJSONArray("messages");
                        StringBuffer st = new StringBuffer();
                        if (ja.length() == 1 && "null".equals(ja.get(0).toString())) {
                            st.append("服务器返回异常，请联系管理员");
                        } else {
                            for (int i = 0; i < ja.length(); i++) {
                                if (i == ja.length() - 1) {
                                    st.append(ja.get(i) + "\n");
                                } else {
                                    st.append(ja.get(i));
                                }
                            }
                        }
                        message.what = 2000;
                        message.obj = st.toString();
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    message.what = 3000;
                    message.obj = "服务器端返回错误。";
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(String msg) {
                Message message = new Message();
                message.what = 4000;
                message.obj = "请检查当前网络情况并重试";
                handler.sendMessage(message);
            }

            @Override
            public void onMessage(String msg) {
                CallbackHelper.handleMessage(this, msg);
            }
        };
        JSONObject object = new JSONObject();
        object.put("phoneNum", phoneNum);
        object.put("comCode", code);
        HttpRequest httpRequest = HttpRequest.getInstance(context);
        httpRequest.setCallback(callback);
        httpRequest.setUrl(apiEndpoint.toString());
        httpRequest.setParams(object);
        httpRequest.send();
    }

    /**
     * 寻找编码的位置
     *
     * @param code  编码
     * @param comps 公司列表
     * @return 编码的位置
     */
    public int matchCodeIndex(String code, String[] comps) {
        // Returns the index of the first exact match. Otherwise "0000" looks for "86" and returns
        // its index or -1. Any other code is cut to its first four characters plus "00", and each
        // entry in order is tested against that value and then against its first two characters
        // plus "0000". The first entry matching either test wins: for "123456" and {"120000",
        // "123400"} the result is 0, not 1. A code shorter than four characters with no exact
        // match makes substring throw.
        int comPosition = -1;
        for (int i = 0; i < comps.length; i++) {
            if (code.equals(comps[i])) {
                comPosition = i;
                LogUtil2.debug("--1111----");
                return comPosition;
            }
        }

        String newMatchingCode = "";
        LogUtil2.debug("newMatchingCode: ----" + newMatchingCode);
        if (code.equals("0000")) {
            newMatchingCode = "86";
            // indexOf on the list copy returns -1 when "86" is absent.
            comPosition = (new ArrayList<>(Arrays.asList(comps))).indexOf(newMatchingCode);
            return comPosition;
        }else {
            newMatchingCode = code.substring(0, 4) + "00";
            for (int i = 0; i < comps.length; i++) {
                if (newMatchingCode.equals(comps[i])) {
                    comPosition = i;
                    return comPosition;
                } else if ((newMatchingCode.substring(0, 2) + "0000").equals(comps[i])) {
                    comPosition = i;
                    return comPosition;
                }
            }
        }
        return comPosition;
    }



    /**
     * On success it reads data.userId into userInfo and calls save() on it before sending what
     * 1002 with an empty string. The handler therefore receives the message only after save() has
     * returned.
     */
    public void submitRegister(final Handler handler, final UserInfo userInfo, String vcode, String bankCode, String dotCode) throws JSONException {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                Message message = new Message();
                try {
                    JSONObject jb = new JSONObject(result.toString());
                    if (jb.getString("success").equals("true")) {
                        JSONObject object = jb.getJSONObject("data");
                        userInfo.setUserId(object.getString("userId"));
                        userInfo.save();
                        message.what = 1002;
                        message.obj = "";
                        handler.sendMessage(message);
                    } else {
                        JSONArray ja = jb.getJSONArray("messages");
                        StringBuffer st = new StringBuffer();
                        if (ja.length() == 1 && "null".equals(ja.get(0).toString())) {
                            st.append("服务器返回异常，请联系管理员");
                        } else {
                            for (int i = 0; i < ja.length(); i++) {
                                if (i == ja.length() - 1) {
                                    st.append(ja.get(i) + "\n");
                                } else {
                                    st.append(ja.get(i));
                                }
                            }
                        }
                        message.what = 2000;
                        message.obj = st.toString();
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    message.what = 3000;
                    message.obj = "服务器端返回错误。";
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(String msg) {
                Message message = new Message();
                message.what = 4000;
                message.obj = "请检查当前网络情况并重试";
                handler.sendMessage(message);
            }

            @Override
            public void onMessage(String msg) {
                CallbackHelper.handleMessage(this, msg);
            }
        };
        // The body carries the upper-cased hex MD5 digest of the password rather than the password
        // itself. The birthday goes under the key "brithday".
        String pwdMD5 = new Md5Encoder(userInfo.getPassword()).hexDigest();
        JSONObject object = new JSONObject();
        object.put("comCode", userInfo.getComCode());// 公司代码
        object.put("orgCode", userInfo.getOrgCode());// 机构代码
        object.put("agentCode", userInfo.getAgentCode());// 工号
        object.put("name", userInfo.getName());// 姓名
        object.put("brithday", userInfo.getBirthday());// 出生日期
        object.put("idNo", userInfo.getIdNo());// 身份证号码
        object.put("sex", userInfo.getSex());// 性别
        object.put("phoneNo", userInfo.getPhoneNo());// 手机号码
        object.put("vcode", vcode);// 手机验证码
        object.put("password", pwdMD5.toUpperCase());// 密码
        object.put("channel", userInfo.getChannel());// 渠道
        object.put("role", userInfo.getRole());// 岗位类型
        // bankCode and dotCode are sent as the caller gives them; validateAndRegister passes
        // dotCode already upper-cased.
        object.put("bankCode", bankCode);
        object.put("dotCode", dotCode);
        HttpRequest httpRequest = HttpRequest.getInstance(context);
        httpRequest.setCallback(callback);
        httpRequest.setUrl(ApiEndpoint.INTF_REGIST.toString());
        httpRequest.setParams(object);
        httpRequest.send();
    }

    /**
     * POSTs an empty JSON body to the bank-list endpoint through JsonResponseLoader. Work is
     * subscribed on IoScheduler.io() and observed on MainScheduler.mainThread(), so the view calls
     * below run on that scheduler.
     */
    public void loadBankList() {
        RequestBuilder requestBuilder = new RequestBuilder();
        requestBuilder.setParams(new JSONObject());
        requestBuilder.setUrl(ApiEndpoint.INTF_GETBANKLIST.toString());
        requestBuilder.setMethod("POST");
        requestBuilder.setContext(context);

        new JsonResponseLoader().fetchResult(requestBuilder)
                .subscribeOn(IoScheduler.io())
                .observeOn(MainScheduler.mainThread())
                .subscribe(new ConsumerCallback<ApiResult>() {
                    @Override
                    public void accept(ApiResult result) throws Exception {
                        // name, code and letter are filled in step from each entry's bankName,
                        // bankCode and bankInitials, so index i of all three lists refers to the
                        // same bank. A missing key makes getString throw inside accept.
                        if (result.isSuccess()) {
                            ArrayList<String> name = new ArrayList<>();
                            ArrayList<String> code = new ArrayList<>();
                            ArrayList<String> letter = new ArrayList<>();
                            JSONObject bank;
                            JSONArray array = result.getData();
                            for (int i = 0; i < array.length(); i++) {
                                bank = array.getJSONObject(i);
                                name.add(bank.getString("bankName"));
                                code.add(bank.getString("bankCode"));
                                letter.add(bank.getString("bankInitials"));
                            }
                            getView(RegisterController.this).setBankLists(name, code, letter);
                        } else {
                            // A failed ApiResult goes to showServerError with its message, while
                            // an error raised by the stream reaches showError through the second
                            // consumer.
                            getView(RegisterController.this).showServerError(result.getMessage());

                        }
                    }
                }, new ConsumerCallback<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        getView(RegisterController.this).showError(throwable);
                    }
                });
    }

    /**
     * Builds the request with the context passed in rather than the field. It sends agentCode,
     * phoneNo, name and channel, and a success reply yields what 3912 with the text of the data
     * object as obj.
     */
    public void uaaRegister(Context context, final Handler handler, String code, String channel, String name, String phone) {
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onFailure(String msg) {
                Message message = new Message();
                message.what = 4000;
                message.obj = "请检查当前网络情况并重试";
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(Object result) {
                Message message = new Message();
                try {
                    JSONObject jb = new JSONObject(result.toString());
                    if (jb.getString("success").equals("true")) {
                        JSONObject object = jb.getJSONObject("data");
                        message.what = 3912;
                        if (object != null) {
                            message.obj = object.toString();
                        }
                        handler.sendMessage(message);
                    } else {
                        JSONArray ja = jb.getJSONArray("messages");
                        StringBuffer st = new StringBuffer();
                        // A first message of "9999" also yields what 3912, with arg1 set to 9999
                        // and no obj. It returns early, so no 2000 message follows. The length
                        // test keeps get(0) from running on an empty array.
                        if (ja.length() != 0 && "9999".equals(ja.get(0).toString())) {
                            message.what = 3912;
                            message.arg1 = 9999;
                            handler.sendMessage(message);
                            return;
                        } else if (ja.length() == 1 && "null".equals(ja.get(0).toString())) {
                            st.append("服务器返回异常，请联系管理员");
                        } else {
                            for (int i = 0; i < ja.length(); i++) {
                                if (i == ja.length() - 1) {
                                    st.append(ja.get(i) + "\n");
                                } else {
                                    st.append(ja.get(i));
                                }
                            }
                        }
                        message.what = 2000;
                        message.obj = st.toString();
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    message.what = 3000;
                    message.obj = "服务器端返回错误。";
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onMessage(String msg) {
                CallbackHelper.handleMessage(this, msg);
            }
        };
        JSONObject object = new JSONObject();
        // A JSONException while filling the body is printed, and the request is still sent with
        // whatever keys were already added.
        try {
            object.put("agentCode", code);
            object.put("phoneNo", phone);
            object.put("name", name);
            object.put("channel", channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest httpRequest = HttpRequest.getInstance(context);
        httpRequest.setUrl(ApiEndpoint.INTF_UAA_REGISTER.toString());
        httpRequest.setCallback(callback);
        httpRequest.setParams(object);
        httpRequest.send();
    }
}
