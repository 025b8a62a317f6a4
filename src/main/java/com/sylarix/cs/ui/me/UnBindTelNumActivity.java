/*
 * Lets the user unbind a phone number in two steps: one button asks the server for a verification
 * code for the typed number and starts a 60-second countdown on that button, and the commit button
 * sends the password, number and code. Both requests go through PhoneRequestHelper, which answers
 * by posting coded messages to ActivityHandler. The handler holds the activity only weakly and
 * reads its prefs, context and timer through static accessors. onCreate sets up views and prefs in
 * initViews first, then initData creates the handler and reads the company code that every code
 * request carries.
 */
package com.sylarix.cs.ui.me;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.common.app.App;
import com.sylarix.cs.common.base.BaseActivity;
import com.sylarix.cs.login.LoginActivity;

import java.lang.ref.WeakReference;

import org.json.JSONException;

import unnamed.CommonUtil;
import unnamed.DeviceInfo;
import unnamed.PhoneRequestHelper;

/**
 * 功能描述： 解绑手机号码
 */
public class UnBindTelNumActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set in applyTrainMode from the "config" file; after a successful unbind the handler writes
     * the cleared login fields into it.
     */
    public SharedPreferences sharedPrefs;
    public EditText telEdit;
    public EditText codeEdit;
    public EditText passwordEdit;

    public Context activityContext = null;
    public Button commitButton;
    public Button backButton, codeButton;
    public TextView trainModeText;// 是否培训模式

    /**
     * Created in initData and passed with each request, so replies arrive on the main thread as
     * messages; onDestroy clears any that are still queued.
     */
    public ActivityHandler handler = null;
    public PhoneRequestHelper bindRequest = null;

    /**
     * Device product property "ComCode", sent with each verification-code request.
     */
    public String comCode = "";

    /**
     * Runs 60 s with a tick each second; it is started when a code is requested, and the code
     * button stays disabled until it ends.
     */
    public CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onFinish() {
            // Restores the button when the countdown ends, or at once when the handler cancels it
            // after a 2000 reply about an already registered number.
            codeButton.setEnabled(true);
            codeButton.setBackgroundResource(R.drawable.regist_button2);
            codeButton.setText(getResources().getString(R.string.getVerificationCode));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left; e.g. 45,300 ms remaining gives 45 and the label "45s".
            codeButton.setText(millisUntilFinished / 1000 + "s");
        }
    };

    /**
     * Static accessors for the nested handler, which cannot reach instance fields directly because
     * it holds the activity only through a weak reference.
     */
    public static SharedPreferences getSharedPrefs(UnBindTelNumActivity activity) {
        return activity.sharedPrefs;
    }

    public static Context getActivityContext(UnBindTelNumActivity activity) {
        return activity.activityContext;
    }

    public static CountDownTimer getCountDownTimer(UnBindTelNumActivity activity) {
        return activity.countDownTimer;
    }

    public static Button getCodeButton(UnBindTelNumActivity activity) {
        return activity.codeButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_unbind_telnum);
        activityContext = this;
        bindRequest = new PhoneRequestHelper(this);
        initViews();
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled and dropped, which is why the handler checks it for null;
        // removing queued messages keeps late replies from reaching a destroyed screen.
        countDownTimer.cancel();
        countDownTimer = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 设置培训模式
     */
    public void applyTrainMode(TextView trainModeText) {
        /**
         * 读取配置文件，检查是否开启了培训模式
         */
        sharedPrefs = getSharedPreferences("config", Context.MODE_PRIVATE);
        // A missing key counts as not in training mode.
        boolean isTrainMode = sharedPrefs.getBoolean("isTrainMode", false);
        // INVISIBLE keeps the label's space in the layout, unlike GONE.
        if (isTrainMode) {
            trainModeText.setVisibility(View.VISIBLE);
        } else {
            trainModeText.setVisibility(View.INVISIBLE);
        }
    }

    public final void initViews() {

        backButton = (Button) findViewById(R.id.me_head_back);
        backButton.setOnClickListener(this);

        telEdit = (EditText) findViewById(R.id.et_tel);
        codeEdit = (EditText) findViewById(R.id.et_yanzhengma);
        passwordEdit = (EditText) findViewById(R.id.et_password);

        codeButton = (Button) findViewById(R.id.btn_yanzhengma);
        codeButton.setOnClickListener(this);

        commitButton = (Button) findViewById(R.id.bt_commit);
        commitButton.setOnClickListener(this);

        trainModeText = (TextView) findViewById(R.id.tv_is_train_mode);
        applyTrainMode(trainModeText);
    }

    public final void initData() {
        handler = new ActivityHandler(this);
        comCode = new DeviceInfo(this).getProductProperty("ComCode");
    }

    @Override
    public void onClick(View v) {
        String telNum, password, code;
        switch (v.getId()) {
            case R.id.me_head_back:
                finish();
                break;
            case R.id.btn_yanzhengma:
                telNum = telEdit.getText().toString();
                // Only emptiness and a length of exactly 11 characters are checked; e.g. a
                // 10-character entry gets the second toast and no request is sent.
                if (telNum == null || telNum.equals("")) {
                    Toast.makeText(this, "请输入手机号！", Toast.LENGTH_LONG).show();
                    return;
                } else if (telNum.length() != 11) {
                    Toast.makeText(this, "请输入正确的手机号!", Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // The countdown starts and the button is disabled before the request, so a
                    // JSONException still leaves the button locked until the timer runs out.
                    countDownTimer.start();
                    codeButton.setEnabled(false);
                    codeButton.setBackgroundResource(R.drawable.regist_button3);
                    bindRequest.requestUnbindVerification(handler, comCode, telNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.bt_commit:
                telNum = telEdit.getText().toString();
                password = passwordEdit.getText().toString();
                code = codeEdit.getText().toString();

                // All three fields must be non-empty before the password strength check runs.
                if (telNum == null || telNum.equals("") || password == null
                        || password.equals("") || code == null || code.equals("")) {
                    Toast.makeText(this, "请完整填写信息", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A password that fails CommonUtil.isStrongPassword stops the request with the
                // mismatch message.
                if (!CommonUtil.isStrongPassword(password)) {
                    Toast.makeText(this, getText(R.string.PWD_DO_NOT_MATCH), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                try {
                    // The reply comes back to the handler; code 1000 there logs the user out.
                    bindRequest.changePhoneNumber(handler, password, telNum, code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    public static class ActivityHandler extends Handler {

        public final WeakReference<UnBindTelNumActivity> activityRef;

        public ActivityHandler(UnBindTelNumActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A reply can arrive after the activity is gone or closing; it is then dropped without
            // any UI work.
            UnBindTelNumActivity activity = activityRef == null ? null : activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                // 1000 is the unbind success code: the stored login name and password are cleared, the login
                // screen opens, and every activity in the App is finished.
                case 1000:
                    // Empty strings overwrite the saved values rather than removing the keys, and
                    // apply writes them in the background.
                    SharedPreferences.Editor editor = getSharedPrefs(activity).edit();
                    editor.putString("login_username", "");
                    editor.putString("login_password", "");
                    editor.apply();
                    Toast.makeText(getActivityContext(activity), "解绑成功。", Toast.LENGTH_LONG).show();
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    ((App) activity.getApplicationContext()).finishAllActivities();
                    break;
                case 1500:
                    Toast.makeText(activity, "消息发送成功！", Toast.LENGTH_LONG).show();
                    break;
                // 3000 and 4000 show the server text as is, so msg.obj must be non-null for these
                // codes.
                case 3000:
                case 4000:
                    Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                case 2000:
                    // Only this exact text, after trimming, resets the countdown so the user can
                    // ask again; any other 2000 text leaves the timer running. The error dialog is
                    // shown in both cases.
                    if (msg.obj
                            .toString()
                            .trim()
                            .equals("该手机号已经注册过，无法再次注册")) {
                        if (getCountDownTimer(activity) != null) {
                            getCountDownTimer(activity).cancel();
                            getCountDownTimer(activity).onFinish();
                        }
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.dialog_title_server_error).setMessage(msg.obj.toString())
                            .setPositiveButton("确定", null).create();
                    builder.show();
                    break;
            }
        }
    }

}
