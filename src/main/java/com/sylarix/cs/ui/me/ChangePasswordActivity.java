/*
 * Checks the old and new password fields, then sends a change-password request whose reply comes
 * back to handler. On success the saved login password is cleared, LoginActivity is started and
 * App.finishAllActivities is called; otherwise the reply text is shown.
 */
package com.sylarix.cs.ui.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.common.app.App;
import com.sylarix.cs.common.base.BaseActivity;
import com.sylarix.cs.login.LoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiEndpoint;
import unnamed.CallbackHelper;
import unnamed.CommonUtil;
import unnamed.HttpRequest;
import unnamed.Md5Encoder;
import unnamed.PrefUtils;

/** 修改密码：原密码与两次输入的新密码；成功后重新登录 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    public EditText oldEdit, newEdit, confirmEdit;

    /**
     * A reply with what 1000 means success; any other what shows msg.obj as the error text.
     */
    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Skips replies that arrive while the screen is closing.
            if (isFinishing()) {
                return;
            }
            if (msg.what == 1000) {
                // Blanks login_password in the config preferences, since it no longer matches the
                // account.
                PrefUtils.putString(getSharedPreferences("config", Context.MODE_PRIVATE), "login_password", "");
                Toast.makeText(ChangePasswordActivity.this, "密码修改成功，请重新登录", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(ChangePasswordActivity.this, LoginActivity.class));
                ((App) getApplicationContext()).finishAllActivities();
            } else {
                Toast.makeText(ChangePasswordActivity.this, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        oldEdit = (EditText) findViewById(R.id.et_old_password);
        newEdit = (EditText) findViewById(R.id.et_password);
        confirmEdit = (EditText) findViewById(R.id.et_confirm_password);
        findViewById(R.id.btn_head_back).setOnClickListener(this);
        findViewById(R.id.bt_commit).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending replies so handleMessage cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_head_back) {
            finish();
            return;
        }
        // Checks run in order: both fields filled, new password equal to the confirmation, then
        // CommonUtil.isStrongPassword; the first failure shows its toast and changePassword is not
        // called. An empty confirmation with a filled new password fails as a mismatch.
        String oldPassword = oldEdit.getText().toString();
        String password = newEdit.getText().toString();
        if (oldPassword.equals("") || password.equals("")) {
            Toast.makeText(this, "请完整填写信息", Toast.LENGTH_SHORT).show();
        } else if (!password.equals(confirmEdit.getText().toString())) {
            Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
        } else if (!CommonUtil.isStrongPassword(password)) {
            Toast.makeText(this, getText(R.string.dialog_message_pwd_reinput), Toast.LENGTH_SHORT).show();
        } else {
            try {
                changePassword(oldPassword, password);
            } catch (JSONException e) {
                // If building the body throws, the user sees no message; only the stack trace is
                // printed.
                e.printStackTrace();
            }
        }
    }

    public final void changePassword(String oldPassword, String password) throws JSONException {
        // A fresh six-character code is made for each request.
        String randomCode = CommonUtil.generateRandomString(6);
        JSONObject reqJson = new JSONObject();
        // The old password is digested twice: the upper-case Md5Encoder hex of the old password,
        // with randomCode appended, is digested again and upper-cased; randomCode is sent in the
        // same body.
        reqJson.put("password", new Md5Encoder(new Md5Encoder(oldPassword).hexDigest().toUpperCase() + randomCode)
                .hexDigest().toUpperCase());
        reqJson.put("randomCode", randomCode);
        // The new password gets a single upper-cased digest with no random code.
        reqJson.put("newPassword", new Md5Encoder(password).hexDigest().toUpperCase());
        HttpRequest request = HttpRequest.getInstance(this);
        // Routes the result to handler, which reads what and obj as described above.
        request.setCallback(CallbackHelper.toHandler(handler));
        request.setUrl(ApiEndpoint.INTF_CHANGE_PASSWORD.toString());
        request.setParams(reqJson);
        request.send();
    }
}
