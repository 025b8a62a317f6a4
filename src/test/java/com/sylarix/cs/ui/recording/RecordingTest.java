/*
 * Drives recording from a filled policy form under Robolectric, with HostMediaRecorder shadowing
 * MediaRecorder so that stopping a recording leaves an MP4 and its metadata at the output path.
 * Each test logs in, registers a back and a front camera and a 720p camcorder profile, and opens
 * and fills a form with ready. papers, toRecording, tap and checkOffAndFinish then run the
 * recording screen, and recordAndSave hands the result back to the main screen. The static helpers
 * synced, message, waitingList and openFirst read the watch tab and the message list. message
 * stores into the static field played, which its callers check right after each call.
 */
package com.sylarix.cs.ui.recording;

import static com.sylarix.cs.ui.recording.PolicyFlow.*;
import static com.sylarix.cs.ui.watch.WatchListTest.value;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.TestHost;
import com.sylarix.cs.ui.MainScreenBase;
import com.sylarix.cs.ui.watch.WatchListTest;
import com.sylarix.cs.ui.main.MainActivity;
import com.sylarix.cs.ui.main.RecogniseRecordeActivity;
import com.sylarix.cs.ui.watch.detail.tencent.DetailInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTextToSpeech;

import com.DravoMex.CameraAPI.connection.ConnectControl;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import camera.WifiCamera;

import java.util.List;

import appserver.AppServer;
import storageserver.StorageServer;
import unnamed.AppState;
import unnamed.CommonUtil;
import unnamed.RecordVideoFragment;
import unnamed.SqlQueryHelper;
import unnamed.UploadListFragment;
import unnamed.WatchFragment;
import unnamed.WatchInfoFragment;

/** Start recording from the filled form: papers, script, speed, then the recording screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostMediaRecorder.class)
public class RecordingTest {
    /**
     * Each test's app server and storage folders live under this root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppServer server;
    private RecogniseRecordeActivity a;

    @Before
    public void start() throws Exception {
        server = login(tmp.getRoot(), "13800000001");
        // Registers one camera of each facing, keyed by its facing value, before the form and its
        // recording screen are opened.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // A 720P profile for camera 0 with 1280 by 720 frames at 20 per second, so the recording
        // screen can get a profile for that quality.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                0, CamcorderProfile.QUALITY_720P, 2, 2, 1500000, 20, 1280, 720, 3, 96000, 1, 44100));
        a = open();
        // Leaves the form with the applicant, insured, policy number and one product set, so the
        // record button passes all its checks.
        ready(a);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** 录像 and the papers dialog, all papers checked: the form then asks the server for the script. */
    private void papers() throws Exception {
        click(a, R.id.iv_dlt_luxiang);
        // The papers dialog is shown only after the form's checks, so the wait ends when the
        // "paper" fragment is added.
        TestHost.waitFor("papers", () -> a.getSupportFragmentManager().findFragmentByTag("paper") != null);
        AlertDialog papers = ShadowAlertDialog.getLatestAlertDialog();
        // Every listed paper is checked before the positive button, which leads to the server's
        // script request.
        for (int i = 0; i < papers.getListView().getCount(); i++) {
            shadowOf(papers).clickOnItem(i);
        }
        papers.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The papers dialog, the script from the server and the speed dialog lead to the recording screen. */
    private RecordVideoFragment toRecording(int speedId) throws Exception {
        papers();
        // The speed dialog comes after the script reply, hence the wait; speedId names the button
        // to press in its view.
        TestHost.waitFor("speed dialog", () -> a.getSupportFragmentManager().findFragmentByTag("SPEED") != null);
        Fragment speed = a.getSupportFragmentManager().findFragmentByTag("SPEED");
        speed.getView().findViewById(speedId).performClick();
        idle();
        // The recording screen is looked up by its tag after the idle; the cast gives null if no
        // fragment has that tag.
        return (RecordVideoFragment) a.getSupportFragmentManager().findFragmentByTag("RecordVideoFragment");
    }

    /** A finger's tap in the middle of the script row at a position, scrolled into view on the screen. */
    private void tap(int position) {
        RecyclerView words = (RecyclerView) a.findViewById(R.id.rv_words);
        // Scrolling and the idle lay the row out, so its view holder exists and has a size and
        // position.
        words.scrollToPosition(position);
        idle();
        View row = words.findViewHolderForAdapterPosition(position).itemView;
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The centre of the row in window coordinates; for a row at (0, 300) that is 120 wide and
        // 60 high, the tap lands at (60, 330).
        float x = at[0] + row.getWidth() / 2f, y = at[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The events go through the decor view, so the app's own touch handling decides which row
        // was hit; the up event comes 50 ms after the down.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Checks the script rows off in order, the engine reading each, then taps 完成. */
    private void checkOffAndFinish() {
        // Runs one past the last script index: positions 0 to size-1 are the rows, and position
        // size is the extra row after them. With two rows, it taps 0, 1 and then 2.
        for (int i = 0; i <= AppState.itemList.size(); i++) {
            tap(i);
        }
    }

    private static String video() {
        // The file that the recording screen sets as the MediaRecorder output, under a folder
        // named by the policy id.
        return CommonUtil.getExternalStoragePath() + "/VideoRecorder/" + AppState.contId + "/" + AppState.contId + ".mp4";
    }

    private static String videoRecord() {
        // Gives null if no video row was saved for the current policy.
        return new SqlQueryHelper().queryValue("select filepath from lsrecord where operationtype = 'video' and contid = '" + AppState.contId + "'");
    }

    @Test
    public void phoneRecordingChecksOffTheScriptAndSavesTheVideo() throws Exception {
        RecordVideoFragment record = toRecording(R.id.tv_speed_medium);
        assertFalse(AppState.itemList.isEmpty());
        click(a, R.id.btn_record);
        // Recording starts only after the server's time reply sets the flag.
        TestHost.waitFor("server time", () -> record.logic.recording);
        // Row 1 tapped before row 0 stays unchecked.
        tap(1);
        assertFalse(AppState.itemList.get(1).isChecked());
        // Tapping the final row while rows remain unchecked shows the order toast instead of
        // finishing.
        tap(AppState.itemList.size());
        assertEquals("请按顺序完成全部话术", toast());
        checkOffAndFinish();
        // The speech engine read exactly rows 0 and 1, in that order.
        assertEquals(List.of(AppState.itemList.get(0).getContent(), AppState.itemList.get(1).getContent()),
                shadowOf(record.speechPlayer.tts).getSpokenTextList());

        // The saved MP4's first track has 20 to 29 samples, since integer division by 10 gives 2.
        assertEquals(2, MovieCreator.build(video()).getTracks().get(0).getSamples().size() / 10);
        assertEquals(video(), videoRecord());
        // One screenshot row per script row.
        assertEquals(String.valueOf(AppState.itemList.size()), new SqlQueryHelper().queryValue(
                "select count(*) from lsrecord where operationtype = 'ScreenShoot' and contid = '" + AppState.contId + "'"));
        assertTrue(a.isFinishing());
        // The form finishes with result code 1, which back later hands to the main screen.
        assertEquals(1, shadowOf(a).getResultCode());
    }

    /** Records the filled form's policy for 200 seconds and saves it with 完成; the main screen then shows the watch tab. */
    private MainActivity recordAndSave() throws Exception {
        RecordVideoFragment record = toRecording(R.id.tv_speed_medium);
        click(a, R.id.btn_record);
        TestHost.waitFor("server time", () -> record.logic.recording);
        record.chronometer.dispatchWindowVisibilityChanged(View.VISIBLE); // Robolectric keeps this window GONE; a device shows it
        // Under Robolectric this advances uptimeMillis, so HostMediaRecorder's stop writes max(1,
        // 200000 / 2000) = 100 clips and a duration of 200000 ms.
        ShadowLooper.idleMainLooper(200, TimeUnit.SECONDS); // the agent records for 200 seconds
        checkOffAndFinish();
        assertEquals(video(), videoRecord());
        // The finished form's result goes to the main screen, which leaves the watch tab shown.
        return back(a);
    }

    @Test
    public void secondPolicyWithoutARestart() throws Exception {
        MainActivity home = recordAndSave();
        String first = AppState.contId;
        // Back to the main tab on the same MainActivity; no new login and no new process.
        click(home, R.id.ll_main);
        a = newPolicy();
        // The new form starts empty: no name from the last policy and no product rows.
        assertEquals("", ((EditText) a.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.ll_product)).getChildCount());
        ready(a);
        // A second product, row 1, is added on top of the row 0 that ready picked.
        product(a, 1);
        recordAndSave();
        // The second save gets a new policy id, and both policies wait on the list.
        assertNotEquals(first, AppState.contId);
        waitingList(2);
    }

    @Test
    public void reRecordShowsTheSavedProducts() throws Exception {
        MainActivity home = recordAndSave();
        String contId = AppState.contId;
        // Opening the waiting row shows its detail on home, where the re-record button sits.
        openFirst(waitingList(1));
        home.findViewById(R.id.btn_re_record).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The confirmed re-record starts the form again for the same policy id, with the saved
        // product row restored.
        a = Robolectric.buildActivity(RecogniseRecordeActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(contId, AppState.contId);
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.ll_product)).getChildCount());
    }

    /** A policy recorded and uploaded here: each of its messages opens its detail, before the 已上传 list synced it (the phone's data) and after (state, reason, video). */
    @Test
    public void uploadedPolicysMessagesOpenItsDetail() throws Exception {
        // Port 0 lets the storage server pick a free port; the system property gives the app its
        // URL.
        StorageServer storage = new StorageServer(tmp.newFolder("store"));
        System.setProperty("storage.server.url", "http://127.0.0.1:" + storage.start(0) + "/");
        try {
            recordAndSave();
            String contId = AppState.contId;
            // Upload is chosen from the first waiting row's menu and confirmed; the wait ends when
            // LSCont marks the policy done.
            WatchListTest.menu(waitingList(1), 0, "上传");
            WatchListTest.press(DialogInterface.BUTTON_POSITIVE);
            WatchListTest.goOn();
            TestHost.waitFor("uploaded", () -> "1".equals(value("select IsDone from LSCont where ContId=?", contId)));
            // The local video path is read before the new login, since it is compared with what
            // the detail plays.
            String recording = value("select FilePath from LSRecord where ContId=? and OperationType='video'", contId);
            // A new login and main screen before the messages are read, as after a restart.
            enter("13800000001");
            MainActivity main = mainScreen();
            // Before any sync, the detail is built from the phone's own rows and plays the local
            // file.
            assertEquals("0", message(main, "已上传", R.mipmap.touxiang).workType); // the phone's own data
            assertEquals(recording, played);
            // After the 已上传 list syncs state "L", the detail plays the server's URL instead.
            WatchInfoFragment info = message(synced(main, contId, "L"), "已上传", R.mipmap.touxiang);
            assertEquals("已上传，等待质检。", info.reasonText.getText().toString());
            String url = info.videoPath;
            assertEquals(url, played);
            // The server's copy has the same bytes as the local file, now stored under the path
            // with ".d" added.
            try (InputStream stored = new URL(url).openStream()) {
                assertArrayEquals(Files.readAllBytes(new File(recording + ".d").toPath()), stored.readAllBytes()); // hidden after playing
            }
            // Each row holds the server state, the expected reason text, the word in the message
            // and the message icon's resource id as a string.
            String[][] checks = {{"R", "未完整宣读责任免除条款。", "质检不通过", "" + R.mipmap.error}, {"S", "质检通过。", "质检通过", "" + R.mipmap.timg}};
            for (String[] check : checks) {
                // Passes only for "S"; the other row is a failed check with its reason text.
                server.check(contId, check[0].equals("S"), check[1]);
                // A fresh login each round, so the sync reads the server's new state.
                enter("13800000001");
                info = message(synced(mainScreen(), contId, check[0]), check[2], Integer.parseInt(check[3]));
                assertEquals(check[1], info.reasonText.getText().toString());
                assertEquals(url, played);
            }
            // the phone's own recording and the server's video (the app sends no id of its row), however often it opens
            assertEquals("2", value("select count(*) from LSRecord where ContId=? and OperationType='video'", contId));
            // home is PolicyFlow's static MainActivity, last set by mainScreen in the loop.
            click(home, R.id.ll_main);
            a = newPolicy(); // the passed policy's number entered again: the server records it no more
            ready(a);
            papers();
            // The refusal comes as a dialog message after the papers dialog, not as a toast.
            TestHost.waitFor("refusal", () -> "重新录制失败".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        } finally {
            // The storage server is stopped even when an assertion fails.
            storage.stop();
        }
    }

    /** 查看 → 已上传, as the agent looks at the uploaded policies: the list brings the policy's state to the phone. */
    private static MainActivity synced(MainActivity main, String contId, String state) throws Exception {
        // Moves the clock 2 seconds past the last tap, so the click guard takes this tap.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        click(main, R.id.btn_watch);
        ((TabLayout) main.findViewById(R.id.tl_watch)).getTabAt(2).select();
        // Tab 2 is the uploaded list; opening it brings the server's state into LSCont, and the
        // wait ends on the expected state code.
        TestHost.waitFor("state " + state, () -> state.equals(value("select State from LSCont where ContId=?", contId)));
        return main;
    }

    /** What the detail's player played on a tap, for the last message opened. */
    private static String played;

    /** Taps the policy's message that tells the word on the 消息 tab (its icon given): its detail comes up with the loading dialog closed, plays on a tap, and 返回 goes back to the messages. */
    private static WatchInfoFragment message(MainActivity main, String word, int icon) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        click(main, R.id.btn_message);
        ViewGroup list = (ViewGroup) main.findViewById(R.id.ll_message_list);
        // Waits for more than two rows, then searches them in order for the policy's message with
        // the given word.
        TestHost.waitFor("messages", () -> list.getChildCount() > 2);
        int i = 0;
        while (!((TextView) list.getChildAt(i).findViewById(R.id.tv_content)).getText().toString().startsWith("业务号" + NUMBER + word)) {
            i++;
        }
        View row = list.getChildAt(i);
        // The icon must come from the given mipmap resource.
        assertEquals(icon, shadowOf(((ImageView) row.findViewById(R.id.iv_type)).getDrawable()).getCreatedFromResId());
        ((ScrollView) list.getParent()).scrollTo(0, row.getTop()); // the agent scrolls to it
        MainScreenBase.tap(row.findViewById(R.id.ll_body));
        // The detail fragment is read from AppState.fragments under "watch_info".
        WatchInfoFragment info = (WatchInfoFragment) AppState.fragments.get("watch_info");
        TestHost.waitFor("the detail", () -> !WatchInfoFragment.loadingDialog.isShowing());
        MainScreenBase.tap(info.getView().findViewById(R.id.info_videopaly_content));
        // The player is the first child of the local video container; its path is kept in played
        // for the caller.
        played = shadowOf((VideoView) ((ViewGroup) info.getView().findViewById(R.id.info_localvideo_content)).getChildAt(0)).getVideoPath();
        MainScreenBase.tap(info.getView().findViewById(R.id.infor_btn_back_content));
        // Back leaves the message list visible again.
        assertTrue(list.isShown());
        return info;
    }

    /** The watch tab's waiting list once it shows the given number of policies. */
    private static RecyclerView waitingList(int policies) throws InterruptedException {
        // The watch fragment's first list is the waiting list; the wait ends when exactly the
        // given count of rows is laid out.
        RecyclerView waiting = ((UploadListFragment) ((WatchFragment) AppState.fragments.get("watch")).lists.get(0)).recyclerView;
        TestHost.waitFor(policies + " on the waiting list", () -> waiting.getChildCount() == policies);
        return waiting;
    }

    /** Taps the first row's number as a finger does: the nearest view around it that takes taps gets the click. */
    private static void openFirst(RecyclerView waiting) {
        // Walks up from the number view to the nearest ancestor with a click listener, which gets
        // the click.
        View tap = waiting.getChildAt(0).findViewById(R.id.tv_businum);
        while (!tap.hasOnClickListeners()) {
            tap = (View) tap.getParent();
        }
        tap.performClick();
        idle();
    }

    /** The recording on the watch tab's waiting list with its length; its row opens the video, the script and the people. */
    @Test
    public void recordedPolicyShowsOnTheWaitingListAndOpensWithItsVideoAndScript() throws Exception {
        MainActivity home = recordAndSave();
        RecyclerView waiting = waitingList(1);
        // The 200000 ms recording is 3 minutes 20 seconds, so the length text starts with 3
        // minutes.
        assertTrue(((TextView) waiting.getChildAt(0).findViewById(R.id.tv_file_size)).getText().toString().startsWith("视频时长：3分"));
        openFirst(waiting);
        WatchInfoFragment info = (WatchInfoFragment) AppState.fragments.get("watch_info");
        // The script rows arrive after the detail opens, so the checks wait for them.
        TestHost.waitFor("script", () -> !info.recordList.isEmpty());
        VideoView player = (VideoView) ((ViewGroup) info.getView().findViewById(R.id.info_localvideo_content)).getChildAt(0);
        assertEquals(video(), shadowOf(player).getVideoPath());
        assertEquals("女", ((TextView) info.getView().findViewById(R.id.info_wordlayout_insure_sex)).getText().toString());
        info.getView().findViewById(R.id.btn_infor_goto_detail).performClick();
        // The detail button starts DetailInfoActivity from home; it is built from that intent.
        DetailInfoActivity detail = Robolectric.buildActivity(DetailInfoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The people's details load after the screen opens; the wait ends once the address shows.
        TestHost.waitFor("the people", () -> "北京市西城区".contentEquals(((TextView) detail.findViewById(R.id.tv_detail_info_address)).getText()));
        for (int id : new int[]{R.id.tv_detail_info_insure_sex, R.id.tv_detail_info_insured_sex}) {
            assertEquals("女", ((TextView) detail.findViewById(id)).getText().toString());
        }
    }

    @Test
    public void externalCameraRecordsThroughConnectControl() throws Exception {
        WifiCamera camera;
        // The external camera gets a uid, user and password, plus the sample H.264 clip it serves
        // as video.
        try (InputStream in = getClass().getResourceAsStream("/camera/sample.h264")) {
            camera = new WifiCamera("HLCAMERA000000000001", "admin", "secret", in.readAllBytes());
        }
        camera.start();
        try {
            // The static connection is cleared, so this test's dialog opens the connection anew.
            ConnectControl.mConnectControl = null;
            // An AAC encoder that copies each input buffer to its output, so audio can be encoded
            // alongside the camera video.
            ShadowMediaCodec.addEncoder("audio/mp4a-latm", new ShadowMediaCodec.CodecConfig(2048, 2048, (in, out) -> out.put(in)));
            RecordVideoFragment record = toRecording(R.id.tv_self_speak);
            click(a, R.id.btn_external_camera);
            AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) form.findViewById(R.id.et_camera_uid)).setText("HLCAMERA000000000001");
            ((EditText) form.findViewById(R.id.et_camera_user)).setText("admin");
            ((EditText) form.findViewById(R.id.et_camera_pwd)).setText("secret");
            // The credentials match the camera's, and the screen sets external once it connects.
            form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestHost.waitFor("camera", () -> record.external);
            assertEquals("外置摄像头已连接", ((TextView) a.findViewById(R.id.tv_camera_state)).getText().toString());
            click(a, R.id.btn_record);
            TestHost.waitFor("server time", () -> record.logic.recording);
            // 100 rounds of 20 ms on the looper clock and 20 ms of real sleep: about 2 seconds on
            // both, so frames arrive from the camera's thread.
            for (int i = 0; i < 100; i++) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            checkOffAndFinish();
            // The save ends later here than on the phone camera path, so the test waits for the
            // form to finish.
            TestHost.waitFor("saved", a::isFinishing);
            // Two tracks: the camera's video and the encoded audio.
            assertEquals(2, MovieCreator.build(video()).getTracks().size());
            assertEquals(video(), videoRecord());
        } finally {
            // Stops the camera even when the test fails.
            camera.stop();
        }
    }
}
