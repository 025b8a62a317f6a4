/*
 * Robolectric tests for the Me tab of the main screen. `me()` logs in through the base class and
 * switches to the tab. `open()` clicks an entry, checks which activity was started and builds it.
 * Each test drives a screen's form, first with bad input and then with good input. It then checks
 * the toast text, the JSON state file in tmp and the refreshed Me tab.
 */
package com.sylarix.cs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.TestHost;
import com.sylarix.cs.common.app.App;
import com.sylarix.cs.login.LoginActivity;
import com.sylarix.cs.ui.main.MainActivity;
import com.sylarix.cs.ui.main.RecogniseRecordeActivity;
import com.sylarix.cs.ui.me.AboutActivity;
import com.sylarix.cs.ui.me.ChangePasswordActivity;
import com.sylarix.cs.ui.me.EditMyInfoActivity;
import com.sylarix.cs.ui.me.FeedbackActivity;
import com.sylarix.cs.ui.me.UnBindTelNumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import unnamed.Md5Encoder;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest extends MainScreenBase {

    /**
     * Running the main looper until it is idle lets work posted by the tab click finish before
     * callers read views.
     */
    private MainActivity me() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.btn_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Fails at once if the entry starts a different class. `setup()` drives the new activity
     * through create, start and resume so its views exist.
     */
    private static <T extends Activity> ActivityController<T> open(Activity from, int entry, Class<T> cls) {
        from.findViewById(entry).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(cls, next).setup();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Reads `state.json` under the tmp root as UTF-8 JSON. The tests look up the `users` and
     * `feedback` arrays in it to see what the submits stored.
     */
    private JSONObject serverState() throws Exception {
        return JSON.parseObject(new String(Files.readAllBytes(new File(tmp.getRoot(), "state.json").toPath()), "UTF-8"));
    }

    /** The practice label is on the screen with its word. */
    private static void assertShows(String text, Activity a) {
        TextView label = (TextView) a.findViewById(R.id.tv_is_train_mode);
        // Both parts must hold: `isShown` alone passes for a view that has not been laid out, so
        // width above zero shows it was really measured.
        assertTrue(label.isShown() && label.getWidth() > 0);
        assertEquals(text, label.getText().toString());
    }

    @Test
    public void editInfoUpdatesServerAndMeTab() throws Exception {
        MainActivity main = me();
        assertEquals("张三", ((TextView) main.findViewById(R.id.tv_userName)).getText().toString());
        tap(main.findViewById(R.id.im_edit_info));
        EditMyInfoActivity edit = Robolectric.buildActivity(EditMyInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.im_userHead).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        // A real 64x64 PNG is written so the edit screen gets a decodable image when it loads the
        // picked Uri.
        File image = tmp.newFile("head.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the picker's result to the edit screen with `RESULT_OK` and a file Uri for the
        // image, as if the user had chosen it.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // An empty name must be rejected by a toast before any save is tried.
        type(edit, R.id.et_name, "");
        edit.findViewById(R.id.bt_commit).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.et_name, "张三丰");
        edit.findViewById(R.id.bt_commit).performClick();
        // The edit screen finishing is used as the sign that the save completed.
        TestHost.waitFor("saved", edit::isFinishing);
        JSONObject user = serverState().getJSONArray("users").getJSONObject(0);
        assertEquals("张三丰", user.getString("name"));
        // Only checks that the stored head image path contains `/head/`, so the upload must have
        // replaced the value.
        assertTrue(user.getString("headImg").contains("/head/"));
        // Going to the main tab and back to Me makes the tab load the user again, so the new name
        // proves it was refreshed.
        main.findViewById(R.id.btn_main).performClick();
        main.findViewById(R.id.btn_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张三丰", ((TextView) main.findViewById(R.id.tv_userName)).getText().toString());
    }

    @Test
    public void feedbackReachesServer() throws Exception {
        ActivityController<FeedbackActivity> controller = open(me(), R.id.ll_feedback, FeedbackActivity.class);
        FeedbackActivity feedback = controller.get();
        feedback.findViewById(R.id.bt_commit).performClick();
        assertEquals("请完整填写信息", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_title, "建议");
        type(feedback, R.id.et_content, "希望增加夜间模式");
        feedback.findViewById(R.id.bt_commit).performClick();
        TestHost.waitFor("sent", feedback::isFinishing);
        assertEquals("希望增加夜间模式", serverState().getJSONArray("feedback").getJSONObject(0).getString("content"));
        controller.pause().stop().destroy(); // the system destroys what finished
        // Checks that destroying the activity removes it from the application's `activities` list.
        assertFalse(((App) feedback.getApplication()).activities.contains(feedback));
    }

    @Test
    public void changePasswordChecksOldAndLogsOut() throws Exception {
        ChangePasswordActivity change = open(me(), R.id.ll_change_password, ChangePasswordActivity.class).get();
        type(change, R.id.et_old_password, "Wrong123");
        type(change, R.id.et_password, "Newpass123");
        type(change, R.id.et_confirm_password, "Newpass124");
        change.findViewById(R.id.bt_commit).performClick();
        // Mismatched new passwords are caught before any request, even though the old password is
        // also wrong here.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(change, R.id.et_confirm_password, "Newpass123");
        change.findViewById(R.id.bt_commit).performClick();
        // The server's wrong-old-password reply only arrives later as a toast, so the test waits
        // for that text.
        TestHost.waitFor("server refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(change, R.id.et_old_password, "Test1234");
        change.findViewById(R.id.bt_commit).performClick();
        // `peek` leaves the started intent in place so the next line can take it and check its
        // class.
        TestHost.waitFor("login screen", () -> shadowOf(change).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        // The stored password must equal the upper-case MD5 hex of the new password.
        assertEquals(new Md5Encoder("Newpass123").hexDigest().toUpperCase(),
                serverState().getJSONArray("users").getJSONObject(0).getString("password"));
    }

    @Test
    public void aboutPracticeSwitchAndUnbind() throws Exception {
        MainActivity main = me();
        assertFalse(main.findViewById(R.id.tv_is_train_mode).isShown()); // practice mode off
        AboutActivity about = open(main, R.id.ll_about, AboutActivity.class).get();
        // The About screen is only opened to check its version text. The test then goes on using
        // main.
        assertEquals("版本号：3.1.4", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        main.findViewById(R.id.enter_practice).performClick();
        Intent practice = shadowOf(main).getNextStartedActivity();
        // The practice entry must send `isPractice` as true in its intent.
        assertTrue(practice.getBooleanExtra("isPractice", false));
        assertShows("培训模式", Robolectric.buildActivity(RecogniseRecordeActivity.class, practice).setup().get());
        main.findViewById(R.id.btn_main).performClick();
        main.findViewById(R.id.btn_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the tab is reloaded, the switch reflects the practice mode turned on by the
        // practice launch.
        assertTrue(((Switch) main.findViewById(R.id.switch_train_mode)).isChecked());
        assertShows("培训模式", main);
        tap(main.findViewById(R.id.switch_train_mode));
        // The default is `true`, so this passes only if the tap actually stored `false`, not
        // merely when the key is missing.
        assertFalse(main.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isTrainMode", true));
        assertFalse(main.findViewById(R.id.tv_is_train_mode).isShown());
        // The check is inside `open()`, which asserts that the unbind entry starts
        // `UnBindTelNumActivity`.
        open(main, R.id.ll_unbind_tel_num, UnBindTelNumActivity.class);
    }
}
