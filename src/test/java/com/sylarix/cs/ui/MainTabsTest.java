/*
 * Tests MainActivity once MainScreenBase has logged in as the sample user. It covers tab switching
 * and label colours, the home tab's card, head picture, new-policy entry and logout, QR scans, the
 * watch, message and guide tabs, the back key, and the eHome jumps that LoginActivity hands on.
 * Each test starts from login() or from eHome(), which builds the login screen with eHome extras,
 * and follows each started intent into a newly built Robolectric activity. Screen state lives in
 * AppState's static fragments map and fields, which tests read, clear or edit to reach a case.
 */
package com.sylarix.cs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity2;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.TestHost;
import com.sylarix.cs.login.LoginActivity;
import com.sylarix.cs.ui.guide.DownUrlActivity;
import com.sylarix.cs.ui.guide.FAQActivity;
import com.sylarix.cs.ui.guide.GuideActivity;
import com.sylarix.cs.ui.guide.GuideWordsToolActivity;
import com.sylarix.cs.ui.main.BigImgActivity;
import com.sylarix.cs.ui.main.MainActivity;
import com.sylarix.cs.ui.main.RecogniseRecordeActivity;
import com.sylarix.cs.ui.message.MessageCustomCtrl;
import com.sylarix.cs.ui.watch.detail.tencent.DetailInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import unnamed.AppState;
import unnamed.BankItem;
import unnamed.EventBus;
import unnamed.GuideFragment;
import unnamed.MessageFragment;
import unnamed.MineInfoFragment;
import unnamed.PersonInfoFragment;
import unnamed.UploadEvent;
import unnamed.UploadListFragment;
import unnamed.WatchFragment;
import unnamed.WatchInfoFragment;

/**
 * Server startup, login and the click and tap helpers come from MainScreenBase.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends MainScreenBase {

    /**
     * Runs the tasks now due on the main looper without moving the clock, unlike click and tap,
     * which first advance it three seconds.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next started intent and fails unless it targets cls; the intent is returned so the
     * test can build that screen from it.
     */
    private static Intent started(Activity a, Class<?> cls) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void tabsSwitchAndHighlight() throws Exception {
        MainActivity main = login();
        assertTrue(shown(main) instanceof PersonInfoFragment);
        // The three arrays run in parallel: index i holds a tab's button, its label and the
        // fragment class it shows, with the home tab last.
        int[] buttons = {R.id.btn_watch, R.id.btn_message, R.id.ll_guide, R.id.btn_me, R.id.btn_main};
        int[] labels = {R.id.tv_watch, R.id.tv_message, R.id.tv_guide, R.id.tv_me, R.id.tv_main};
        Class<?>[] tabs = {WatchFragment.class, MessageFragment.class, GuideFragment.class, MineInfoFragment.class,
                PersonInfoFragment.class};
        // The highlight colour is read from resources, so a label counts as selected exactly when
        // its text has this colour.
        int green = main.getResources().getColor(R.color.main_head_green);
        for (int n = 0; n < 2 * tabs.length; n++) { // twice round: a tab shown again reuses its fragment
            // n runs from 0 to 9, so i goes 0 to 4 twice, e.g. n = 7 gives i = 2, the guide tab.
            int i = n % tabs.length;
            // performClick is used directly, so no time passes between these tab changes.
            main.findViewById(buttons[i]).performClick();
            idle();
            assertEquals(tabs[i], shown(main).getClass());
            for (int label : labels) {
                // Only the selected tab's label may be green; every other label must have another
                // colour.
                assertEquals(label == labels[i], ((TextView) main.findViewById(label)).getCurrentTextColor() == green);
            }
        }
    }

    @Test
    public void mainTabCardHeadNewPolicyAndLogout() throws Exception {
        MainActivity main = login();
        // The card shows the sample user's name and sex as returned by the server at login.
        assertEquals("姓名：张三", ((TextView) main.findViewById(R.id.tv_personinfo_name)).getText().toString());
        assertEquals("性别：男", ((TextView) main.findViewById(R.id.tv_personinfo_sex)).getText().toString());
        click(main.findViewById(R.id.im_userHead));
        BigImgActivity big = Robolectric.buildActivity(BigImgActivity.class, started(main, BigImgActivity.class)).setup().get();
        // A real down and up touch at the photo's centre, not just a click call, must close the
        // big picture.
        tap(big.findViewById(R.id.iv_photo));
        assertTrue(big.isFinishing());
        click(main.findViewById(R.id.ll_entering));
        // The default true makes a missing extra fail, so the entry must pass isPractice as false.
        assertFalse(started(main, RecogniseRecordeActivity.class).getBooleanExtra("isPractice", true));
        // Logout is pressed without click's wait; it starts LoginActivity and finishes the main
        // screen.
        main.findViewById(R.id.tv_exit).performClick();
        started(main, LoginActivity.class);
        assertTrue(main.isFinishing());
    }

    /** Taps the QR entry and hands the scanner stand-in a QR image of the text; its result goes back to the tab. */
    private void scan(MainActivity main, String text) throws Exception {
        click(main.findViewById(R.id.ll_code));
        Intent scan = started(main, CaptureActivity2.class);
        // The main screen marks its scan request with type "1".
        assertEquals("1", scan.getStringExtra("type"));
        // Encodes the text as a 200 by 200 QR matrix; each set module is drawn black and the rest
        // white.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                qr.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File png = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the scanner reads back exactly the pixels drawn.
            qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The scanner is given the image as its data URI and is only created; it sets its result
        // during create.
        CaptureActivity2 capture = Robolectric.buildActivity(CaptureActivity2.class,
                new Intent(scan).setData(Uri.fromFile(png))).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // The scanner's result is passed to the main screen as the answer to the scan request.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
    }

    @Test
    public void qrLoginOpensRecording() throws Exception {
        MainActivity main = login();
        // A number the server does not know; its refusal must arrive as a dialog message.
        scan(main, "E29999999");
        // String.valueOf turns a missing message into the text "null", so contains never throws
        // while the dialog is still empty.
        TestHost.waitFor("server refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null && String.valueOf(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("未找到待录制的保单"));
        // A known order: the scan must lead to the recording screen.
        scan(main, "E20260001");
        TestHost.waitFor("recording screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent order = started(main, RecogniseRecordeActivity.class);
        // The recording screen is told that the order came from a scan.
        assertTrue(order.getBooleanExtra("isZXing", false));
        RecogniseRecordeActivity form = Robolectric.buildActivity(RecogniseRecordeActivity.class, order).setup().get();
        idle();
        // The form shows the certificate type loaded for the scanned order.
        assertEquals("身份证", ((TextView) form.findViewById(R.id.tv_id_type)).getText().toString());
    }

    @Test
    public void watchTabShowsListsAndMeetsUploadEvents() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.btn_watch).performClick();
        idle();
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tl_watch);
        // Tab 1 of the watch pager is the uploading list.
        assertEquals("上传中", tabs.getTabAt(1).getText().toString());
        WatchFragment watch = (WatchFragment) shown(main);
        // The third list is built with listType 2.
        assertEquals(2, ((UploadListFragment) watch.lists.get(2)).listType);
        // An upload event of type 1 with an empty BankItem, posted on the app's EventBus, must
        // switch the pager to page 1 and show a dialog.
        UploadEvent event = new UploadEvent();
        event.setType(1);
        event.setItem(new BankItem());
        EventBus.getDefault().post(event);
        idle();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_watch)).getCurrentItem());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void messageTabListsServerMessages() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.btn_message).performClick();
        // The list fills in the background; two children means both of the server's messages
        // arrived.
        TestHost.waitFor("messages", () -> ((android.view.ViewGroup) main.findViewById(R.id.ll_message_list)).getChildCount() == 2);
        MessageCustomCtrl first = (MessageCustomCtrl) ((android.view.ViewGroup) main.findViewById(R.id.ll_message_list)).getChildAt(0);
        assertEquals("业务号B20250002质检通过。", first.contentView.getText().toString());
        // network failure: the tab shows the error
        server.stop();
        // Leaving the tab and removing the cached "message" fragment makes the next tap build a
        // new one, so its load runs again against the stopped server.
        main.findViewById(R.id.btn_main).performClick();
        AppState.fragments.remove("message");
        main.findViewById(R.id.btn_message).performClick();
        TestHost.waitFor("error toast", () -> "请检查当前网络情况并重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void messageOpensItsPolicyAndBackReturns() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.btn_watch).performClick(); // the finished list keeps the agent's policies on the device
        idle();
        ((TabLayout) main.findViewById(R.id.tl_watch)).getTabAt(2).select();
        // lists.get(2) is the finished list, selected just before.
        UploadListFragment finished = (UploadListFragment) ((WatchFragment) shown(main)).lists.get(2);
        // The poll waits until the finished list holds items from the server.
        TestHost.waitFor("finished list", () -> finished.listItems != null && !finished.listItems.isEmpty());
        main.findViewById(R.id.btn_message).performClick();
        idle();
        ViewGroup list = (ViewGroup) main.findViewById(R.id.ll_message_list);
        TestHost.waitFor("messages", () -> list.getChildCount() == 2);
        MessageFragment messages = (MessageFragment) shown(main);
        tap(list.getChildAt(1)); // 业务号B20250001质检不通过
        // The tapped message registers the policy fragment under "watch_info" and itself under
        // "watch_info_back", which the back button later uses.
        WatchInfoFragment info = (WatchInfoFragment) AppState.fragments.get("watch_info");
        // The fragment fetches the policy's records from the server after it is shown.
        TestHost.waitFor("policy from the server", () -> !info.recordList.isEmpty());
        assertSame(messages, AppState.fragments.get("watch_info_back"));
        assertTrue(info.reasonText.getText().toString().startsWith("视频中未完整宣读责任免除条款。"));
        // The detail button starts DetailInfoActivity for the policy.
        click(info.getView().findViewById(R.id.btn_infor_goto_detail));
        DetailInfoActivity detail = Robolectric.buildActivity(DetailInfoActivity.class, started(main, DetailInfoActivity.class)).setup().get();
        TestHost.waitFor("applicant", () -> "身份证".equals(((TextView) detail.findViewById(R.id.tv_detail_info_certificate_type)).getText().toString()));
        // The static loading dialog must be closed again once the detail has loaded.
        assertFalse(WatchInfoFragment.loadingDialog.isShowing());
        // Back removes "watch_info" and shows the fragment stored as "watch_info_back", here the
        // message list.
        tap(info.getView().findViewById(R.id.infor_btn_back_content));
        idle();
        assertFalse(AppState.fragments.containsKey("watch_info"));
        assertTrue(messages.isVisible());
    }

    @Test
    public void guideTabOpensGuideScreens() throws Exception {
        MainActivity main = login();
        main.findViewById(R.id.btn_guide).performClick();
        idle();
        main.findViewById(R.id.ll_guide_operation).performClick();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, started(main, GuideActivity.class)).setup().get();
        // The guide pager has 21 pages.
        assertEquals(21, guide.adapter.getItemCount());
        ImageView page = (ImageView) guide.findViewById(R.id.guideFragment_image);
        assertTrue(page.getDrawable() == null && page.getBackground() != null); // the guide picture, nothing over it
        guide.findViewById(R.id.btn_click).performClick();
        GuideWordsToolActivity words = Robolectric.buildActivity(GuideWordsToolActivity.class,
                started(guide, GuideWordsToolActivity.class)).setup().get();
        tap(words.findViewById(R.id.rl_wordlist_content));
        // The words tool opens a page by URI, whose data string must end with /wordstool.
        TestHost.waitFor("words tool page", () -> shadowOf(words).peekNextStartedActivity() != null);
        assertTrue(shadowOf(words).getNextStartedActivity().getDataString().endsWith("/wordstool"));
        main.findViewById(R.id.ll_guide_download).performClick();
        DownUrlActivity down = Robolectric.buildActivity(DownUrlActivity.class, started(main, DownUrlActivity.class)).setup().get();
        // The download list is loaded in the background; the test waits for at least one row.
        TestHost.waitFor("download list", () -> ((ListView) down.findViewById(R.id.lv_list)).getCount() > 0);
        ListView downloads = (ListView) down.findViewById(R.id.lv_list);
        assertEquals("复制", ((TextView) downloads.getAdapter().getView(0, null, downloads).findViewById(R.id.tv_copy)).getText().toString());
        main.findViewById(R.id.ll_guide_faq).performClick();
        // setup() alone shows that the FAQ screen builds without error.
        Robolectric.buildActivity(FAQActivity.class, started(main, FAQActivity.class)).setup();
    }

    @Test
    public void backTwiceLeaves() throws Exception {
        MainActivity main = login();
        // onKeyDown is called directly; the first back only shows a toast and leaves the screen
        // open.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second back right after, with no time passing, finishes the main screen.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    private MainActivity eHome(String info) throws Exception {
        // The map is cleared so that each eHome launch starts like a new process, since one test
        // makes several of them.
        AppState.fragments.clear();
        // ehomeinfo is JSON with userCode, jumpTermn choosing the target, and busiNum or contNo
        // when the target needs one.
        Intent intent = new Intent().putExtra("isEHome", true).putExtra("ehomeinfo", info);
        return main(Robolectric.buildActivity(LoginActivity.class, intent).setup());
    }

    @Test
    public void eHomeJumps() throws Exception {
        // kinescope opens the recording screen for busiNum on top of the home tab.
        MainActivity main = eHome("{\"userCode\":\"13800000001\",\"jumpTermn\":\"kinescope\",\"busiNum\":\"E20260001\"}");
        assertTrue(started(main, RecogniseRecordeActivity.class).getBooleanExtra("isEHome", false));
        assertTrue(shown(main) instanceof PersonInfoFragment);

        // warrantyStatu opens straight onto the watch tab.
        main = eHome("{\"userCode\":\"13800000001\",\"jumpTermn\":\"warrantyStatu\"}");
        assertTrue(shown(main) instanceof WatchFragment);

        // warrantyDetail opens the policy fragment for contNo and stores it in AppState.contId.
        main = eHome("{\"userCode\":\"13800000001\",\"jumpTermn\":\"warrantyDetail\",\"contNo\":\"C-SAMPLE-0001\"}");
        idle();
        assertTrue(shown(main) instanceof WatchInfoFragment);
        assertEquals("C-SAMPLE-0001", AppState.contId);
        // The back target stored for the policy fragment must be another fragment, not the policy
        // fragment itself.
        assertNotSame(AppState.fragments.get("watch_info"), AppState.fragments.get("watch_info_back"));
        // The home button still leads back to the home tab from this entry.
        main.findViewById(R.id.btn_main).performClick();
        idle();
        assertTrue(shown(main) instanceof PersonInfoFragment);
    }
}
