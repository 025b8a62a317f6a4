/*
 * Drives the watch tab's waiting, uploading and finished lists end to end under Robolectric, with
 * a loopback app server and a loopback storage server started fresh for every test. Each test logs
 * in through the real login screen. It seeds recorded policies straight into the app database and
 * onto external storage, then taps rows, swipe menus and dialogs the way a user would. Checks read
 * the local database back through value() and compare the storage server's object files with the
 * local files byte for byte. The test class subscribes to the event bus in the watch tab's place,
 * so upload events move items between the lists. Helpers depend on order: login() sets main,
 * showLists() sets the three list fields, and record() passes main to the server call.
 */
package com.sylarix.cs.ui.watch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;
import android.widget.TextView;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.TestHost;
import com.sylarix.cs.common.app.App;
import com.sylarix.cs.login.LoginActivity;
import com.sylarix.cs.ui.main.BigImgActivity;
import com.sylarix.cs.ui.main.RecogniseRecordeActivity;
import com.sylarix.cs.ui.watch.detail.tencent.DetailInfoActivity;
import com.sylarix.cs.ui.main.MainActivity;
import com.sylarix.cs.ui.personinfo.recogniserecorde.ReBindActivity;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.UUID;

import appserver.AppServer;
import storageserver.StorageServer;
import unnamed.AppState;
import unnamed.BankItem;
import unnamed.BankRepository;
import unnamed.ClickGuard;
import unnamed.CommonUtil;
import unnamed.EventBus;
import unnamed.PolicyPresenter;
import unnamed.PolicyTask;
import unnamed.SessionManager;
import unnamed.Subscribe;
import unnamed.UploadEvent;
import unnamed.UploadListFragment;
import unnamed.VideoController;
import unnamed.VideoRecordService;
import unnamed.WatchInfoFragment;

/** The watch tab's three lists in the main screen after a real login, both servers on loopback. */
@RunWith(RobolectricTestRunner.class)
public class WatchListTest {
    /**
     * Gives each test its own fresh directories for the app server's data and the storage store.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    AppServer appServer;
    StorageServer storage;
    /**
     * Root of the storage server's files. It is kept so that a restarted server on the same
     * directory still holds the objects written before it stopped.
     */
    File store;
    /**
     * The port chosen at the first start. It is reused when the storage server is restarted, so
     * the URL published in the system property stays valid.
     */
    int storagePort;
    /**
     * Set by login(). Until then it is null, yet showLists(), record() and the activity-start
     * checks all use it.
     */
    MainActivity main;
    /**
     * Set by showLists() from list(0), list(1) and list(2). onUploadEvent also uses these fields,
     * so an event arriving before showLists() finds them null.
     */
    UploadListFragment waiting;
    UploadListFragment uploading;
    UploadListFragment finished;

    @Before
    public void startServers() throws Exception {
        appServer = TestHost.startAppServer(tmp.newFolder("app"));
        store = tmp.newFolder("store");
        storage = new StorageServer(store);
        // Port 0 lets the server pick a free port and return it. That port then goes into the
        // storage URL below.
        storagePort = storage.start(0);
        System.setProperty("storage.server.url", "http://127.0.0.1:" + storagePort + "/");
        // The fragment map, upload sessions and session singleton are static. They are emptied so
        // that fragments or sessions from an earlier test cannot answer lookups in this one.
        AppState.fragments.clear();
        AppState.uploadSessions.clear();
        SessionManager.instance = null;
        // a new process for each test: no statics left from the last one
        ReflectionHelpers.setStaticField(ClickGuard.class, "lastClick", 0L);
        ReflectionHelpers.setStaticField(LoginActivity.class, "progressDialog", null);
        // Registration lets onUploadEvent receive upload events. It is undone in stopServers, so
        // no later test's bus keeps this instance as a subscriber.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopServers() {
        EventBus.getDefault().unregister(this);
        appServer.stop();
        storage.stop();
    }

    /** The watch tab's part: an item leaving one list joins the other. */
    @Subscribe
    public void onUploadEvent(UploadEvent event) {
        // An event of type 1 carries an item, which is added to the uploading list. Any other type
        // makes the waiting list reload its contracts from the database.
        if (event.getType() == 1) {
            uploading.insertUploading(event.getItem());
        } else {
            waiting.reloadContracts();
        }
    }

    @Test
    public void recordedPolicyUploadsWholeAndShowsAsFinished() throws Exception {
        login();
        // The video is 700 KiB, so the upload moves a file much larger than the two photos.
        String contId = record("1137000000000001", 700 * 1024);
        showLists();
        assertShows(waiting, "1137000000000001");
        upload(0);
        // IsDone in LSCont reads "1" once the whole upload has finished.
        TestHost.waitFor("upload done", () -> "1".equals(value("select IsDone from LSCont where ContId=?", contId)));
        assertStored(contId, "AIDPic");
        assertStored(contId, "IIDPic");
        assertStored(contId, "video");
        // The metadata file is named by the video's object id, which is kept in remark1 of its
        // LSRecord row. It must carry the business number under meta.e_appl_no.
        java.util.Properties meta = new java.util.Properties();
        meta.load(new java.io.FileInputStream(new File(store, "meta/b-isbs-original/"
                + value("select remark1 from LSRecord where ContId=? and OperationType='video'", contId) + ".properties")));
        assertEquals("1137000000000001", meta.getProperty("meta.e_appl_no"));
        assertEquals(0, uploading.uploadingAdapter.getItemCount());
        // The finished list gets the new policy only after a refresh, so the refresh is triggered
        // by hand.
        pullToRefresh(finished);
        assertShows(finished, "1137000000000001");
        assertShows(finished, "已上传待质检");
    }

    @Test
    public void waitingPolicyDetailPlaysItsVideoAndShowsTheIdPhotos() throws Exception {
        login();
        String contId = record("1137000000000001", 20000);
        showLists();
        look(waiting);
        // Tapping the row opens the detail fragment, which is registered in AppState.fragments
        // under "watch_info".
        click(waiting.recyclerView, "1137000000000001");
        WatchInfoFragment info = (WatchInfoFragment) AppState.fragments.get("watch_info");
        // The detail fills recordList from the server's reply. Waiting for it also lets the
        // loading dialog close.
        TestHost.waitFor("script from the server", () -> !info.recordList.isEmpty());
        assertFalse(WatchInfoFragment.loadingDialog.isShowing());
        View page = info.getView();
        assertText("王五", page.findViewById(R.id.info_wordlayout_insure_content));
        assertText("赵六", page.findViewById(R.id.infor_wordlayout_insured_content));
        // The first child of the local-video container is the VideoView. Its path must be the
        // local FilePath of the video row.
        VideoView video = (VideoView) ((ViewGroup) page.findViewById(R.id.info_localvideo_content)).getChildAt(0);
        assertEquals(value("select FilePath from LSRecord where ContId=? and OperationType='video'", contId),
                shadowOf(video).getVideoPath());

        page.findViewById(R.id.btn_infor_goto_detail).performClick();
        // The intent that main started is replayed to build DetailInfoActivity, because
        // Robolectric does not start activities by itself.
        DetailInfoActivity detail = Robolectric.buildActivity(DetailInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TestHost.waitFor("applicant", () -> "王五".equals(((TextView) detail.findViewById(R.id.tv_detail_info_insure_name)).getText().toString()));
        assertText("1137000000000001", detail.findViewById(R.id.tv_detail_info_insure_no));
        assertNotNull(find(detail.findViewById(R.id.ll_product_info), "示例终身寿险"));
        detail.findViewById(R.id.iv_appnt_idcard).performClick();
        Intent photo = shadowOf(detail).getNextStartedActivity();
        assertEquals(value("select FilePath from LSRecord where ContId=? and OperationType='AIDPic'", contId), photo.getStringExtra("url"));
        BigImgActivity big = Robolectric.buildActivity(BigImgActivity.class, photo).setup().get();
        assertNotNull(((ImageView) big.findViewById(R.id.iv_photo)).getDrawable());

        String url = "http://127.0.0.1:" + storagePort + "/video.mp4";
        // The remote URL is registered with a 200000 ms duration and no preparation delay, so the
        // shadow player can prepare it at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(200000, 0));
        // The video row is switched to the URL with IsLocal 'Z' before play is tapped. The player
        // is then checked against that remote source.
        sql("update LSRecord set IsLocal='Z', FilePath=? where ContId=? and OperationType='video'", url, contId);
        page.findViewById(R.id.info_videopaly_content).performClick();
        // Idling the main looper runs the posted prepare and start steps before isPlaying is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((VideoController) info.videoPlayer.controller).player.isPlaying());

        page.findViewById(R.id.btn_re_record).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(RecogniseRecordeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailGoesBackToTheList() throws Exception {
        login();
        record("1137000000000001", 20000);
        showLists();
        look(waiting);
        click(waiting.recyclerView, "1137000000000001");
        AppState.fragments.get("watch_info").getView().findViewById(R.id.infor_btn_back_content).performClick();
        // The back tap posts the fragment change, so the looper is idled before the map and the
        // visibility are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppState.fragments.containsKey("watch_info"));
        assertTrue(waiting.isVisible());
    }

    @Test
    public void waitingListRefreshesRebindsAndDeletes() throws Exception {
        login();
        showLists();
        // The record is made after the lists are shown, so it appears only after the
        // pull-to-refresh below.
        String contId = record("1137000000000001", 20000);
        pullToRefresh(waiting);
        assertShows(waiting, "1137000000000001");
        menu(waiting.recyclerView, row(waiting, "1137000000000001"), "重绑");
        assertEquals(ReBindActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The re-bind item stores the policy's ContId in AppState.contId for the activity it
        // starts.
        assertEquals(contId, AppState.contId);
        menu(waiting.recyclerView, row(waiting, "1137000000000001"), "删除");
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(value("select ContId from LSCont where ContId=?", contId));
        // Deleting removes the policy's VideoRecorder directory as well as its LSCont row.
        assertFalse(new File(CommonUtil.getExternalStoragePath(), "VideoRecorder/" + contId).exists());
        assertFalse(shows(waiting.recyclerView, "1137000000000001"));
    }

    @Test
    public void reboundPolicyUploads() throws Exception {
        login();
        String contId = record("1137000000000001", 20000);
        showLists();
        menu(waiting.recyclerView, row(waiting, "1137000000000001"), "重绑");
        Intent intent = shadowOf(main).getNextStartedActivity();
        ReBindActivity rebind = Robolectric.buildActivity(ReBindActivity.class, intent).setup().get();
        rebind.findViewById(R.id.btn_delete).performClick();
        rebind.findViewById(R.id.iv_dlt_add_bussinessNum).performClick();
        // The number dialog is filled with the same number and confirmed twice in a row.
        for (int i = 0; i < 2; i++) {
            ((EditText) shadowOf(dialog()).getView()).setText("1137000000000009");
            press(DialogInterface.BUTTON_POSITIVE);
        }
        rebind.findViewById(R.id.iv_close).performClick();
        TestHost.waitFor("re-bound", rebind::isFinishing);
        // The activity's result is fed back to main by hand, as if the re-bind screen had
        // returned.
        shadowOf(main).receiveResult(intent, shadowOf(rebind).getResultCode(), null);
        String rebound = value("select ContId from LSCont where BusiNum='1137000000000009'");
        // The re-bind leaves a different ContId under BusiNum 1137000000000009. Every later lookup
        // uses the new id.
        assertNotEquals(contId, rebound);
        // The new video row has its own path, so the media metadata must be registered again for
        // it.
        media(value("select FilePath from LSRecord where ContId=? and OperationType='video'", rebound));
        upload(row(waiting, "1137000000000009"));
        TestHost.waitFor("upload done", () -> "1".equals(value("select IsDone from LSCont where ContId=?", rebound)));
        assertStored(rebound, "video");
    }

    @Test
    public void uploadRefusedForAWrongNumberAndByTheServer() throws Exception {
        login();
        String sent = record("1137000000000002", 20000);
        record("9999000000000003", 20000);
        // The task is given the first policy only. Its data is committed straight through the
        // service, not through the list.
        PolicyTask task = new PolicyTask();
        for (BankItem item : BankRepository.getInstance().getBanks()) {
            if (item.getContId().equals(sent)) task.setItem(item);
        }
        int[] reply = new int[1];
        new VideoRecordService().commitAllData(task, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                reply[0] = msg.what;
            }
        }, main);
        // The test waits for the handler message with what 2800 before moving on to the lists.
        TestHost.waitFor("committed on the server", () -> reply[0] == 2800);
        showLists();
        assertShows(waiting, "9999000000000003");
        menu(waiting.recyclerView, row(waiting, "9999000000000003"), "上传");
        // A number that does not start like the others is refused with a toast before any dialog
        // appears.
        assertEquals("9999000000000003不是投保单号，请重新绑定。", ShadowToast.getTextOfLatestToast());
        // With IsDone set to 'P', the same upload is stopped by a dialog instead of a toast.
        sql("update LSCont set IsDone='P' where BusiNum='9999000000000003'");
        pullToRefresh(waiting);
        menu(waiting.recyclerView, row(waiting, "9999000000000003"), "上传");
        assertEquals("该保单为练习保单，不能上传。", shadowOf(dialog()).getMessage().toString());
        appServer.check(sent, true, "质检通过。"); // a passed policy takes no second upload
        upload(row(waiting, "1137000000000002"));
        TestHost.waitFor("refusal", () -> shadowOf(dialog()).getMessage().toString().startsWith("该保单已上传，无需重复上传"));
        // The refused upload leaves IsDone at "1", the value it had after the commit above.
        assertEquals("1", value("select IsDone from LSCont where ContId=?", sent));
    }

    @Test
    public void failedUploadResumesWholeOrRollsBack() throws Exception {
        login();
        // The 1600 KiB video makes the upload last long enough for the storage server to be
        // stopped mid-video.
        String resumed = record("1137000000000004", 1600 * 1024);
        String rolledBack = record("1137000000000005", 20000);
        showLists();
        upload(row(waiting, "1137000000000004"));
        // remark1 gets a value once the video's object id exists, which shows the video upload has
        // begun.
        TestHost.waitFor("video started", () -> value("select remark1 from LSRecord where ContId=? and OperationType='video'", resumed) != null);
        storage.stop();
        assertShows(uploading, "上传中断，请续传");
        storage = new StorageServer(store);
        // The restart uses the same store and port, so the objects written before the stop remain
        // and the URL still resolves.
        storage.start(storagePort);
        menu(uploading.recyclerView, 0, "续传");
        goOn();
        TestHost.waitFor("upload done", () -> "1".equals(value("select IsDone from LSCont where ContId=?", resumed)));
        // Exactly three objects are expected: two photos and one video. The resumed upload must
        // not leave a second copy of any file.
        assertEquals(3, new File(store, "data/b-isbs-original").list().length);
        assertStored(resumed, "AIDPic");
        assertStored(resumed, "IIDPic");
        assertStored(resumed, "video");

        // The storage server stays down for the second policy, so its upload is interrupted at
        // once.
        storage.stop();
        upload(row(waiting, "1137000000000005"));
        assertShows(uploading, "上传中断，请续传");
        menu(uploading.recyclerView, 0, "回退");
        // Rolling back sets IsDone to "0" and puts the row back in the waiting list.
        assertEquals("0", value("select IsDone from LSCont where ContId=?", rolledBack));
        assertShows(waiting, "1137000000000005");
    }

    @Test
    public void uploadCutOffByTheProgramsEndResumesAtTheNextStart() throws Exception {
        login();
        String contId = record("1137000000000006", 20000);
        // IsDone 'U' is written directly to stand for an upload that stopped with the program. On
        // the next showing, the uploading list offers to resume it.
        sql("update LSCont set IsDone='U' where ContId=?", contId);
        showLists();
        assertShows(uploading, "上传中断，请续传");
        menu(uploading.recyclerView, 0, "续传");
        goOn();
        TestHost.waitFor("upload done", () -> "1".equals(value("select IsDone from LSCont where ContId=?", contId)));
        assertStored(contId, "AIDPic");
    }

    @Test
    public void finishedListPagesAndKeepsTheLocalDatabaseInStep() throws Exception {
        login();
        showLists();
        // The finished list is filled from the server's sample policies. Showing them also writes
        // SyncFlag "1" into the matching local row.
        assertShows(finished, "B20250002");
        assertEquals("1", value("select SyncFlag from LSCont where ContId='C-SAMPLE-0002'"));
        ((SwipeMenuRecyclerView.LoadMoreListener) ReflectionHelpers.getField(finished.recyclerView, "mLoadMoreListener")).onLoadMore();
        TestHost.waitFor("end of the list", () -> "没有更多数据了。".equals(ShadowToast.getTextOfLatestToast()));

        // the detail of a policy the server sent back, opened as the messages tab does: the server's reason shows
        AppState.contId = "C-SAMPLE-0001";
        WatchInfoFragment info = new WatchInfoFragment();
        Bundle args = new Bundle();
        args.putString("DAI_OR_YI", "Y");
        info.setArguments(args);
        AppState.fragments.put("watch_info", info);
        // "watch_info_back" names the fragment the detail returns to, here the finished list.
        AppState.fragments.put("watch_info_back", finished);
        main.getSupportFragmentManager().beginTransaction().hide(finished).add(R.id.ll_fragment_content, info).commitNow();
        TestHost.waitFor("script from the server", () -> !info.recordList.isEmpty());
        assertTrue(info.reasonText.getText().toString().startsWith("视频中未完整宣读责任免除条款。"));
        assertText("整改", info.reRecordButton);
    }

    @Test
    public void pingReplyGivesTheNetworkQuality() throws Exception {
        // First reply: 20% loss with an average of 35.45 ms, which yields level 2. Second reply:
        // no loss but an average of 350.45 ms, which yields level 1.
        assertEquals(2, ping("10 packets transmitted, 8 received, 20% packet loss, time 4506ms\n"
                + "rtt min/avg/max/mdev = 30.120/35.450/40.300/3.100 ms\n"));
        assertEquals(1, ping("10 packets transmitted, 10 received, 0% packet loss, time 4506ms\n"
                + "rtt min/avg/max/mdev = 300.120/350.450/400.300/3.100 ms\n"));
    }

    /**
     * Runs PingReader on the calling thread over the given text, then idles the main looper so its
     * handler receives the message. Returns the message's obj as an Integer.
     */
    static int ping(String reply) {
        Object[] level = new Object[1];
        new VideoRecordService().new PingReader(new java.io.ByteArrayInputStream(reply.getBytes()), "PingStream",
                new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(android.os.Message msg) {
                        level[0] = msg.obj;
                    }
                }).run();
        shadowOf(Looper.getMainLooper()).idle();
        return (Integer) level[0];
    }

    /**
     * Returns the adapter position of the first attached child showing the text. This is not the
     * child index; the two differ once the list has scrolled.
     */
    static int row(UploadListFragment list, String text) throws Exception {
        TestHost.waitFor("row showing " + text, () -> shows(list.recyclerView, text));
        for (int i = 0; ; i++) {
            if (find(list.recyclerView.getChildAt(i), text) != null) {
                return list.recyclerView.getChildAdapterPosition(list.recyclerView.getChildAt(i));
            }
        }
    }

    void login() throws Exception {
        TestHost.grantPermissions();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // An updateState of 0 is awaited before the form is filled, so the login tap is not taken
        // during the version check.
        TestHost.waitFor("version check", () -> (int) ReflectionHelpers.getField(login, "updateState") == 0);
        ((EditText) login.findViewById(R.id.edt_username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edt_password)).setText("Test1234");
        login.findViewById(R.id.btn_login).performClick();
        Intent[] next = new Intent[1];
        // The lambda keeps the started intent in next[0], since getNextStartedActivity consumes
        // it.
        TestHost.waitFor("main screen", () -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    /** The three lists as the watch tab holds them, the waiting list being the "watch" page. */
    void showLists() throws Exception {
        waiting = list(0);
        uploading = list(1);
        finished = list(2);
        AppState.fragments.put("watch", waiting);
        // Replace, then two adds, attaches all three lists to one container. commitNow makes them
        // live before the wait below.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.ll_fragment_content, waiting)
                .add(R.id.ll_fragment_content, uploading).add(R.id.ll_fragment_content, finished).commitNow();
        // The finished list is the one that fills from the server, so its adapter and items show
        // that the lists have loaded.
        TestHost.waitFor("finished list", () -> finished.recordAdapter != null && !finished.listItems.isEmpty());
    }

    static UploadListFragment list(int type) {
        UploadListFragment fragment = new UploadListFragment();
        Bundle args = new Bundle();
        // The type becomes the fragment's "listType" argument: 0 is waiting, 1 is uploading and 2
        // is finished, as showLists uses them.
        args.putInt("listType", type);
        fragment.setArguments(args);
        return fragment;
    }

    /** A recorded policy as the policy form and the recorder leave it (a 200-second video): rows, photos, video; known to the server. */
    String record(String busiNum, int videoBytes) throws Exception {
        // A random ContId keeps two records in one test apart, even when they share a business
        // number.
        String contId = UUID.randomUUID().toString();
        File dir = new File(CommonUtil.getExternalStoragePath(), "VideoRecorder/" + contId);
        dir.mkdirs();
        String aidId = UUID.randomUUID().toString();
        String iidId = UUID.randomUUID().toString();
        // The photos are 3000 and 2000 bytes. The video's size comes from the caller, for example
        // 700 * 1024 = 716800 bytes in the first test.
        File aid = write(new File(dir, aidId + ".jpg"), 3000);
        File iid = write(new File(dir, iidId + ".jpg"), 2000);
        File video = write(new File(dir, contId + ".mp4"), videoBytes);
        media(video.getPath());
        // IsDone '0' puts the new policy in the waiting list.
        sql("insert into LSCont (ContId, IsDone, State, ZStatus, BusiNum, MakeTime, ComCode, RiskType, Operation,"
                + " BankNetwork, RecordType, PracticeFlag, RiskTypeDesc) values (?, '0', '0', '', ?, '2026-12-12 10:00:00', '24001',"
                + " 'R1001', 'N', '', 'I', '0', '示例终身寿险')", contId, busiNum);
        sql("insert into LSAppnt (ContNo, AppntNo, Name, Sex, Age, Birthday, IDType, IDNo) values (?, 'A1', '王五', '0', '35',"
                + " '1990-01-01', '4', '110101199001011234')", contId);
        sql("insert into LSInsured (ContNo, InsuredNo, Name, Sex, Age, Birthday, IDType, IDNo, RelationToAppnt) values (?, 'I1',"
                + " '赵六', '1', '8', '2018-01-01', '4', '110101201801011234', '03')", contId);
        sql("insert into LSRecord (FileId, ContId, FilePath, FileType, OperationType, FileName) values (?, ?, ?, 'jpg', 'AIDPic', ?)",
                aidId, contId, aid.getPath(), aidId);
        sql("insert into LSRecord (FileId, ContId, FilePath, FileType, OperationType, FileName) values (?, ?, ?, 'jpg', 'IIDPic', ?)",
                iidId, contId, iid.getPath(), iidId);
        // The video row has IsLocal 'D' and a duration of 200 seconds, which matches the 200000 ms
        // given to the media layer.
        sql("insert into LSRecord (FileId, ContId, FilePath, FileType, OperationType, IsLocal, RecordDuration, FileName)"
                + " values (?, ?, ?, 'mp4', 'video', 'D', '200', ?)", UUID.randomUUID().toString(), contId, video.getPath(), contId);
        int[] reply = new int[1];
        PolicyPresenter.fetchWordList(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                reply[0] = msg.what;
            }
        }, contId, main);
        // Returning only after the handler message with what 1008 means the policy is known to the
        // server when the test goes on.
        TestHost.waitFor("script from the server", () -> reply[0] == 1008);
        return contId;
    }

    /** What the host's media layer reads from a 200-second video at the path. */
    static void media(String path) {
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "480");
        // The duration is in milliseconds: 200000 ms is the 200-second video.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "200000");
    }

    static File write(File file, int size) throws Exception {
        byte[] bytes = new byte[size];
        // Seeding with the size makes the content depend only on the size. Two 20000-byte files
        // therefore hold the same bytes.
        new Random(size).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        return file;
    }

    static void sql(String sql, Object... args) {
        App.getDatabase().execSQL(sql, args);
    }

    public static String value(String sql, String... args) {
        Cursor c = App.getDatabase().rawQuery(sql, args);
        try {
            // Returns the first column of the first row, or null when the query finds no row. The
            // cursor is closed even if reading fails.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /** The stored object of a policy's file equals the local file. */
    void assertStored(String contId, String operationType) throws Exception {
        // remark1 holds the object id under which the storage server saved the file.
        String objectId = value("select remark1 from LSRecord where ContId=? and OperationType=?", contId, operationType);
        String path = value("select FilePath from LSRecord where ContId=? and OperationType=?", contId, operationType);
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()),
                Files.readAllBytes(new File(store, "data/b-isbs-original/" + objectId).toPath()));
    }

    /** Opens a row's swipe menu as the finger does and taps one of its items. */
    public static void menu(RecyclerView list, int row, String title) throws Exception {
        // The row must be laid out before its view can be fetched.
        TestHost.waitFor("row " + row, () -> list.getLayoutManager().findViewByPosition(row) != null);
        SwipeMenuLayout layout = (SwipeMenuLayout) list.getLayoutManager().findViewByPosition(row);
        layout.smoothOpenRightMenu(0);
        // Opening with duration 0 and then calling computeScroll applies the open position at
        // once, so the menu item can be found and tapped.
        layout.computeScroll();
        click(layout, title);
    }

    /** Taps the text as the finger does: the nearest view around it that takes taps gets the click. */
    static void click(View root, String text) {
        View item = find(root, text);
        // Walks up from the text view until it reaches a view with a click listener, such as a
        // menu item's container.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
        // Idling runs whatever the click posted before the caller's next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View root, String text) {
        // contentEquals compares any CharSequence, so styled text also matches. The search is
        // depth first and returns the first match in child order.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void pullToRefresh(UploadListFragment list) {
        SwipeRefreshLayout layout = list.refreshLayout;
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    public static void press(int button) {
        dialog().getButton(button).performClick();
        // Idling after the click runs the dialog's posted work before the next step reads the
        // state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Upload from the waiting list up to the storage SDK: notice, network check (no ping here), go on. */
    void upload(int row) throws Exception {
        look(waiting);
        menu(waiting.recyclerView, row, "上传");
        press(DialogInterface.BUTTON_POSITIVE);
        goOn();
    }

    /** The network check can't ping here: the poor-network dialog comes, and the agent goes on. */
    public static void goOn() throws Exception {
        // Only a showing dialog whose positive button reads "继续" counts, so an earlier notice
        // dialog cannot be taken for it.
        TestHost.waitFor("poor-network dialog", () -> dialog() != null && dialog().isShowing()
                && dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().equals("继续"));
        press(DialogInterface.BUTTON_POSITIVE);
    }

    static void assertText(String expected, View view) {
        assertEquals(expected, ((TextView) view).getText().toString());
    }

    static boolean shows(RecyclerView list, String text) {
        // Only attached children are checked, so rows that were never laid out off screen are not
        // found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return true;
            }
        }
        return false;
    }

    /** The page in view, as the tab's pager shows one list at a time. */
    void look(UploadListFragment list) {
        // Hiding all three lists and then showing one leaves only that list visible, as the pager
        // would. commitNow applies this before the caller looks.
        main.getSupportFragmentManager().beginTransaction().hide(waiting).hide(uploading).hide(finished).show(list).commitNow();
    }

    void assertShows(UploadListFragment list, String text) throws Exception {
        // The list is shown first, so its rows are laid out before the text is searched for.
        look(list);
        TestHost.waitFor("row showing " + text, () -> shows(list.recyclerView, text));
        assertTrue(shows(list.recyclerView, text));
    }
}
