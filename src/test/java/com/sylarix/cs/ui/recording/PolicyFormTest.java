/*
 * Runs the policy form that a logged-in agent's "new policy" opens, under Robolectric with native
 * graphics, through PolicyFlow's static helpers. Before each test a fresh app server is started in
 * the test's temporary folder, one agent logs in, and the form is opened. The tests tap, type and
 * pick on the form, then check the latest toast, the views, and the rows that SqlQueryHelper reads
 * from the app's database for the current AppState.contId. One test restarts the server and logs
 * in again, so the server field always holds the server that stop must end.
 */
package com.sylarix.cs.ui.recording;

import static com.sylarix.cs.ui.recording.PolicyFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity2;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.TestHost;
import com.sylarix.cs.ui.regist.BankActivity;
import com.sylarix.cs.ui.main.RecogniseRecordeActivity;
import com.sylarix.cs.ui.personinfo.recogniserecorde.product.ProductActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import appserver.AppServer;
import unnamed.AppState;
import unnamed.HostFragment;
import unnamed.SqlQueryHelper;

/** The policy form's jobs, from a logged-in agent's "new policy". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PolicyFormTest {
    /**
     * Gives each test its own root folder for the app server, removed after the test, so no data
     * carries over from one test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppServer server;
    private RecogniseRecordeActivity a;

    /**
     * The order matters: open builds MainActivity from the intent that login captured, so login
     * must run first.
     */
    @Before
    public void start() throws Exception {
        server = login(tmp.getRoot(), "13800000001");
        a = open();
    }

    /**
     * Ends the server started for this test so the next test can start its own.
     */
    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void applicantIsCheckedPhotographedAndSaved() throws Exception {
        // With nothing filled in, the save is refused with the first check's toast.
        click(a, R.id.btn_save_appnt);
        assertEquals("请完善投保人信息", toast());
        // This number differs from ID only in its last character, so the form's check of the
        // number against the birthday and sex fails.
        person(a, false, "110105194912310021");
        click(a, R.id.btn_save_appnt);
        assertEquals("证件号码不正确！请检查证件中的出生日期、性别是否与输入相符", toast());
        // Once the correct number is typed, the next check asks for the ID photo.
        type(a, R.id.tv_idNum, ID);
        click(a, R.id.btn_save_appnt);
        assertEquals("请录入投保人身份证图像信息。", toast());
        // Before the skip button is tapped, the photo button only shows a hint toast and starts no
        // camera intent.
        click(a, R.id.iv_dlt_paizhao);
        assertEquals("如要跳过扫描请点击扫描并记得补充扫描", toast());

        // After the skip, the photo button starts the camera intent, which photo answers with a
        // JPEG it writes itself.
        click(a, R.id.iv_dlt_tiaoguo);
        String path = photo(a, R.id.iv_dlt_paizhao).getPath();
        assertEquals("图像录制完成，请保存！", toast());
        click(a, R.id.btn_save_appnt);
        assertEquals("保存成功。", toast());
        SqlQueryHelper db = new SqlQueryHelper();
        // lsappnt is keyed by contno, while lsrecord below uses contid; both take the current
        // AppState.contId.
        String where = " from lsappnt where contno = '" + AppState.contId + "'";
        assertEquals("王芳|女|1949-12-31|" + ID, db.queryValue("select name||'|'||sex||'|'||birthday||'|'||idno" + where));
        assertEquals(path, db.queryValue("select filepath from lsrecord where operationtype = 'AIDPic' and contid = '"
                + AppState.contId + "'"));
    }

    @Test
    public void policyNumbersByScanningOrTypedTwice() throws Exception {
        // This number is 15 digits, one fewer than NUMBER, so the first dialog rejects it.
        // typeNumber reads its second argument only when a new dialog appears, so the null is
        // never typed here.
        typeNumber(a, "113700000000001", null);
        assertEquals("投保单号输入错误。", toast());
        // Both entries have 16 digits but differ in the last one, so the second dialog refuses the
        // pair.
        typeNumber(a, NUMBER, "1137000000000009");
        assertEquals("两次输入的投保单号不一致！", toast());
        // A matching pair is accepted and becomes the first stored number.
        typeNumber(a, NUMBER, NUMBER);

        // Draws a QR code of a second number into a 200 by 200 bitmap, one pixel per BitMatrix
        // cell, black where the cell is set.
        Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        BitMatrix m = new QRCodeWriter().encode("1137000000000002", BarcodeFormat.QR_CODE, 200, 200);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                qr.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File png = tmp.newFile("code.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scan intent is not sent to a real camera: CaptureActivity2 is built from a copy of
        // it with the PNG as its data and only created, and its result is handed back to the form
        // as the scan's answer.
        click(a, R.id.iv_dlt_saomiao);
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals("0", scan.getStringExtra("type"));
        CaptureActivity2 camera = Robolectric.buildActivity(CaptureActivity2.class,
                new Intent(scan).setData(Uri.fromFile(png))).create().get();
        shadowOf(a).receiveResult(scan, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        idle();

        // Numbers are stored in one column, comma-joined in the order added: the typed one first,
        // then the scanned one.
        assertEquals(NUMBER + ",1137000000000002", new SqlQueryHelper().queryValue(
                "select businum from lscont where contid = '" + AppState.contId + "'"));
        // Each number gets a row; deleting row 0 removes the typed number from the view and from
        // the stored column.
        ViewGroup rows = (ViewGroup) a.findViewById(R.id.ll_business_num);
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        assertEquals("1137000000000002", new SqlQueryHelper().queryValue(
                "select businum from lscont where contid = '" + AppState.contId + "'"));
    }

    @Test
    public void managerRoleChoosesOfflineWorkThenBankSiteAndManager() throws Exception {
        // The default server is stopped before another agent's phone number logs in against a
        // fresh server in a new folder.
        server.stop();
        server = login(tmp.newFolder(), "13800000007");
        a = open();
        // Choosing this work type shows the site code block, which the manager picker depends on.
        click(a, R.id.btn_work_type_y);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_site_code).getVisibility());
        // Without a site code, the manager picker refuses to open.
        click(a, R.id.btn_select_manager);
        assertEquals("请先输入正确的网点编码", toast());

        // The tap is repeated until it starts an activity. peek leaves the intent queued, so
        // getNextStartedActivity below still returns it.
        TestHost.waitFor("bank list", () -> {
            click(a, R.id.btn_select_bank);
            return shadowOf(a).peekNextStartedActivity() != null;
        });
        Intent intent = shadowOf(a).getNextStartedActivity();
        BankActivity banks = Robolectric.buildActivity(BankActivity.class, intent).setup().get();
        ListView list = (ListView) banks.findViewById(R.id.find_main_lv_names);
        // The adapter's view for row 0 is built directly and clicked, which sets BankActivity's
        // result; that result is then handed back to the form.
        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(a).receiveResult(intent, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
        idle();
        assertEquals("工商银行", ((EditText) a.findViewById(R.id.et_bank)).getText().toString());

        // Typing the site code makes the form load its managers into managerCodes; the picker is
        // used only after that list is filled.
        type(a, R.id.et_site_code, "W0102000000101");
        HostFragment form = (HostFragment) a.getSupportFragmentManager().findFragmentById(R.id.fragment_content_q);
        TestHost.waitFor("managers", () -> form.managerCodes.size() > 0);
        pick(a, R.id.btn_select_manager, 0);
        assertEquals("M010200103", ((EditText) a.findViewById(R.id.et_manager_code)).getText().toString());
    }

    @Test
    public void productSearchShowsItsResult() throws Exception {
        ProductActivity p = products(a);
        RecyclerView list = (RecyclerView) p.findViewById(R.id.smrv_list);
        // The first product tab starts with two rows.
        assertEquals(2, list.getChildCount());
        type(p, R.id.et_input_search, "重疾");
        click(p, R.id.btn_confirm_search);
        // The wait covers the search reply; the idle after it lays out the list, so child 0 is the
        // single result.
        TestHost.waitFor("search", () -> list.getAdapter().getItemCount() == 1);
        idle();
        assertEquals("示例附加重疾险", ((TextView) list.getChildAt(0).findViewById(R.id.tv_product_item)).getText().toString());
    }

    @Test
    public void insuredBlockAndBack() throws Exception {
        // Adding the insured shows its block and cancelling hides it again; the back button then
        // finishes the form with "back" set to "0".
        click(a, R.id.btn_add_bei);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_bei).getVisibility());
        click(a, R.id.cancel_bei);
        assertEquals(View.GONE, a.findViewById(R.id.ll_bei).getVisibility());
        click(a, R.id.recognise_head_back);
        assertTrue(a.isFinishing());
        assertEquals("0", shadowOf(a).getResultIntent().getStringExtra("back"));
    }

    @Test
    public void insuredCopiedFromApplicantAndRecordingChecks() throws Exception {
        // The record button's checks run in a fixed order: skip or scan, then policy number, then
        // identity, then insured, then product. Each step below clears one check and reaches the
        // next toast.
        click(a, R.id.iv_dlt_luxiang);
        assertEquals("如要跳过扫描请点击扫描并记得补充扫描", toast());
        click(a, R.id.iv_dlt_tiaoguo);
        click(a, R.id.iv_dlt_luxiang);
        assertEquals("请录入投保单号", toast());
        typeNumber(a, NUMBER, NUMBER);
        click(a, R.id.iv_dlt_luxiang);
        assertEquals("请进行身份验证", toast());

        person(a, false, ID);
        photo(a, R.id.iv_dlt_paizhao);
        click(a, R.id.btn_save_appnt);
        // Extending copies the applicant's details into the insured block, the ID number included.
        click(a, R.id.btn_extend_appnt);
        assertEquals(ID, ((EditText) a.findViewById(R.id.tv_idNum_bei)).getText().toString());
        // Changing the applicant's name after the copy makes the insured save refuse until the
        // copy is made again.
        type(a, R.id.tv_name, "王丽");
        click(a, R.id.btn_save_insurance);
        assertEquals("投保人信息有改变,被保人信息需重新同步或重新扫描", toast());
        click(a, R.id.btn_extend_appnt);
        pick(a, R.id.recognizee_relation, RELATION_SELF);
        click(a, R.id.btn_save_insurance);
        assertEquals("保存成功", toast());
        // Picking item RELATION_SELF (12) in the relation list is stored as "M" in
        // relationtoappnt.
        assertEquals("王丽|女|M", new SqlQueryHelper().queryValue(
                "select name||'|'||sex||'|'||relationtoappnt from lsinsured where contno = '" + AppState.contId + "'"));
        click(a, R.id.iv_dlt_luxiang);
        assertEquals("请选择保险公司及险种类型", toast());
        product(a, 0);
        // The same product picked a second time is refused, so the product list keeps one row.
        product(a, 0);
        assertEquals("产品不能重复选择。", toast());
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.ll_product)).getChildCount());
    }
}
