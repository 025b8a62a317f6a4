/*
 * Logs in as a sample user with remember-password on, then unbinds the phone number in
 * UnBindTelNumActivity. The test asks for an SMS code for a new number and reads that code from
 * the server state. It submits a too-short password, then a valid one. Success is checked three
 * ways: the toast and the return to LoginActivity, the saved credentials cleared in the config
 * preferences, and a successful INTF_CHENGEPHONENO line in the server log.
 */
package com.sylarix.cs.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.sylarix.cs.login.LoginActivityTest.allowClicks;
import static com.sylarix.cs.login.LoginActivityTest.click;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.TestHost;
import com.sylarix.cs.login.LoginActivity;
import com.sylarix.cs.ui.main.MainActivity;
import com.sylarix.cs.ui.me.UnBindTelNumActivity;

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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import appserver.AppServer;
import unnamed.AppState;

/** Unbinding the phone number after a login: SMS code to the new number, password, back to login. */
@RunWith(RobolectricTestRunner.class)
public class UnBindTelNumActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File state;
    AppServer server;

    @Before
    public void setUp() throws Exception {
        state = tmp.newFolder();
        server = TestHost.startAppServer(state);
        TestHost.grantPermissions();
        // The clicks in this test go through LoginActivityTest's click helper, which allowClicks
        // prepares.
        allowClicks();
        // AppState.accessToken is static and would otherwise carry an earlier test's login into
        // this one.
        AppState.accessToken = "";
    }

    @After
    public void tearDown() {
        server.stop();
    }


    @Test
    public void unbindMovesTheLoginToTheNewNumber() throws Exception {
        ActivityController<LoginActivity> started = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = started.get();
        ((TextView) login.findViewById(R.id.edt_username)).setText("13800000001");
        ((TextView) login.findViewById(R.id.edt_password)).setText("Test1234");
        ((CheckBox) login.findViewById(R.id.cb_remember_pwd)).setChecked(true);
        // Array so the polling lambda can keep the intent it finds.
        Intent[] next = new Intent[1];
        TestHost.waitFor("login", () -> {
            if (!login.isFinishing()) click(login.findViewById(R.id.btn_login)); // again while the version check runs
            return (next[0] = shadowOf(login).getNextStartedActivity()) != null;
        });
        // A successful login starts MainActivity; the unbind screen is then built on its own.
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // The login screen is destroyed before the unbind screen is set up.
        started.pause().stop().destroy();

        UnBindTelNumActivity a = Robolectric.buildActivity(UnBindTelNumActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.et_tel)).setText("13800000009");
        // The code is asked for the new number, not for the logged-in one.
        click(a.findViewById(R.id.btn_yanzhengma));
        TestHost.waitFor("code", () -> "消息发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) a.findViewById(R.id.et_yanzhengma)).setText(TestHost.smsCode(state, "13800000009"));
        ((TextView) a.findViewById(R.id.et_password)).setText("abc12");
        // "abc12" has 5 characters, under the 8 that the rule in the toast requires, so it is
        // refused at once and the toast can be checked without waiting.
        click(a.findViewById(R.id.bt_commit));
        assertEquals("密码不符合规则：须为8至20位，含字母和数字", ShadowToast.getTextOfLatestToast());
        ((TextView) a.findViewById(R.id.et_password)).setText("Test1234");
        click(a.findViewById(R.id.bt_commit));
        // Only the valid password reaches the server; the test waits for its success toast.
        TestHost.waitFor("unbound", () -> "解绑成功。".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences config = RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
        // The default "x" makes a missing key fail, so only a stored empty string passes, which
        // shows the remembered login was cleared.
        assertEquals("", config.getString("login_username", "x"));
        assertEquals("", config.getString("login_password", "x"));
        // Set if any line names the interface and the new number and ends with the success suffix
        // "-> true []"; |= keeps true once a line matches.
        boolean changed = false;
        for (String line : Files.readAllLines(new File(state, "server.log").toPath())) {
            changed |= line.contains(" INTF_CHENGEPHONENO ") && line.contains("13800000009") && line.endsWith("-> true []");
        }
        assertTrue(changed);
    }
}
