/*
 * Resets a password in two steps. The code button checks that the phone number has 11 characters,
 * starts a 60-second countdown that keeps the button disabled, and asks RegisterController to send
 * a code. The commit button checks the fields and posts the phone number, the code and an MD5 hash
 * of the new password through HttpRequest. Both replies reach the shared handler, which shows the
 * result and closes the screen on success; onDestroy stops the timer and drops queued messages so
 * nothing runs after the screen is gone.
 */
package com.sylarix.cs.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.common.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiEndpoint;
import unnamed.CallbackHelper;
import unnamed.CommonUtil;
import unnamed.HttpRequest;
import unnamed.Md5Encoder;
import unnamed.RegisterController;

/**
 * 找回密码（首次登录时修改密码）：手机号、短信验证码、两次输入的新密码。
 */
public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit, codeEdit, passwordEdit, confirmEdit;
    private Button codeButton;

    /**
     * Counts 60 seconds in 1-second steps. At 59000 ms left the button shows "59s", and only
     * onFinish re-enables it, whatever the request's outcome.
     */
    private final CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            codeButton.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            codeButton.setEnabled(true);
            codeButton.setBackgroundResource(R.drawable.regist_button2);
            codeButton.setText(R.string.getVerificationCode);
        }
    };

    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive while the screen is finishing are dropped.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                // 1500 is handled as code sent, and 1000 as password changed, which also closes
                // the screen. Any other what shows msg.obj as text, which is "null" when obj is
                // null.
                case 1500:
                    Toast.makeText(ForgotPasswordActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                    break;
                case 1000:
                    Toast.makeText(ForgotPasswordActivity.this, "密码修改成功，请重新登录", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    Toast.makeText(ForgotPasswordActivity.this, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        phoneEdit = (EditText) findViewById(R.id.et_tel);
        codeEdit = (EditText) findViewById(R.id.et_yanzhengma);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        confirmEdit = (EditText) findViewById(R.id.et_confirm_password);
        codeButton = (Button) findViewById(R.id.btn_yanzhengma);
        codeButton.setOnClickListener(this);
        findViewById(R.id.bt_commit).setOnClickListener(this);
        findViewById(R.id.btn_head_back).setOnClickListener(this);
        // A phone number passed in the LOGIN_PHONE_NUM extra fills in the field.
        String phoneNum = getIntent().getStringExtra("LOGIN_PHONE_NUM");
        if (phoneNum != null) {
            phoneEdit.setText(phoneNum);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        countDownTimer.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        // Read on every click, before the clicked view is known.
        String phoneNum = phoneEdit.getText().toString();
        switch (v.getId()) {
            case R.id.btn_head_back:
                finish();
                break;
            case R.id.btn_yanzhengma:
                // Only the length is checked here, not the characters.
                if (phoneNum.length() != 11) {
                    Toast.makeText(this, "请输入正确的手机号!", Toast.LENGTH_LONG).show();
                    return;
                }
                countDownTimer.start();
                codeButton.setEnabled(false);
                codeButton.setBackgroundResource(R.drawable.regist_button3);
                try {
                    // The handler passed here receives the reply. A JSONException while building
                    // the request is only printed, and no code request goes out, though the
                    // countdown has already started.
                    new RegisterController(this).requestPhoneInfo(ApiEndpoint.INTF_LOGIN_MESSAGE, handler, "24001", phoneNum);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.bt_commit:
                String code = codeEdit.getText().toString();
                String password = passwordEdit.getText().toString();
                // Checks run in order: any empty field, then a mismatch with the confirmation,
                // then password strength. The first failure shows its toast and nothing is sent;
                // the phone length is not checked again here.
                if (phoneNum.equals("") || code.equals("") || password.equals("")) {
                    Toast.makeText(this, "请完整填写信息", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(confirmEdit.getText().toString())) {
                    Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                } else if (!CommonUtil.isStrongPassword(password)) {
                    Toast.makeText(this, getText(R.string.dialog_message_pwd_reinput), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        resetPassword(phoneNum, code, password);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void resetPassword(String phoneNum, String code, String password) throws JSONException {
        JSONObject reqJson = new JSONObject();
        reqJson.put("phoneNum", phoneNum);
        reqJson.put("valicode", code);
        // Only the upper-case hex MD5 digest of the password goes into the request body.
        reqJson.put("password", new Md5Encoder(password).hexDigest().toUpperCase());
        HttpRequest request = HttpRequest.getInstance(this);
        // The callback is built from the same handler the code request uses, so the replies to
        // both requests go through one switch.
        request.setCallback(CallbackHelper.toHandler(handler));
        request.setUrl(ApiEndpoint.INTF_FORGET_PASSWORD.toString());
        request.setParams(reqJson);
        request.send();
    }
}
