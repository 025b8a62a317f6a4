/*
 * Walks registration from the login screen through SelectChannelActivity into the insurance or
 * bank form, fills it, takes the SMS code from the server state and confirms. form() builds each
 * screen from the intent the previous one started and sets comCode. smsCode() and
 * confirmAndWaitRegistered() finish either form, because both use the same field ids. registered()
 * then checks the server log for the fields that were sent. One test stops before sending, to
 * check that a channel needing verification blocks the register button.
 */
package com.sylarix.cs.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.sylarix.cs.login.LoginActivityTest.allowClicks;
import static com.sylarix.cs.login.LoginActivityTest.click;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.TestHost;
import com.sylarix.cs.login.LoginActivity;
import com.sylarix.cs.ui.regist.BankActivity;
import com.sylarix.cs.ui.regist.RegistForBankActivity;
import com.sylarix.cs.ui.regist.RegistForInsuranceActivity;
import com.sylarix.cs.ui.regist.SelectChannelActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import appserver.AppServer;

/** Registration from the login screen: choose the channel, fill the form, register on the server. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File state;
    AppServer server;

    @Before
    public void setUp() throws Exception {
        state = tmp.newFolder();
        server = TestHost.startAppServer(state);
        TestHost.grantPermissions();
        allowClicks();
    }

    @After
    public void tearDown() {
        server.stop();
    }


    /**
     * Sets the field text as typing would, without any click or wait.
     */
    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Login screen → register → channel choice → the form the chosen button opens. */
    <T extends Activity> T form(int button, Class<T> type) throws Exception {
        // The register link is on the login screen, so the flow starts from it exactly as a user
        // would.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.tv_login_register));
        // The channel screen is built from the intent the login screen started, so it gets exactly
        // the extras that were sent.
        Intent select = shadowOf(login).getNextStartedActivity();
        SelectChannelActivity channel = Robolectric.buildActivity(SelectChannelActivity.class, select).setup().get();
        click(channel.findViewById(button));
        // The form type must match the button: the cast to T is only checked when a caller uses
        // the result.
        T a = Robolectric.buildActivity(type, shadowOf(channel).getNextStartedActivity()).setup().get();
        // the company code is a product property the host can't read here (README): set as a build would give it
        Field comCode = type.getDeclaredField("comCode");
        comCode.setAccessible(true);
        // The operator codes the tests type later begin with this same value, 24001.
        comCode.set(a, "24001");
        return a;
    }

    void smsCode(Activity a, String phone) throws Exception {
        type(a, R.id.edt_tel_number, phone);
        // Requests the code; the toast shows that the server accepted the request.
        click(a.findViewById(R.id.btn_yanzhengma));
        TestHost.waitFor("code", () -> "消息发送成功！".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read from the server's state for this phone number, so the form gets the
        // code the server expects.
        type(a, R.id.edt_yanzhengma, TestHost.smsCode(state, phone));
        // Both password fields get the same valid value, so only the fields a test is about can
        // make the registration fail.
        type(a, R.id.edt_password, "Test1234");
        type(a, R.id.edt_confirm_password, "Test1234");
    }

    void confirmAndWaitRegistered(Activity a) throws Exception {
        click(a.findViewById(R.id.btn_regist));
        // The register button first opens a confirm dialog; only its positive button sends the
        // request.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("信息确认", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.waitFor("registered", () -> "注册成功,请十分钟后登陆!".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful registration the form closes itself.
        assertTrue(a.isFinishing());
    }

    /** The server accepted an INTF_REGIST request holding the text. */
    boolean registered(String text) throws Exception {
        // Each request is one log line; the interface name, the text and the success suffix must
        // all be on the same line, so a refused request with the same text does not count.
        for (String line : Files.readAllLines(new File(state, "server.log").toPath())) {
            if (line.contains(" INTF_REGIST ") && line.contains(text) && line.endsWith("-> true []")) return true;
        }
        return false;
    }

    @Test
    public void insuranceChannelVerifiesAgentAndRegisters() throws Exception {
        // The insurance button opens RegistForInsuranceActivity.
        RegistForInsuranceActivity a = form(R.id.btn_insurance_man, RegistForInsuranceActivity.class);
        Spinner channels = (Spinner) a.findViewById(R.id.edt_channel);
        // The channel list is filled later; the adapter stays null until then.
        TestHost.waitFor("channels", () -> channels.getAdapter() != null);
        channels.setSelection(2); // 团险渠道 A11
        type(a, R.id.edt_operator, "24001000000002");
        type(a, R.id.edt_name, "李四");
        type(a, R.id.edt_id_number, "11010119800101002X");
        type(a, R.id.edt_birthday, "1985-06-15");
        type(a, R.id.edt_tel_number, "13800000002");
        TextView org = (TextView) a.findViewById(R.id.edt_org_code);
        // The organisation field gets a value once loaded; after verification the check below
        // waits for the verified name instead.
        TestHost.waitFor("organisation", () -> org.getText().length() > 0);
        click(a.findViewById(R.id.btn_verify_info));
        // The verify button looks up the agent data on the server and puts the organisation name
        // into the field.
        TestHost.waitFor("verified", () -> "示例人寿上海分公司".equals(org.getText().toString()));
        TextView verified = (TextView) a.findViewById(R.id.tv_already_verify_info);
        // isShown is true only if the label and all its parents are visible, so a hidden label
        // fails even with the right text.
        assertTrue(verified.isShown() && "已验证".equals(verified.getText().toString()));
        smsCode(a, "13800000002");
        confirmAndWaitRegistered(a);
        // Each check matches the key and value as they appear in the request body on the log line.
        assertTrue(registered("\"agentCode\":\"24001000000002\""));
        assertTrue(registered("\"idNo\":\"11010119800101002X\""));
        assertTrue(registered("\"brithday\":\"1985-06-15\""));
    }

    @Test
    public void channelChosenAfterA15IsVerifiedFirst() throws Exception {
        RegistForInsuranceActivity a = form(R.id.btn_insurance_man, RegistForInsuranceActivity.class);
        Spinner channels = (Spinner) a.findViewById(R.id.edt_channel);
        TestHost.waitFor("channels", () -> channels.getAdapter() != null);
        channels.setSelection(3); // 电销渠道 A15 needs no verify
        // Idling between the two selections lets the first selection's listener run before the
        // second, so the screen sees A15 and then A10.
        shadowOf(Looper.getMainLooper()).idle();
        channels.setSelection(1); // 个险渠道 A10 does
        shadowOf(Looper.getMainLooper()).idle();
        // Without verifying, the register button is refused at once with a toast.
        click(a.findViewById(R.id.btn_regist));
        assertEquals("请先验证信息", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bankChannelPicksBankAndRegisters() throws Exception {
        RegistForBankActivity a = form(R.id.btn_bank_man, RegistForBankActivity.class);
        // the bank list: BankActivity with its side bar returns the chosen bank
        Intent[] pick = new Intent[1];
        // The click repeats inside the poll until the form has started an activity, and that
        // intent is kept for building the bank list.
        TestHost.waitFor("bank list", () -> {
            a.findViewById(R.id.edt_bank).performClick();
            return (pick[0] = shadowOf(a).getNextStartedActivity()) != null;
        });
        BankActivity banks = Robolectric.buildActivity(BankActivity.class, pick[0]).setup().get();
        ListView list = (ListView) banks.findViewById(R.id.find_main_lv_names);
        // getView builds the first row; clicking it picks that bank and sets the list's result.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(banks).getResultCode());
        // The list's result is passed back to the form by hand, as if the list had returned it.
        shadowOf(a).receiveResult(pick[0], Activity.RESULT_OK, shadowOf(banks).getResultIntent());
        // The form shows the bank's name from the result.
        assertEquals("工商银行", ((TextView) a.findViewById(R.id.edt_bank)).getText().toString());

        // This operator code has 15 digits, one more than the 14-digit code in the insurance test.
        type(a, R.id.edt_operator, "240010000000005");
        TextView org = (TextView) a.findViewById(R.id.edt_org_code);
        // The organisation name appears once the operator code is typed, without a verify button.
        TestHost.waitFor("organisation", () -> "示例人寿总公司".equals(org.getText().toString()));
        type(a, R.id.edt_name, "钱七");
        type(a, R.id.edt_site, "W001");
        smsCode(a, "13800000005");
        confirmAndWaitRegistered(a);
        // The request carries the picked bank's code, not the name the form shows.
        assertTrue(registered("\"bankCode\":\"0102\""));
    }
}
