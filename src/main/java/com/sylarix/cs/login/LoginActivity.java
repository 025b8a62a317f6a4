/*
 * Runs the login screen. On create it may warn about a rooted device and wait for confirmation. It
 * then checks runtime permissions and prepares the local SQLite database. Next it either logs in
 * silently with data handed over in the launch intent, or restores saved credentials and checks
 * for an update. AccountApi calls report back as Message codes to LoginHandler, which closes the
 * shared progress dialog and turns each code into a toast, dialog or screen switch. The login
 * button only submits once updateState is 0; until then it re-runs the version check.
 */
package com.sylarix.cs.login;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.PermissionChecker;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.common.app.App;
import com.sylarix.cs.common.base.BaseActivity;
import com.sylarix.cs.ui.main.MainActivity;
import com.sylarix.cs.ui.regist.SelectChannelActivity;

import java.io.File;
import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountApi;
import unnamed.ApiEndpoint;
import unnamed.AppState;
import unnamed.ClickGuard;
import unnamed.CommonUtil;
import unnamed.DatabaseHelper;
import unnamed.DbCopier;
import unnamed.EventBus;
import unnamed.LoadingDialog;
import unnamed.PathUtils;
import unnamed.PrefUtils;
import unnamed.RegisterController;
import unnamed.ReloginEvent;
import unnamed.RootChecker;
import unnamed.StartupHelper;
import unnamed.Subscribe;
import unnamed.ToastUtil;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Requested together under request code 1000. checkPermissions returns true only when every
     * entry is already granted, so startInit goes no further until all are granted.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    private EditText usernameInput;
    private EditText passwordInput;
    private TextView registerView;
    private Button loginButton;
    private SharedPreferences preferences;
    private AccountApi loginService;

    /**
     * Receives the results of every AccountApi and RegisterController call made here. It is
     * created in initDatabase, so it stays null until permissions are granted, which is why
     * onDestroy checks it for null.
     */
    private LoginHandler handler;
    private CheckBox rememberPwdBox;
    private TextView forgotPwdView;

    /**
     * Set by the handler after error replies. On the next login click while the update state is
     * unknown, the version check re-runs without the "checking" toast and the flag is cleared.
     */
    private boolean retryPending = false;
    private TextView changeLoginTypeView;
    /**
     * Holds TYPE_USERNAME (1) or TYPE_AGENT_CODE (2). It is sent with each login and saved as
     * login_type on success.
     */
    private int loginType;
    public static int TYPE_USERNAME = 1;
    private static int TYPE_AGENT_CODE = 2;
    private Button verifyCodeButton;
    private EditText messageCodeInput;
    private ImageView messageIcon;
    private View messageView;
    /**
     * Guards the login and register clicks. It is set true once permissions pass and cleared again
     * if a storage permission is denied.
     */
    private boolean storagePermissionGranted = false;

    /**
     * Static so the static LoginHandler can reach it through getProgressDialog. It is set to null
     * in onDestroy, and in onStop for the one-account flow, so the next use builds a dialog bound
     * to the live activity.
     */
    static private LoadingDialog progressDialog;
    private String ehomeInfo; // 一账通传入
    private boolean fromEHome = false;
    /**
     * Once true, doLogin requires an SMS code. Only showMessageFields sets it, and nothing here
     * sets it back to false.
     */
    private boolean messageCodeShown = false;
    private int dbVersion = 1;
    /**
     * -1 until a status arrives. The login click treats 0 as ready to log in, 1 as downloading and
     * 2 as download failed; any other value re-runs the version check.
     */
    private int updateState = -1;

    /**
     * Locks the SMS button for 60 s after a code request. Each 1 s tick shows the whole seconds
     * left: 59999 ms / 1000 truncates to "59s". On finish the button is re-enabled with its
     * original background and label.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            getVerifyCodeButton(LoginActivity.this).setText((millisUntilFinished / 1000) + "s");
        }

        @Override
        public void onFinish() {
            getVerifyCodeButton(LoginActivity.this).setEnabled(true);
            getVerifyCodeButton(LoginActivity.this).setBackgroundResource(R.drawable.regist_button2);
            getVerifyCodeButton(LoginActivity.this).setText(getResources().getString(R.string.getVerificationCode));
        }
    };
    private TextView versionView;

    /**
     * 是否为大屏设备
     */
    public static boolean isLargeScreen;

    /**
     * Masks out the size bits of screenLayout. Both LARGE and XLARGE pass the >= LARGE test, so
     * XLARGE devices also count as large screens.
     */
    private static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    /**
     * The static accessors below let the static LoginHandler read this activity's fields through
     * the instance it holds weakly.
     */
    private static LoadingDialog getProgressDialog() {
        return progressDialog;
    }

    private static boolean isFromEHome(LoginActivity loginActivity) {
        return loginActivity.fromEHome;
    }

    private static Button getVerifyCodeButton(LoginActivity loginActivity) {
        return loginActivity.verifyCodeButton;
    }

    private static CheckBox getRememberPwdBox(LoginActivity loginActivity) {
        return loginActivity.rememberPwdBox;
    }

    private static SharedPreferences getPreferences(LoginActivity loginActivity) {
        return loginActivity.preferences;
    }

    private static EditText getPasswordInput(LoginActivity loginActivity) {
        return loginActivity.passwordInput;
    }

    private static EditText getUsernameInput(LoginActivity loginActivity) {
        return loginActivity.usernameInput;
    }

    private static int getLoginType(LoginActivity loginActivity) {
        return loginActivity.loginType;
    }

    private static void showMessageCodeInput(LoginActivity loginActivity) {
        loginActivity.showMessageFields();
    }

    /**
     * The one-account path starts the version check and sends the silent login immediately. Both
     * requests answer through the same handler.
     */
    private void loginWithEHome() {
        loginService.checkVersion(this, handler);
        startLoginRequest();
    }


    /**
     * Runs only when the intent carries isEHome. If both key spellings are present, eHomeInfo wins
     * because it is read last.
     */
    private void readEHomeIntent() {
        // 判断是否为一账通

        Intent intent = getIntent();
        if (null != intent && intent.hasExtra("isEHome")) {
            fromEHome = intent.getBooleanExtra("isEHome", false);
            if (intent.hasExtra("ehomeinfo")) {
                ehomeInfo = intent.getStringExtra("ehomeinfo");
            }
            if (intent.hasExtra("eHomeInfo")) {
                ehomeInfo = intent.getStringExtra("eHomeInfo");
            }
        }

    }

    /**
     * Looks for sss.db at the root of external storage. If the file is found, initDatabase passes
     * it to DbCopier.
     */
    private boolean hasLocalDb() {
        // 判断是否有sss.db文件
        String dbPath = Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator + "sss.db";
        File file = new File(dbPath);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    private void initViews() {
        rememberPwdBox = (CheckBox) findViewById(R.id.cb_remember_pwd);

        forgotPwdView = (TextView) findViewById(R.id.tv_forgot_pwd);
        forgotPwdView.setOnClickListener(this);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);

        usernameInput = (EditText) findViewById(R.id.edt_username);
        passwordInput = (EditText) findViewById(R.id.edt_password);
        registerView = (TextView) findViewById(R.id.tv_login_register);
        versionView = (TextView) findViewById(R.id.tv_version);
        changeLoginTypeView = (TextView) findViewById(R.id.tv_change_login_type);
        registerView.setOnClickListener(this);
        changeLoginTypeView.setOnClickListener(this);

        verifyCodeButton = (Button) findViewById(R.id.btn_yanzhengma);
        messageIcon = (ImageView) findViewById(R.id.iv_message_icon);
        messageView = findViewById(R.id.view_message);
        messageCodeInput = (EditText) findViewById(R.id.edt_message);
        verifyCodeButton.setOnClickListener(this);
    }

    /**
     * The handler and loginService must exist before the login paths in startInit use them. The
     * bundled database is copied into the data directory first, then its version is reconciled
     * with the one saved in config.
     */
    private void initDatabase() {

        handler = new LoginHandler(this);

        // Leaves training mode on every start-up.
        PrefUtils.putBoolean(preferences, "isTrainMode", false);

        loginService = new AccountApi();
        loginService.initBitmapCache(this);


        // 拷贝数据库
        try{
            CommonUtil.copyDatabase(this, PathUtils.getDataDir());
        } catch (Exception e){
            Toast.makeText(this, "糟糕，数据库拷贝失败了= =!", Toast.LENGTH_LONG).show();
        }

        // 数据库版本号保存在config的dbversion中
        SharedPreferences configPrefs = PrefUtils.getPrefs(LoginActivity.this, "config", Context.MODE_PRIVATE);
        dbVersion = PrefUtils.getInt(configPrefs, "dbversion", 1);

        DatabaseHelper dbOpenHelper;

        // 获取当前数据库版本号
        SQLiteDatabase tempDb = SQLiteDatabase.openDatabase(PathUtils.getDataDir() + "sss.db", null, SQLiteDatabase.OPEN_READWRITE);
        int newDbVersion = tempDb.getVersion();

        // Example: saved 3 and the file reports 2, so the helper opens at 4 and 4 is saved. Saved
        // 3 and the file reports 5, so the helper opens at 5 and 5 is saved.
        if (newDbVersion < dbVersion) {
            // 如果数据库版本号比保存的版本号小，则升级
            dbVersion += 1;
            dbOpenHelper = new DatabaseHelper(this, PathUtils.getDataDir() + "sss.db", null, dbVersion);
            configPrefs.edit().putInt("dbversion", dbVersion).commit();
        } else {
            dbOpenHelper = new DatabaseHelper(this, PathUtils.getDataDir() + "sss.db", null, newDbVersion);
            configPrefs.edit().putInt("dbversion", newDbVersion).commit();
        }

        final SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
        // Publishes the writable handle for use outside this screen.
        App.setDatabase(db);

        if(hasLocalDb()){
            DbCopier.copy(this, "sss.db");
        }

        loginService.initConfigDefaults(this);

        // An empty default means no username was saved, so the fields and remember box are left
        // unchanged.
        String username = preferences.getString("login_username", "");
        if (!username.equals("")) {
            username = preferences.getString("login_username", "");
            usernameInput.setText(username);
            passwordInput.setText(preferences.getString("login_password", ""));
            rememberPwdBox.setChecked(true);
        }

        versionView.setText("Version:3.1.4");
    }

    /**
     * The dialog is not cancelable, so it stays until the handler closes it on the next reply. If
     * building the request throws JSONException, the dialog is dismissed here instead.
     */
    private void startLoginRequest() {
        if (progressDialog == null)
            progressDialog = new LoadingDialog(LoginActivity.this);

        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在初始化");
        progressDialog.show();

        try {
            loginService.mockLogin(ehomeInfo, handler, this);
        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }

    }


    /**
     * Can run twice: from onCreate, and from onRequestPermissionsResult after a grant. When
     * permissions are missing, checkPermissions has just asked for them and the result callback
     * calls this again.
     */
    private void startInit() {
        // 检查权限
        if (!checkPermissions()) {
            return;
        }
        storagePermissionGranted = true;
        // 具体步骤
        // 1.实例化handler并初始化数据库
        // 2.读EHome的Intent
        // 3.决策具体登录方式，EHome还是普通登录
        initDatabase();
        readEHomeIntent();

        // The silent login needs both the flag and the data. The flag alone falls back to the
        // normal screen.
        if (fromEHome && ehomeInfo != null) {
            loginWithEHome();
        } else {
            loadSavedLogin();
        }
    }

    /**
     * Offers the crash log folder dialog, starts the version check, then restores the saved login
     * type. The default of 0 matches neither type, so loginType keeps the value set in onCreate.
     */
    private void loadSavedLogin() {

        loginService.showErrorLogDialog(this, Environment.getExternalStorageDirectory().getAbsolutePath() + "/crash-easyRecord/");
        loginService.checkVersion(this, handler);

        String password = preferences.getString("login_password", "");
        applyLoginType(preferences.getInt("login_type", 0));

        if (!password.equals("") && !password.equals("")) {
            String username = preferences.getString("login_username", "");
            usernameInput.setText(username);
            passwordInput.setText(password);
            rememberPwdBox.setChecked(true);
        }
    }

    // 6.0，附加运行权限
    private boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            boolean havePermission = true;
            boolean askedBefore = false;
            for (String permission : REQUIRED_PERMISSIONS) {
                int permissionCheckResult = PermissionChecker.checkSelfPermission(this, permission);
                if (PackageManager.PERMISSION_GRANTED != permissionCheckResult) {
                    havePermission = false;
                }
                if (shouldShowRequestPermissionRationale(permission)) { // 如果有条件性禁止的
                    askedBefore = true;
                }
            }
            if (havePermission) {
                return true; // 已经有权限，不用向系统动态申请
            }
            if (askedBefore) {
                Toast.makeText(LoginActivity.this, "双录需要您同意所申请的所有权限才能正常使用，请开通所有权限。", Toast.LENGTH_LONG).show();
            }
            requestPermissions(REQUIRED_PERMISSIONS, 1000);
            return false;
        }
        // 6.0以下，无需处理
        return true;
    }


    /**
     * Reveals the SMS code row. It is called when the handler receives 3913.
     */
    private void showMessageFields() {
        messageCodeShown = true;
        messageIcon.setVisibility(View.VISIBLE);
        messageCodeInput.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.VISIBLE);
        verifyCodeButton.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                // Each click branch first returns without action when ClickGuard.isAllowed() is
                // false.
                if (!ClickGuard.isAllowed())
                    return;

                if (!storagePermissionGranted) { //没有拿到权限的情况
                    ToastUtil.show(LoginActivity.this, "没有获取到外部储存读写权限,请开启权限后重启APP并重试。", Toast.LENGTH_SHORT);
                    return;
                }

                // The stored access token is cleared before a new login request is sent.
                if (updateState == 0) {
                    AppState.accessToken = "";
                    doLogin(messageCodeShown);
                } else if (updateState == 2) {
                    ToastUtil.show(LoginActivity.this, "下载更新失败，请重新打开APP或联系管理员。", Toast.LENGTH_LONG);
                } else if (updateState == 1) {
                    ToastUtil.show(LoginActivity.this, "正在下载更新，请稍后。", Toast.LENGTH_SHORT);
                } else {
                    // 重试检查更新
                    if (retryPending) {
                        loginService.checkVersion(this, handler);
                        retryPending = false;
                    } else {
                        loginService.checkVersion(this, handler);
                        ToastUtil.show(LoginActivity.this, "正在检查更新，请稍后。", Toast.LENGTH_SHORT);
                    }
                }

                break;
            case R.id.tv_forgot_pwd:
                if (!ClickGuard.isAllowed())
                    return;

                Intent intent = new Intent();
                intent.setClass(this, ForgotPasswordActivity.class);
                startActivity(intent);

                break;
            case R.id.tv_login_register:
                if (!ClickGuard.isAllowed())
                    return;

                if (storagePermissionGranted) {
                    intent = new Intent();
                    intent.setClass(this, SelectChannelActivity.class);
                    startActivity(intent);
                } else {  //没有拿到权限的情况
                    ToastUtil.show(LoginActivity.this, "没有获取到外部储存读写权限,请开启权限后重启APP并重试。", Toast.LENGTH_SHORT);
                }
                break;
            case R.id.btn_yanzhengma:
                // Uses the username field as the phone number and accepts exactly 11 characters.
                // The timer and the disabled button prevent another request for 60 s.
                String phoneNum = usernameInput.getText().toString();
                if (phoneNum == null || phoneNum.equals("")) {
                    Toast.makeText(this, "请输入手机号！", Toast.LENGTH_LONG).show();
                } else if (phoneNum.length() == 11) {
                    countDownTimer.start();
                    verifyCodeButton.setEnabled(false);
                    verifyCodeButton.setBackgroundResource(R.drawable.regist_button3);

                    try {
                        RegisterController rc = new RegisterController(this);
                        rc.requestPhoneInfo(ApiEndpoint.INTF_LOGIN_MESSAGE, handler,
                                "24001", phoneNum);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Toast.makeText(this, "请输入正确的手机号!", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tv_change_login_type:
                // Toggles between the two types. updateLoginTypeUi then clears both fields, so
                // typed text is lost on each switch.
                loginType = (loginType == TYPE_USERNAME) ? TYPE_AGENT_CODE : TYPE_USERNAME;
                updateLoginTypeUi();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginType = TYPE_USERNAME;

        // 加载本地保存的配置
        preferences = PrefUtils.getPrefs(this, "config");

        // 启动单例
        StartupHelper.getInstance().init();

        // UI
        initViews();

        if (RootChecker.isRooted() && !Build.MODEL.contains("rk3288")) {
            // rk3288不做root检查
            new AlertDialog.Builder(this).setTitle("提示").setMessage("检测手机已ROOT,请谨慎操作" + Build.MODEL)
                    .setCancelable(false)
                    .setPositiveButton("确认", (dialog, which) -> {
                        dialog.dismiss();
                        startInit();
                    })
                    .show();
        } else {
            startInit();
        }
        isLargeScreen = isLargeScreen(getBaseContext());
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        countDownTimer.cancel();
        countDownTimer = null;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventHandle(ReloginEvent event) {
        updateState = event.getStatus();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean havePermission = true;
        if (requestCode == 1000) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    int strId = 0;
                    int perId = 0;
                    if (Manifest.permission.CAMERA.equals(permissions[i])) {
                        strId = R.string.no_camera_permission;
                    } else if (Manifest.permission.RECORD_AUDIO.equals(permissions[i])) {
                        strId = R.string.no_record_audio_permission;
                    } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissions[i])) {
                        strId = R.string.no_read_external_storage_permission;
                        storagePermissionGranted = false;
                    } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissions[i])) {
                        strId = R.string.no_write_external_storage_permission;
                        storagePermissionGranted = false;
                    } else if (Manifest.permission.ACCESS_WIFI_STATE.equals(permissions[i])) {
                        strId = R.string.no_access_wifi_state_permission;
                    } else if (Manifest.permission.CHANGE_WIFI_STATE.equals(permissions[i])) {
                        strId = R.string.no_change_wifi_state_permission;
                    } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[i])) {
                        strId = R.string.no_access_coarse_location_permission;
                    }

                    if (strId != perId) {
                        ToastUtil.show(LoginActivity.this, strId);
                        havePermission = false;
                    }
                }
            }
            if (havePermission) {
                storagePermissionGranted = true;
                startInit();
            }
        }
    }

    @Override
    public void onResume() {
        if (isLargeScreen) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // 判断是否为一账通
        if (!fromEHome) {
            readEHomeIntent();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != progressDialog) {
            if (fromEHome && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    /**
     * 开始登录
     */
    private void doLogin(boolean hasMessageCode) {

        // Reset errors.
        usernameInput.setError(null);
        passwordInput.setError(null);

        // Store values at the time of the login attempt.
        String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String messageCode = messageCodeInput.getText().toString();

        // password strong check
        if (!CommonUtil.isStrongPassword(password)) {
            // 密码弱
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_title_pwd_error)
                    .setMessage(R.string.dialog_message_pwd_reinput)
                    .setPositiveButton("确定", null)
                    .create();
            builder.show();
            return;
        }

        if (TextUtils.isEmpty(username)) {
            Toast.makeText(this, this.getString(R.string.username_required), Toast.LENGTH_SHORT).show();
            return;
        }

        if (hasMessageCode && TextUtils.isEmpty(messageCode)) {
            Toast.makeText(this, this.getString(R.string.message_code_required), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!hasMessageCode) {
            messageCode = "";
        }

        try {
            if (progressDialog == null) {
                progressDialog = new LoadingDialog(LoginActivity.this);
            }
            progressDialog.setCancelable(false);
            progressDialog.setMessage("正在登录");
            progressDialog.show();
            loginService.login(username, password, messageCode, handler, this, loginType);

        } catch (JSONException e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Phone numbers are limited to 11 characters and agent codes to 14. Both fields are cleared
     * afterwards.
     */
    private void updateLoginTypeUi() {
        if (loginType == TYPE_USERNAME) {
            usernameInput.setHint(R.string.hint_login_username);
            usernameInput.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(11)
            });
            changeLoginTypeView.setText(R.string.login_by_agent_code);
        } else {
            usernameInput.setHint(R.string.hint_login_agentcode);
            usernameInput.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(14)
            });
            changeLoginTypeView.setText(R.string.login_by_phone);
        }
        usernameInput.setText("");
        passwordInput.setText("");
    }


    /**
     * Same hint and length setup as updateLoginTypeUi, but the fields are kept and any value other
     * than 1 or 2 is ignored.
     */
    private void applyLoginType(int loginType) {
        if (loginType == TYPE_AGENT_CODE) {
            usernameInput.setHint(R.string.hint_login_agentcode);
            usernameInput.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(14)
            });
            changeLoginTypeView.setText(R.string.login_by_phone);
            this.loginType = loginType;
        } else if (loginType == TYPE_USERNAME) {
            usernameInput.setHint(R.string.hint_login_username);
            usernameInput.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(11)
            });
            changeLoginTypeView.setText(R.string.login_by_agent_code);
            this.loginType = loginType;
        }
    }

    /**
     * A static class holding the activity weakly, so queued replies do not keep a destroyed screen
     * in memory.
     */
    public static class LoginHandler extends Handler {
        private final WeakReference<LoginActivity> activityRef;
        public LoginHandler(LoginActivity activity) {
            super();
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            final LoginActivity activity = activityRef == null ? null : activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) { // 堆栈已经被清了，退出
                return;
            }
            if (null != getProgressDialog()) {
                // 一账通登录成功时不关闭progressDialog
                if (!isFromEHome(activity) || msg.what != 1000) {
                    getProgressDialog().dismiss();
                }
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case 1500: // 发送短信成功
                    Toast.makeText(activity, "消息发送成功！", Toast.LENGTH_LONG).show();
                    break;
                case 3000:
                    activity.retryPending = true;
                    Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                case 3913: // 需要短信验证码
                    showMessageCodeInput(activity);
                    break;
                case 4660:
                    String phoneNum = getUsernameInput(activity).getText().toString();
                    // Prefers the phoneNum entry from the message's data bundle over the username
                    // field.
                    if (msg.getData() != null) {
                        phoneNum = msg.getData().getString("phoneNum");
                    }
                    activity.retryPending = true;
                    Intent i = new Intent(activity, ForgotPasswordActivity.class);
                    i.putExtra("FIRST_LOGIN", true); // 标识是第一次登陆，需要修改密码
                    i.putExtra("LOGIN_PHONE_NUM", phoneNum);
                    AlertDialog.Builder
                            builder = new AlertDialog.Builder(activity);
                    // Confirming opens ForgotPasswordActivity with the first-login flag and the
                    // phone number.
                    builder.setTitle(R.string.dialog_title_tip)
                            .setMessage(msg.obj.toString()).setPositiveButton("确定", (dialog, which) -> {
                                // 点击确定进去修该密码界面
                                activity.startActivity(i);
                            });
                    builder.create();
                    builder.show();
                    break;
                case 4000:
                    activity.retryPending = true;
                    Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                case 3914:
                case 2000:
                    activity.retryPending = true;
                    AlertDialog.Builder tipBuilder = new AlertDialog.Builder(activity);
                    tipBuilder.setTitle(R.string.dialog_title_server_error)
                            .setMessage(msg.obj.toString()).setPositiveButton("确定", null).create();
                    tipBuilder.show();
                    break;
                case 1000: // 登录成功
                    // The one-account path passes msg.obj as a string to MainActivity. The normal
                    // path saves or clears the credentials according to the remember box, saves
                    // the login type, and then opens MainActivity.
                    if(isFromEHome(activity)){
                        Intent fromEHomeIntent = new Intent();
                        fromEHomeIntent.setClass(activity, MainActivity.class);
                        fromEHomeIntent.putExtra("isEHome", true);
                        fromEHomeIntent.putExtra("jumpTermnData", (String) msg.obj);
                        activity.startActivity(fromEHomeIntent);
                        activity.finish();
                    } else {
                        if(getRememberPwdBox(activity).isChecked()) {
                            PrefUtils.putString(getPreferences(activity), "login_password", getPasswordInput(activity).getText().toString());
                            PrefUtils.putString(getPreferences(activity), "login_username", getUsernameInput(activity).getText().toString());
                        } else {
                            PrefUtils.putString(getPreferences(activity), "login_password", "");
                            PrefUtils.putString(getPreferences(activity), "login_username", "");
                        }
                        PrefUtils.putInt(getPreferences(activity), "login_type", getLoginType(activity));

                        Intent mainIntent = new Intent();
                        mainIntent.setClass(activity, MainActivity.class);
                        activity.startActivity(mainIntent);
                        activity.finish();
                    }
                    break;
                case 1003:
                    // 检查更新，弹出更新对话框
                    JSONObject bodyObject = (JSONObject) msg.obj;
                    activity.loginService.showUpdateDialog(bodyObject, activity);
                    break;
                case 1004:
                    // Broadcasts status 0 and also sets updateState directly, so the next login
                    // click submits.
                    ReloginEvent event = new ReloginEvent();
                    event.setStatus(0);
                    EventBus.getDefault().post(event);
                    activity.updateState = 0;
                    break;
                default:
                    break;
            }
        }
    }

}
