package com.sylarix.cs.ui.recording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;
import android.widget.EditText;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.TestHost;
import com.sylarix.cs.login.LoginActivity;
import com.sylarix.cs.ui.main.MainActivity;
import com.sylarix.cs.ui.main.RecogniseRecordeActivity;
import com.sylarix.cs.ui.personinfo.recogniserecorde.product.ProductActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import appserver.AppServer;
import unnamed.AppState;
import unnamed.ClickGuard;
import unnamed.CommonUtil;

/** A logged-in agent against the app-server stand-in, and the policy screen's steps as a user takes them. */
final class PolicyFlow {
    /**
     * The ID the form accepts for person()'s birthday and sex. A number differing only in the last
     * digit is refused.
     */
    static final String ID = "11010519491231002X";
    /**
     * A 16-digit policy number. A 15-digit one is refused at the dialog's first step.
     */
    static final String NUMBER = "1137000000000001";
    /**
     * The list position of 本人 in the relation picker. It is saved as the relation code M.
     */
    static final int RELATION_SELF = 12;

    /**
     * Set by enter() to the intent the login started. mainScreen() builds from it, so enter() must
     * run first.
     */
    private static Intent main;
    /**
     * Set by mainScreen(). back() and newPolicy() work on it.
     */
    static MainActivity home;

    private PolicyFlow() {
    }

    static AppServer login(File dir, String phone) throws Exception {
        AppServer server = TestHost.startAppServer(dir);
        enter(phone);
        return server;
    }

    /** The login screen of a start of the program, the agent's phone number and password entered. */
    static void enter(String phone) throws Exception {
        TestHost.grantPermissions();
        // A fresh form starts with no fragments and an empty contId.
        AppState.fragments.clear();
        AppState.contId = "";
        // The storage path reports 1,048,576 blocks total, free and available, so it never reads
        // as full.
        ShadowStatFs.registerStats(CommonUtil.getExternalStoragePath(), 1 << 20, 1 << 20, 1 << 20);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_username)).setText(phone);
        ((EditText) login.findViewById(R.id.edt_password)).setText("Test1234");
        // a new process: statics of an earlier test (last click, login dialog, storage paths) are gone
        Field lastClick = ClickGuard.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        // Zero means no earlier tap, so the first tap of this test is not dropped as rapid.
        lastClick.setLong(null, 0);
        Field dialog = LoginActivity.class.getDeclaredField("progressDialog");
        dialog.setAccessible(true);
        dialog.set(null, null);
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // Each try clears the toasts, moves the clock 2 s past the click guard and taps login.
        // While the version check runs, a tap only gives this toast. Any other outcome ends the
        // loop.
        TestHost.waitFor("version check", () -> {
            ShadowToast.reset();
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            login.findViewById(R.id.btn_login).performClick();
            return !"正在检查更新，请稍后。".equals(ShadowToast.getTextOfLatestToast());
        });
        // The main screen starts once the login succeeds. Its intent is kept in main.
        TestHost.waitFor("login", () -> (main = shadowOf(login).getNextStartedActivity()) != null);
    }

    /** The main screen after the login, then its main tab's "new policy". */
    static RecogniseRecordeActivity open() {
        mainScreen();
        return newPolicy();
    }

    /** The main screen that the login starts. */
    static MainActivity mainScreen() {
        home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        return home;
    }

    /** The form's result handed back to the main screen, which then shows the watch tab. */
    static MainActivity back(Activity a) {
        // The form's own start intent serves as the request, so home matches the result to the
        // request it made.
        shadowOf(home).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        idle();
        return home;
    }

    /** The main tab's "new policy", a second after the last tap (ClickGuard). */
    static RecogniseRecordeActivity newPolicy() {
        // Without this, the tap could fall within ClickGuard's window after the last one and be
        // ignored.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        click(home, R.id.ll_entering);
        Intent intent = shadowOf(home).getNextStartedActivity();
        RecogniseRecordeActivity a = Robolectric.buildActivity(RecogniseRecordeActivity.class, intent).setup().get();
        idle();
        return a;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * item is the position in the dialog's list, counted from 0.
     */
    static void pick(Activity a, int id, int item) {
        click(a, id);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    static void birthday(Activity a, int id, int y, int m, int d) {
        click(a, id);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.dpPicker)).updateDate(y, m - 1, d);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Fills one person block: name, sex 女, birthday, address, ID type 身份证 and the number. */
    static void person(Activity a, boolean insured, String idNo) {
        type(a, insured ? R.id.tv_name_bei : R.id.tv_name, "王芳");
        pick(a, insured ? R.id.tv_sex_bei : R.id.tv_sex, 1);
        birthday(a, insured ? R.id.tv_birthday_bei : R.id.tv_birthday, 1949, 12, 31);
        type(a, insured ? R.id.tv_address_bei : R.id.tv_address, "北京市西城区");
        pick(a, insured ? R.id.tv_id_type_bei : R.id.tv_id_type, 0);
        type(a, insured ? R.id.tv_idNum_bei : R.id.tv_idNum, idNo);
    }

    /** The ID photo: the system camera intent, answered as the host's camera app does. */
    static File photo(Activity a, int id) throws Exception {
        click(a, id);
        Intent capture = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The image goes where the form looks for it: under VideoRecorder/ and the current contId,
        // with the name from the requested output URI.
        File file = new File(CommonUtil.getExternalStoragePath() + "/VideoRecorder/" + AppState.contId,
                uri.getLastPathSegment());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // With EXTRA_OUTPUT given, the camera answers without data; the image is only in the file.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
        idle();
        return file;
    }

    /** Enters a policy number in the two-step dialog. */
    static void typeNumber(Activity a, String first, String second) {
        click(a, R.id.iv_dlt_add_bussinessNum);
        AlertDialog one = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(one).getView()).setText(first);
        one.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog two = ShadowAlertDialog.getLatestAlertDialog();
        // A number refused at the first step opens no second dialog. The latest dialog is then
        // still the first one, and second is not used, so it may be null.
        if (two != one) {
            ((EditText) shadowOf(two).getView()).setText(second);
            two.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
    }

    /** ProductActivity as the form's add-product button starts it, its first product tab shown. */
    static ProductActivity products(Activity a) throws Exception {
        Thread.sleep(1100); // not a rapid second tap (HostFragment.isRapidClick reads the wall clock)
        click(a, R.id.btn_dlt_add_product);
        // peek leaves the intent in place for product() to take as its request.
        ProductActivity p = Robolectric.buildActivity(ProductActivity.class, shadowOf(a).peekNextStartedActivity()).setup().get();
        // Products load asynchronously; the test waits until the first row is laid out.
        TestHost.waitFor("products", () -> {
            RecyclerView list = (RecyclerView) p.findViewById(R.id.smrv_list);
            return list != null && list.getChildCount() > 0;
        });
        return p;
    }

    /** Picks a risk of the first product tab in ProductActivity and hands the result back. */
    static void product(Activity a, int row) throws Exception {
        ProductActivity p = products(a);
        Intent intent = shadowOf(a).getNextStartedActivity();
        RecyclerView list = (RecyclerView) p.findViewById(R.id.smrv_list);
        list.getChildAt(row).performClick();
        // A tap on a row finishes ProductActivity at once with its result.
        assertTrue(p.isFinishing());
        shadowOf(a).receiveResult(intent, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        idle();
    }

    /** Applicant with photo, copied to the insured, relation 本人, one typed number and one product. */
    static void ready(Activity a) throws Exception {
        // Without the skip tap first, the photo button only toasts the scan hint.
        click(a, R.id.iv_dlt_tiaoguo);
        person(a, false, ID);
        photo(a, R.id.iv_dlt_paizhao);
        // Order matters: the applicant is saved before being copied to the insured, and the
        // insured is saved before the number and product.
        click(a, R.id.btn_save_appnt);
        click(a, R.id.btn_extend_appnt);
        pick(a, R.id.recognizee_relation, RELATION_SELF);
        click(a, R.id.btn_save_insurance);
        typeNumber(a, NUMBER, NUMBER);
        product(a, 0);
    }
}
