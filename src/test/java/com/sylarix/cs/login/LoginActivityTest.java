/*
 * Drives the login and forgotten-password screens in Robolectric against an AppServer started per
 * test in a temporary folder, typing into fields, clicking, then waiting for toasts, dialogs or
 * the next started activity. setUp resets static state that would otherwise carry between tests:
 * the list of opened controllers, ClickGuard's last click time and the access token. Screens
 * opened through open are recorded so tearDown can take each through pause, stop and destroy
 * before the server stops. SMS codes come from the server log in the state folder through
 * TestHost.
 */
package com.sylarix.cs.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.TestHost;
import com.sylarix.cs.common.app.App;
import com.sylarix.cs.ui.main.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;
import unnamed.AccountApi;
import unnamed.AppState;
import unnamed.ClickGuard;
import unnamed.PathUtils;

/** The login screen from the program's start against the app server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File state;
    AppServer server;

    @Before
    public void setUp() throws Exception {
        // The list is static, so controllers of an earlier test must not be destroyed a second
        // time.
        opened.clear();
        state = tmp.newFolder();
        server = TestHost.startAppServer(state);
        TestHost.grantPermissions();
        allowClicks();
        // A static field outside Robolectric's reset; without this the expired token set in one
        // test would reach the next.
        AppState.accessToken = "";
    }

    /** A new run starts with no click in ClickGuard's memory (its time comes from the test clock). */
    public static void allowClicks() throws Exception {
        Field last = ClickGuard.class.getDeclaredField("lastClick");
        last.setAccessible(true);
        // setLong with a null target works only because lastClick is a static long field.
        last.setLong(null, 0L);
    }

    @After
    public void tearDown() {
        // the screens end as on a device (LoginActivity keeps its progress dialog in a static field)
        for (ActivityController<?> c : opened) {
            // Lifecycle order matters: pause before stop before destroy, as on a device.
            c.pause().stop().destroy();
        }
        server.stop();
    }

    static final List<ActivityController<?>> opened = new ArrayList<>();

    static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    static SharedPreferences config() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    /** Starts the login screen and waits until the version check has let login through. */
    static LoginActivity start(Intent intent) throws Exception {
        LoginActivity a = open(LoginActivity.class, intent);
        // Read by reflection as an int; the test treats 0 as the check having finished.
        Field f = LoginActivity.class.getDeclaredField("updateState");
        f.setAccessible(true);
        TestHost.waitFor("version check", () -> {
            try {
                return f.getInt(a) == 0;
            } catch (IllegalAccessException e) {
                // BooleanSupplier cannot throw checked exceptions, so reflection failure becomes
                // an AssertionError.
                throw new AssertionError(e);
            }
        });
        return a;
    }

    static void type(LoginActivity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Clicks a view as a user would, a while after the last click (ClickGuard). */
    public static void click(View v) {
        // Moves the main looper's clock forward 1100 ms, running what falls due, before the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        v.performClick();
    }

    static Intent nextStarted(android.app.Activity a) throws Exception {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each call sees the next one;
        // the first non-null is kept.
        TestHost.waitFor("next activity", () -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void startOpensDatabaseFillsSavedLoginAndChecksVersion() throws Exception {
        // Saved login with type 1, which the screen should copy into its fields and the remember
        // box.
        config().edit().putString("login_username", "13800000001").putString("login_password", "Test1234")
                .putInt("login_type", 1).commit();
        LoginActivity a = start(new Intent());
        // The path is joined with no separator, so it relies on getDataDir ending in one.
        assertTrue(new File(PathUtils.getDataDir() + "sss.db").isFile());
        assertTrue(App.getDatabase().isOpen());
        assertEquals("13800000001", ((TextView) a.findViewById(R.id.edt_username)).getText().toString());
        assertEquals("Test1234", ((TextView) a.findViewById(R.id.edt_password)).getText().toString());
        assertTrue(((CheckBox) a.findViewById(R.id.cb_remember_pwd)).isChecked());
        // No dialog yet, since the server has no newer release at this point.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // a newer release on the server: the update dialog with its notes
        Files.write(new File(state, "files/easyrecord-3.2.0.apk").toPath(), new byte[]{1, 2, 3});
        open(LoginActivity.class, new Intent());
        TestHost.waitFor("update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("新版本 3.2.0", ((TextView) dialog.findViewById(R.id.updateDeception)).getText().toString());
    }

    @Test
    public void loginRefusesBadInputThenLogsInByPhoneAndByAgentCode() throws Exception {
        LoginActivity a = start(new Intent());
        View login = a.findViewById(R.id.btn_login);
        type(a, R.id.edt_password, "Test1234");
        click(login);
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());

        type(a, R.id.edt_username, "13800000001");
        type(a, R.id.edt_password, "weak");
        // Checked right after the click with no wait, so this refusal must appear synchronously.
        click(login);
        assertEquals("密码不符合要求，请重新输入",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        type(a, R.id.edt_password, "Wrong1234");
        click(login);
        // Waited for, and matched by prefix only, since this refusal comes back from the server.
        TestHost.waitFor("refusal", () -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()
                .toString().startsWith("用户名或密码错误"));

        ((CheckBox) a.findViewById(R.id.cb_remember_pwd)).setChecked(true);
        type(a, R.id.edt_password, "Test1234");
        click(login);
        assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertEquals("Test1234", config().getString("login_password", ""));
        assertEquals("13800000001", config().getString("login_username", ""));

        LoginActivity b = start(new Intent());
        // Switching login type changes the username hint; an agent code login then saves
        // login_type 2.
        click(b.findViewById(R.id.tv_change_login_type));
        assertEquals("请输入代理人工号", ((TextView) b.findViewById(R.id.edt_username)).getHint().toString());
        type(b, R.id.edt_username, "24001000000001");
        type(b, R.id.edt_password, "Test1234");
        click(b.findViewById(R.id.btn_login));
        assertEquals(MainActivity.class.getName(), nextStarted(b).getComponent().getClassName());
        assertEquals(2, config().getInt("login_type", 0));
    }

    @Test
    public void newDeviceLogsInWithSmsCode() throws Exception {
        LoginActivity a = start(new Intent());
        type(a, R.id.edt_username, "13800000003");
        type(a, R.id.edt_password, "Test1234");
        click(a.findViewById(R.id.btn_login));
        View codeField = a.findViewById(R.id.edt_message);
        // For this account the test expects a code field to appear before login can finish.
        TestHost.waitFor("code field", () -> codeField.getVisibility() == View.VISIBLE);

        TextView send = (TextView) a.findViewById(R.id.btn_yanzhengma);
        click(send);
        TestHost.waitFor("code sent", () -> "消息发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        // After sending, the button's text is expected to end in "s".
        assertTrue(send.getText().toString().endsWith("s"));
        // The last code the server logged for this phone.
        type(a, R.id.edt_message, TestHost.smsCode(state, "13800000003"));
        click(a.findViewById(R.id.btn_login));
        assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void firstLoginChangesPasswordThroughForgotPassword() throws Exception {
        LoginActivity a = start(new Intent());
        type(a, R.id.edt_username, "13800000004");
        type(a, R.id.edt_password, "Test1234");
        click(a.findViewById(R.id.btn_login));
        // ProgressDialog is itself an AlertDialog, so it is excluded or the wait could end on the
        // progress dialog.
        TestHost.waitFor("change-password dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("首次登录，请修改密码\n", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent forgot = nextStarted(a);
        assertEquals(ForgotPasswordActivity.class.getName(), forgot.getComponent().getClassName());
        // The intent must carry FIRST_LOGIN set to true.
        assertTrue(forgot.getBooleanExtra("FIRST_LOGIN", false));

        // Robolectric only records started intents, so the test opens the next screen itself.
        ForgotPasswordActivity f = open(ForgotPasswordActivity.class, forgot);
        assertEquals("13800000004", ((TextView) f.findViewById(R.id.et_tel)).getText().toString());
        click(f.findViewById(R.id.btn_yanzhengma));
        TestHost.waitFor("code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) f.findViewById(R.id.et_yanzhengma)).setText(TestHost.smsCode(state, "13800000004"));
        ((TextView) f.findViewById(R.id.et_password)).setText("Newpass99");
        ((TextView) f.findViewById(R.id.et_confirm_password)).setText("Newpass99");
        click(f.findViewById(R.id.bt_commit));
        // The screen finishing is the sign the change went through.
        TestHost.waitFor("password changed", f::isFinishing);

        // Back on the first screen, which still holds the username.
        type(a, R.id.edt_password, "Newpass99");
        click(a.findViewById(R.id.btn_login));
        assertEquals(MainActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void eHomeStartLogsInAndOpensMainWithJumpData() throws Exception {
        // No start() here: the screen is expected to go straight to MainActivity from these
        // extras.
        Intent intent = new Intent().putExtra("isEHome", true)
                .putExtra("ehomeinfo", "{\"userCode\":\"13800000001\",\"jumpTermn\":\"warrantyStatu\"}");
        LoginActivity a = open(LoginActivity.class, intent);
        Intent main = nextStarted(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isEHome", false));
        assertEquals("warrantyStatu",
                new JSONObject(main.getStringExtra("jumpTermnData")).getJSONObject("data").getString("jumpTermn"));
    }

    @Test
    public void expiredTokenShowsDialogAndLogsOut() throws Exception {
        LoginActivity a = start(new Intent());
        AppState.accessToken = "expired";
        // A call with the expired token, answered on the main looper through this Handler.
        AccountApi.fetchAllUserInfo(new Handler(Looper.getMainLooper()), a, "", new JSONObject());
        TestHost.waitFor("token dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录已失效，请重新登录", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the dialog must open the login screen again.
        assertEquals(LoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
    }

    @Test
    public void unreadableReplyAndStoppedServerShowTheAppsMessages() throws Exception {
        // a server answering with an envelope that lacks what the app reads: parse error (3000)
        HttpServer odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same 200 reply with a body lacking the fields the app reads.
        odd.createContext("/", ex -> {
            byte[] body = "{\"success\":\"true\"}".getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        odd.start();
        String url = System.getProperty("app.server.url");
        System.setProperty("app.server.url", "http://127.0.0.1:" + odd.getAddress().getPort() + "/");
        try {
            open(LoginActivity.class, new Intent());
            TestHost.waitFor("parse error", () -> "解析服务器返回值时发生异常".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            odd.stop(0);
            System.setProperty("app.server.url", url);
        }

        // the server gone: network error (4000), in login and through RegisterController (forgotten password's code)
        LoginActivity a = start(new Intent());
        // Stopped only after start, so the version check already passed.
        server.stop();
        type(a, R.id.edt_username, "13800000001");
        type(a, R.id.edt_password, "Test1234");
        click(a.findViewById(R.id.btn_login));
        TestHost.waitFor("network error", () -> "请检查当前网络情况并重试".equals(ShadowToast.getTextOfLatestToast()));
        click(a.findViewById(R.id.tv_forgot_pwd));
        ForgotPasswordActivity f = open(ForgotPasswordActivity.class, nextStarted(a));
        // Clears the login's identical toast so the next wait cannot end on it.
        ShadowToast.reset();
        ((TextView) f.findViewById(R.id.et_tel)).setText("13800000001");
        click(f.findViewById(R.id.btn_yanzhengma));
        TestHost.waitFor("network error", () -> "请检查当前网络情况并重试".equals(ShadowToast.getTextOfLatestToast()));
    }
}
