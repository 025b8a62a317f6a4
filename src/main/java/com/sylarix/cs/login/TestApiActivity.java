/*
 * Provides a bare screen for running two AccountApi calls by hand: a registration with agent code,
 * channel, name and phone, and a UAA login with agent code and password. Both report to
 * TestApiHandler, which shows codes 1000 and 2000 in a dialog and 3000 and 4000 as a toast; other
 * codes are ignored.
 */
package com.sylarix.cs.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.Toast;

import com.sylarix.chinalife.intelligent.R;

import java.lang.ref.WeakReference;

import unnamed.AccountApi;

public class TestApiActivity extends AppCompatActivity {

  private AccountApi apiService;
  private EditText agentCodeInput, passwordInput, 
      reAgentCodeInput, reChannelInput, reNameInput, rePhoneInput;

  /**
   * Created when the field is initialised, before onCreate runs, and passed to each request.
   */
  private TestApiHandler handler = new TestApiHandler(this);

  private void initViews() {
    agentCodeInput = (EditText) findViewById(R.id.et_agentcode);
    passwordInput = (EditText) findViewById(R.id.et_password);

    reAgentCodeInput = (EditText) findViewById(R.id.et_re_agentcode);
    reChannelInput = (EditText) findViewById(R.id.et_re_channel);
    reNameInput = (EditText) findViewById(R.id.et_re_name);
    rePhoneInput = (EditText) findViewById(R.id.et_re_phoneno);

    // The lambdas read apiService when clicked, which is after onCreate has assigned it.
    findViewById(R.id.btn_regist).setOnClickListener((view) -> {
      apiService.register(this, handler, reAgentCodeInput.getText().toString(), reChannelInput.getText().toString(),
          reNameInput.getText().toString(), rePhoneInput.getText().toString());
    });

    findViewById(R.id.btn_login).setOnClickListener((view) -> {
      String password = passwordInput.getText().toString();
      apiService.uaaLogin(this, handler, agentCodeInput.getText().toString(), password);
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_test_api);

    initViews();

    apiService = new AccountApi();
  }
  
  /**
   * Holds the activity weakly and skips replies once the activity is gone or finishing.
   */
  private static class TestApiHandler extends Handler{
    private final WeakReference<TestApiActivity> activityRef;
    public TestApiHandler(TestApiActivity testApiActivity) {
      this.activityRef = new WeakReference<>(testApiActivity);
    }

    @Override
    public void handleMessage(Message msg) {
      final Activity testApiActivity = activityRef == null ? null : activityRef.get();
      if(null == testApiActivity){
        return;
      }
      if (testApiActivity.isFinishing()) {
        return;
      }
      super.handleMessage(msg);

      // Every message gets a builder, but the dialog is only shown for 1000 and 2000.
      AlertDialog.Builder builder = new AlertDialog.Builder(testApiActivity);
      builder.setTitle(R.string.dialog_title_server_error);
      switch (msg.what) {
        case 1000:
        case 2000:
          builder.setMessage(msg.obj.toString())
              .setPositiveButton("确定", null)
              .create();
          builder.show();
          break;
        case 3000:
        case 4000:
          Toast.makeText(testApiActivity, msg.obj.toString(), Toast.LENGTH_LONG).show();
        default:
          break;
      }
    }
  }
}
