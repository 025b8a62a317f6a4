/*
 * Runs the app's account requests. Each request method builds a JSON body, passes it with a
 * ResponseCallback to HttpRequest.getInstance, and answers the caller's Handler with a Message
 * whose what code names the outcome: 1000 user data saved, 2000 server messages or raw reply, 3000
 * unparsable reply, 4000 network failure in most methods. A successful login or mockLogin stores
 * tokens through saveTokenInfo, then chains into fetchAllUserInfo, which writes user, company and
 * organization records locally and into AppState before sending 1000. The remaining methods cover
 * version checks, update download, preferences, the bitmap cache, error logs and password hashing.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.disklrucache.DiskLruCache;
import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.login.DownLoadService;
import com.sylarix.cs.login.LoginActivity;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields, so an AccountApi instance holds no state of its own.
 */
public class AccountApi {



    /**
     * 获取用户信息并保存
     */
    public static void fetchAllUserInfo(final Handler handler, final Context context, final String password,final JSONObject requestParam ) {
        // The callback owns one Message field, filled and sent once by whichever onSuccess branch
        // runs; onNetworkError replaces it with a fresh Message first.
        ResponseCallback cb = new ResponseCallback(){
            public Message msg = new Message();

            @Override
            public void onSuccess(Object result) {
                String res=result.toString();
                try {
                    JSONObject jo = new JSONObject(
                            res);
                    // getString turns a JSON boolean true into the text "true", so both forms
                    // count as success; a missing success key throws and ends in code 3000.
                    Boolean success = jo.getString("success").equals("true");
                    if (success) {
                        JSONObject data = jo.getJSONObject("data");
                        UserInfo ui = new UserInfo();
                        ui.setUserId(data.getString("userId"));
                        // AppState.userId and versionRecId are written before the other required
                        // fields are read, so a JSONException further down still leaves them
                        // changed while 3000 is reported.
                        AppState.userId = data.getString("userId");
                        if(data.has("versionRecId")) {
                            AppState.versionRecId = data.getString("versionRecId");
                        }

                        // Decided before any write: when ui.exists() is false the record is
                        // inserted below, otherwise updated.
                        Boolean firstLogin = ui.exists() ? false : true;
                        // Each code is keyed by its index with the prefix cl, e.g. ["A","B"]
                        // becomes {cl0=A, cl1=B}; without comCodesList the previous
                        // AppState.comCodes is kept.
                        if(data.has("comCodesList")) {
                            HashMap<String, String> comCodes = new HashMap<String, String>();
                            JSONArray comCodesJo = data.getJSONArray("comCodesList");
                            for (int i = 0; i < comCodesJo.length(); i++) {
                                comCodes.put("cl" + i, comCodesJo.getString(i));
                            }
                            AppState.comCodes = comCodes;
                        }
                        ui.setComCode(data.getString("comCode"));
                        ui.setOrgCode(data.getString("orgCode"));
                        // 代理人
                        ui.setAgentCode(data.getString("agentCode"));
                        ui.setName(data.getString("name"));
                        // The stored password is whatever the caller passed: the login password
                        // argument, or an empty string on the mockLogin path.
                        ui.setPassword(password);
                        ui.setSex(data.getString("sex"));
                        ui.setIdNo(data.getString("idNo"));
                        ui.setPhoneNo(data.getString("phoneNo"));
                        ui.setCciaNo(data.getString("cciaNo"));
                        ui.setIsecDate(data.getString("isecDate"));
                        ui.setIsecNo(data.getString("isecNo"));
                        ui.setHeadImg(data.getString("headImg"));
                        ui.setChannel(data.getString("channel"));
                        ui.setBirthday(data.getString("brithday"));
                        AppState.role = data.getString("role");
                        ui.setRole(data.getString("role"));
                        if (firstLogin) {
                            ui.insert();

                        } else {
                            ui.update();
                        }

                        // AppState gets ui.getRecord() only after the insert or update has run.
                        AppState.setUserRecord(ui.getRecord());
                        AppState.userId = ui.getUserId();

                        // Company and organization rows follow one pattern: key fields are set
                        // before exists() is asked, then the remaining fields are filled and the
                        // row updated or inserted. comInfo and orgInfo must be present; if either
                        // is missing, getJSONObject throws after the user row is already saved and
                        // 3000 is reported.
                        ComInfo co = new ComInfo();
                        co.setComCode(data.getJSONObject("comInfo").getString("comCode"));
                        if (co.exists()) {
                            co.setComName(data.getJSONObject("comInfo").getString("comName"));
                            co.setComType(data.getJSONObject("comInfo").getString("comType"));
                            co.update();
                        } else {
                            co.setComName(data.getJSONObject("comInfo").getString("comName"));
                            co.setComType(data.getJSONObject("comInfo").getString("comType"));
                            co.insert();
                        }
                        PracticeInfo pi = new PracticeInfo();
                        pi.setOrgCode(data.getJSONObject("orgInfo").getString("orgCode"));
                        pi.setComCode(data.getJSONObject("orgInfo").getString("comCode"));
                        if (pi.exists()) {

                            pi.setOrgName(data.getJSONObject("orgInfo").getString("orgName"));
                            pi.update();
                        } else {

                            pi.setOrgName(data.getJSONObject("orgInfo").getString("orgName"));
                            pi.insert();
                        }

                        // An empty password marks the mockLogin path, and the 1000 message then
                        // carries requestParam, the whole mock-login reply, as text. From login
                        // the password is non-empty and requestParam is null, so obj stays unset.
                        if (password.equals("")) {
                            this.msg.obj = requestParam.toString();
                        }
                        this.msg.what = 1000;
                        handler.sendMessage(msg);
                    } else {
                        // Every messages entry is followed by a newline, e.g. ["a","b"] gives
                        // "a\nb\n".
                        JSONArray arr = jo.getJSONArray("messages");
                        StringBuffer info = new StringBuffer();
                        for (int i = 0; i < arr.length(); i++) {
                            info.append(arr.get(i) + "\n");
                        }
                        this.msg.what = 2000;
                        this.msg.obj = info.toString();
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    msg.what = 3000;
                    msg.obj = "服务器端返回错误。";
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onNetworkError(String error) {
                // A network failure here is reported as 2000, the same code as a server-side
                // rejection.
                msg = new Message();
                msg.what = 2000;
                msg.obj = "请检查当前网络情况并重试";
                handler.sendMessage(msg);
            }



        };
        // The request body is an empty object; requestParam is not sent and only feeds the success
        // message.
        JSONObject params = new JSONObject();
        HttpRequest httpRequest = HttpRequest.getInstance(context);
        httpRequest.setUrl(ApiEndpoint.INTF_GETALLUSERINFO.toString());
        httpRequest.setCallback(cb);
        httpRequest.setParams(params);
        httpRequest.send();

    }

    /**
     * Copies the token fields of a reply into AppState. A missing key throws JSONException,
     * possibly after earlier fields are already set, and the callers then report 3000 without
     * reaching fetchAllUserInfo. expires_in must be integer text, since Integer.parseInt rejects
     * values such as "7200.5"; tokenTime is the default Date.toString() text of the current time.
     */
    public static void saveTokenInfo(JSONObject res) throws JSONException {
        AppState.accessToken = res.get("access_token").toString();
        AppState.expiresIn = Integer.parseInt(res.get("expires_in")
                .toString());

        AppState.refreshToken = res.get("refresh_token").toString();
        AppState.tokenTime = new Date().toString();
    }

    /**
     * 错误日志
     */
    public void showErrorLogDialog(Activity activity,String filePath){
        final VideoLogUploader uploader=new VideoLogUploader();
        File file=new File(filePath);
        File[] files=file.listFiles();
        // listFiles returns null when the path is not a readable directory, so that case and an
        // empty folder both skip the dialog.
        if(files!=null&&files.length>0){
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.dialog_alert).setMessage("检测到存在程序错误日志，是否发送？")
                    .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Each log file is read, uploaded with the device info, and deleted as
                            // soon as upload returns.
                            for(File f : files){
                                String logText = CommonUtil.readFileToString(f);
                                uploader.upload(logText, CommonUtil.getDeviceInfo(), null, activity);
                                f.delete();
                                dialog.dismiss();
                            }
                        }
                    }).setNegativeButton("取消", null).create();
            builder.show();
        }
    }

    /**
     * 配置缺省
     */
    public void initConfigDefaults(Context context) {
        SharedPreferences pref = context.getSharedPreferences("config", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        String ocr = pref.getString("ocr", "");
        // Defaults are written only when ocr is missing or empty; an existing ocr value leaves
        // face and video untouched even if they are absent. apply() writes to disk asynchronously.
        if (ocr == null || ocr.equals("")) {
            editor.putString("ocr", "wentong");
            editor.putString("face", "shangtang");
            editor.putString("video", "tencent");
            editor.apply();
        }

    }

    /**
     * 更新本地记录的版本号后检测版本
     */
    public void updateAppVersionCode(Context context, Handler handler) {
        CodeDao versionCode = new CodeDao();
        versionCode.setCodeType("appVersion");
        // When an appVersion row exists, its code is replaced with the same version literal that
        // checkVersion sends, matching the row by the value getCode() returns. checkVersion runs
        // either way.
        if (versionCode.checkCodeExists()) {
            versionCode.executeSql("update ldcode set code='3.1.4' where codetype='appVersion' and code='" + versionCode.getCode() + "'");
        }
        checkVersion(context, handler);
    }

    /**
     * MD5加密
     */
    public String encryptPassword(String pwd, String salt) {
        String pwdEncode = "";
        StringBuffer sb = new StringBuffer();
        Md5Encoder md5Encoder = new Md5Encoder(pwd);
        // Salted double hash: the digest of the first digest's uppercased text followed by the
        // salt, uppercased again. For salt "x1y2z3" the second digest covers the uppercase first
        // digest with "x1y2z3" appended.
        sb.append(md5Encoder.hexDigest().toUpperCase() + salt);
        md5Encoder = new Md5Encoder(sb.toString());
        pwdEncode = md5Encoder.hexDigest().toUpperCase();
        return pwdEncode;
    }

    /**
     * 初始化位图缓存
     */
    public void initBitmapCache(Context context) {
        File cacheFile = CommonUtil.getCacheFile(context, "bitmap");
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }
        try {
            // One value per key and a size cap of 1024*1024*50 = 52,428,800 bytes. The app version
            // code is passed as the cache version, so DiskLruCache drops stored entries once an
            // upgrade changes it. On IOException setDiskCache is never called and AppState keeps
            // its previous cache.
            AppState.setDiskCache(DiskLruCache.open(cacheFile ,
                    CommonUtil.getVersionCode(context), 1, 1024 * 1024 * 50));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检测版本信息
     */
    public void checkVersion(Context context, Handler handler) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            // The body holds the app's fixed version string and a fixed company code.
            params.put("versionId", "3.1.4");
            params.put("comCode", "24001");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ResponseCallback cb = new ResponseCallback() {


            @Override
            public void onSuccess(Object result) {
                Message msg = new Message();
                try {
                    String res = result.toString();
                    JSONObject jo = new JSONObject(res);
                    Boolean success = jo.getString("success").equals("true");

                    if (success) {
                        JSONObject data = jo.getJSONObject("data");
                        // message "1" sends 1003 with the data object as obj; "2" posts a
                        // ReloginEvent with status 0 and then sends 1004; any other value sends
                        // nothing, so the handler hears no reply.
                        if (data.getString("message").equals("1")) {
                            msg.what = 1003;
                            msg.obj = data;
                            handler.sendMessage(msg);
                        } else if (data.getString("message").equals("2")) {
                            ReloginEvent event = new ReloginEvent();
                            event.setStatus(0);
                            EventBus.getDefault().post(event);
                            msg.what = 1004;
                            handler.sendMessage(msg);
                        }
                    } else {
                        JSONArray arr = jo.getJSONArray("messages");
                        StringBuffer info = new StringBuffer();
                        for (int i = 0; i < arr.length(); i++) {
                            info.append(arr.get(i) + "\n");
                        }
                        msg.what = 2000;
                        msg.obj = info.toString();
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {

                    // obtainMessage fills what and obj in one call; unlike fetchAllUserInfo, a
                    // network failure here is code 4000.
                    handler.sendMessage(handler.obtainMessage(3000,
                            "解析服务器返回值时发生异常"));
                }

            }

            @Override
            public void onNetworkError(String error) {
                handler.sendMessage(handler.obtainMessage(4000,
                        "请检查当前网络情况并重试"));
            }
        };
        try {
            HttpRequest httpRequest = HttpRequest.getInstance(context);
            httpRequest.setParams(params);
            httpRequest.setUrl(ApiEndpoint.INTF_CHECKVERSION.toString());
            httpRequest.setCallback(cb);
            httpRequest.send();

        } catch (Exception e) {
            // Any exception while building or sending the request is only printed, and the handler
            // then receives no message.
            e.printStackTrace();
        }

    }


    /**
     * 登录
     */
    public void login(String userName, String password, String valicode,
                             Handler handler, Activity activity,int loginType) throws JSONException {
        ResponseCallback cb = new ResponseCallback() {

            @Override
            public void onSuccess(Object result) {
                Message msg = new Message();
                JSONObject jo;
                try {
                    jo = new JSONObject(
                            result.toString());
                    Boolean success = jo.getString("success").equals("true");
                    if (success) {
                        // Tokens go into AppState first, then fetchAllUserInfo runs with the plain
                        // password, so the caller's final success code is its 1000.
                        saveTokenInfo(jo.getJSONObject("data"));
                        fetchAllUserInfo(handler, activity,
                                password, null);
                    } else {
                        JSONArray arr;
                        // 生成错误信息
                        if (jo.has("data")) {
                            // A data object carrying sendMessage ends handling here: the value
                            // "send" yields the empty message 3913, any other value sends nothing.
                            JSONObject data=  jo.getJSONObject("data");
                            if(data.has("sendMessage")){
                                if (data.getString("sendMessage").equals("send")) {
                                    handler.sendEmptyMessage(3913);
                                }
                                return;
                            }
                        }


                        // Entries are joined with no separator and a newline only after the last,
                        // e.g. ["a","b"] gives "ab\n"; a lone "null" entry becomes a generic
                        // server-error text instead.
                        arr= jo.getJSONArray("messages");
                        StringBuffer info = new StringBuffer();
                        if (arr.length() == 1
                                && "null".equals(arr.get(0).toString())) {
                            info.append("服务器返回异常，请联系管理员");
                        } else {
                            for (int i = 0; i < arr.length(); i++) {
                                if (i == arr.length() - 1) {
                                    info.append(arr.get(i) + "\n");
                                } else {
                                    info.append(arr.get(i));
                                }
                            }
                        }

                        // 返回手机号码
                        if(jo.has("data")){
                            // A phoneNum in data switches the reply to 4660 and puts the number in
                            // the Bundle under phoneNum; the joined text still goes in obj.
                            JSONObject obj=jo.getJSONObject("data");
                            if(obj.has("phoneNum")) {
                                Bundle bundle = new Bundle();
                                bundle.putString("phoneNum", obj.getString("phoneNum"));
                                msg.setData(bundle);
                                msg.what = 4660;
                            } else {
                                msg.what = 2000;
                            }
                        }else{
                            msg.what = 2000;
                        }
                        msg.obj = info.toString();
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    msg.what = 3000;
                    msg.obj = "服务器端返回错误。";
                    handler.sendMessage(msg);
                }

            }

            @Override
            public void onNetworkError(String error) {
                Message msg = new Message();
                msg.what = 4000;
                msg.obj = "请检查当前网络情况并重试";
                handler.sendMessage(msg);
            }

            // onError is a separate ResponseCallback path that only login overrides in this class,
            // reporting 3914.
            @Override
            public void onError(String error) {
                Message msg = new Message();
                msg.what = 3914;
                msg.obj = "服务器返回异常，请联系管理员";
                handler.sendMessage(msg);
            }
        };
        // A fresh 6-character salt per attempt; it is hashed into pwd and also sent as randomCode,
        // so the request carries the salt next to the hash.
        String randomCode = CommonUtil.generateRandomString(6);
        String pwd = encryptPassword(password, randomCode);
        JSONObject params = new JSONObject();
        // The verification code is added only when it is not the empty string.
        if(!"".equals(valicode)){
            params.put("valicode", valicode);
        }

        params.put("randomCode", randomCode);
        params.put("usercode", userName);
        params.put("randomCode", randomCode);
        params.put("deviceInforMark", CommonUtil.getDeviceId());
        params.put("deviceInfor", CommonUtil.getDeviceInfo());
        HttpRequest httpRequest = HttpRequest.getInstance(activity);
        // Username login posts the salted pwd; any other loginType posts to the UAA endpoint with
        // a single MD5 hex digest of the plain password, neither salted nor uppercased.
        if(loginType== LoginActivity.TYPE_USERNAME){
            httpRequest.setUrl(ApiEndpoint.INTF_LOGIN.toString());
            params.put("password", pwd);
        }else{
            httpRequest.setUrl(ApiEndpoint.INTF_UAA_LOGIN.toString());
            Md5Encoder md5Encoder = new Md5Encoder(password);
            params.put("password", md5Encoder.hexDigest());
        }
        httpRequest.setCallback(cb);
        httpRequest.setParams(params);
        httpRequest.send();

    }

    public void mockLogin(String data, Handler handler, Activity activity) throws JSONException {
        ResponseCallback cb = new ResponseCallback() {

            @Override
            public void onSuccess(Object result) {
                Message msg = new Message();
                JSONObject jo;
                try {
                    jo = new JSONObject(
                            result.toString());
                    Boolean success = jo.getString("success").equals("true");
                    if (success) {
                        // Here the token fields sit under data.token, and fetchAllUserInfo
                        // receives an empty password plus this entire reply, which its final 1000
                        // message then carries as obj.
                        saveTokenInfo(jo.getJSONObject("data").getJSONObject("token")); //保存token到AppState
                        fetchAllUserInfo(handler, activity,
                                "", jo);
                    } else {
                        JSONArray arr = jo.getJSONArray("messages");
                        StringBuffer info = new StringBuffer();
                        if (arr.length() == 1
                                && "null".equals(arr.get(0).toString())) {
                            info.append("服务器返回异常，请联系管理员");
                        } else {
                            for (int i = 0; i < arr.length(); i++) {
                                if (i == arr.length() - 1) {
                                    info.append(arr.get(i) + "\n");
                                } else {
                                    info.append(arr.get(i));
                                }
                            }
                        }
                        // Unlike login, every rejection here is reported as 2000 with the joined
                        // text.
                        msg.what = 2000;
                        msg.obj = info.toString();
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    msg.what = 3000;
                    msg.obj = "服务器端返回错误。";
                    handler.sendMessage(msg);
                }

            }

            @Override
            public void onNetworkError(String error) {
                Message msg = new Message();
                msg.what = 4000;
                msg.obj = "请检查当前网络情况并重试";
                handler.sendMessage(msg);
            }
        };
        JSONObject params = new JSONObject();
        params.put("data", data);
        // OT is always "CL"; the current access token is attached only when AppState.accessToken
        // is non-empty.
        params.put("OT", "CL");
        if (!AppState.accessToken.equals("")) {
            params.put("token", AppState.accessToken);
        }
        HttpRequest httpRequest = HttpRequest.getInstance(activity);
        httpRequest.setUrl(ApiEndpoint.INTF_MOCKLOGIN.toString());
        httpRequest.setCallback(cb);
        httpRequest.setParams(params);
        httpRequest.send();
    }

    /**
     * uaa系统登录
     */
    public void uaaLogin(Context context, Handler handler, String userName, String password){
        ResponseCallback cb = new ResponseCallback() {

            @Override
            public void onSuccess(Object result) {
                // Any parseable reply, whether its success flag is true or false, is forwarded as
                // 2000 with its JSON text, so the handler has to read the flag itself.
                Message msg = new Message();
                JSONObject data;
                try {
                    data = new JSONObject(result.toString());
                    msg.what = 2000;
                    msg.obj = data.toString();
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    msg.what = 3000;
                    msg.obj = "服务器端返回错误。";
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onNetworkError(String str) {
                Message msg = new Message();
                msg.what = 4000;
                msg.obj = "请检查当前网络情况并重试";
                handler.sendMessage(msg);
            }
        };
        JSONObject params = new JSONObject();
        String randomCode = CommonUtil.generateRandomString(6);
        // Same salted double hash as the username login, with the salt sent as randomCode.
        String pwd = encryptPassword(password, randomCode);
        try {
            params.put("usercode", userName);
            params.put("password", pwd);
            params.put("deviceInfor", CommonUtil.getDeviceInfo());
            params.put("randomCode", randomCode);
        } catch (JSONException e) {
            // A failed put is only printed; the request still goes out with the fields added so
            // far.
            e.printStackTrace();
        }
        HttpRequest httpRequest = HttpRequest.getInstance(context);
        httpRequest.setUrl(ApiEndpoint.INTF_UAA_LOGIN.toString());
        httpRequest.setCallback(cb);
        httpRequest.setParams(params);
        httpRequest.send();
    }

    /**
     * uaa系统注册
     */
    public void register(Context context, Handler handler, String agentCode, String channel, String name, String telNum){
        ResponseCallback cb = new ResponseCallback() {

            @Override
            public void onSuccess(Object result) {
                // As in uaaLogin, the raw reply comes back as 2000 whatever its success value.
                Message msg = new Message();
                JSONObject data;
                try {
                    data = new JSONObject(result.toString());
                    msg.what = 2000;
                    msg.obj = data.toString();
                    handler.sendMessage(msg);
                } catch (JSONException e) {
                    msg.what = 3000;
                    msg.obj = "服务器端返回错误。";
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onNetworkError(String str) {
                Message msg = new Message();
                msg.what = 4000;
                msg.obj = "请检查当前网络情况并重试";
                handler.sendMessage(msg);
            }
        };
        JSONObject params = new JSONObject();
        try {
            params.put("agentCode", agentCode);
            params.put("phoneNo", telNum);
            params.put("name", name);
            params.put("channel", channel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpRequest httpRequest = HttpRequest.getInstance(context);
        httpRequest.setUrl(ApiEndpoint.INTF_UAA_REGISTER.toString());
        httpRequest.setCallback(cb);
        httpRequest.setParams(params);
        httpRequest.send();
    }
    /**
     * 显示下载文件更新dialog
     * */
    public void showUpdateDialog (JSONObject data, final Context context){

        // A missing versionPath, versionId or versionInfor throws JSONException, which is
        // swallowed, so no dialog appears.
        try {
            //获取下载路径
            final String versionPath = data.getString("versionPath");
            final String versionId=data.getString("versionId");
            //修改的下载须知
            final String versionInfo=data.getString("versionInfor");
            // The download path is saved under downloadAdd in the dowloadApk preferences before
            // the dialog is built.
            PrefUtils.putString(PrefUtils.getPrefs(context,"dowloadApk"),"downloadAdd", versionPath);
            //定义dialog view
            final View updateDialogView = (LayoutInflater.from(context)).inflate(R.layout.dialog_update, null);
            ((TextView) updateDialogView.findViewById(R.id.updateDeception)).setText(versionInfo.replace("\\n", "\n"));
            // The dialog cannot be cancelled and has only a confirm button, so the user can only
            // start the download.
            new AlertDialog.Builder(context).setView(updateDialogView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(context, DownLoadService.class);
                    intent.putExtra("url", versionPath);
                    intent.putExtra("appVersion","3.1.4");
                    intent.putExtra("version",versionId);
                    // optString returns an empty string when md5 is absent, so the MD5 extra is
                    // always present.
                    intent.putExtra("MD5", data.optString("md5"));
                    context.startService(intent);

                    // Shown after the service starts and not cancelable; nothing in this class
                    // dismisses it.
                    LoadingDialog progressDialog = new LoadingDialog(context);
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("正在下载更新请稍后。。。");
                    progressDialog.show();
                }
            }).setCancelable(false).show();

        } catch (JSONException e) {

        }
    }


}
