/*
 * Shows one policy's holder and insured details and plays its recorded video, and offers
 * re-recording, reloading or going back to the list. The flow starts in onActivityCreated:
 * initData reads the fragment arguments and the contract's work type and pending flag, then shows
 * a loading dialog. It then either fills the views at once or calls requestAllData. Replies arrive
 * as Messages on InfoHandler: code 1010 refreshes the views, 1000 stores the video path and asks
 * for the video view, and 1008 builds recordList and starts playVideo. State is shared with other
 * screens through AppState (contId, the fragments map, the record fields), and the syncedRecords
 * flag pairs each processPictureList call with a later processVideoList on back, re-record or
 * destroy.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.ui.main.MainActivity;
import com.sylarix.cs.ui.main.RecogniseRecordeActivity;
import com.sylarix.cs.ui.watch.detail.tencent.DetailInfoActivity;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * One onClick handles every registered view, choosing the action by view id.
 */
public class WatchInfoFragment extends Fragment implements View.OnClickListener{

    public static final String TAG = WatchInfoFragment.class.getSimpleName();

    public Context context;
    public TextView insureContentText;
    public TextView insureSexText;
    public TextView insureAgeText;
    public TextView insuredContentText;
    public TextView insuredSexText;
    public TextView insuredAgeText;
    public TXCloudVideoView liveVideoView;
    public FrameLayout localVideoLayout;
    public View holdVideoView;
    public Button backButton;
    public Button gotoDetailButton;
    /**
     * Static so that the static InfoHandler can dismiss it without a fragment reference; initData
     * and the re-record path each replace it with a new dialog.
     */
    public static LoadingDialog loadingDialog = null;
    public ImageView playButton;
    /**
     * Owned by this fragment: any old player is released before a new one is assigned, stopped in
     * onPause, started in onResume and released in onDestroy.
     */
    public MediaPresenter videoPlayer;
    public PolicyDataHelper dataHelper = null;
    /**
     * Set to true once processPictureList has run on the current path list. Destroy, back and
     * re-record each run processVideoList on getVideoPaths and clear it, so the two calls stay
     * paired and run once per playback session.
     */
    public boolean syncedRecords = false;

    public InfoHandler handler;

    public TextView reasonText;
    public Button reRecordButton;
    public Button reloadButton;
    public boolean reloadFlag = false;
    public ImageView stateImage;
    /**
     * Stays "" unless getContInfo supplies a value; "N" keeps the video path in memory only, so
     * the lsrecord table is not updated and playback uses that single path.
     */
    public String pendingFlag = "";
    /**
     * Filled from element 2 of a 1000 reply; playVideo and the play button use it as a one-item
     * list in some cases.
     */
    public String videoPath = "";
    /**
     * Empty until a 1008 reply replaces it; the re-record path checks for size 0 to decide between
     * fetching again and showing the speed dialog.
     */
    public List<MessageItem> recordList = new ArrayList<>();
    /**
     * Passed to MediaPresenter.setData in playVideo; initData sets it to true only for work type
     * "0", or for "L" with daiYiType "D".
     */
    public boolean autoFlag = false;
    public boolean isEHome = false;
    public boolean finishFlag = false;
    /**
     * Compared against "0", "L", "R", "S" and "Z" to choose which requests to send and which state
     * image to show.
     */
    public String workType = "";
    public String daiYiType = "";
    /**
     * Read from the arguments with default "0"; only "P" shows the training-mode label.
     */
    public String practiceOrNot;
    public LinearLayout bankCodeLayout, managerCodeLayout, siteCodeLayout;
    public TextView bankCodeText, managerCodeText, siteCodeText;
    public TextView trainModeText;
    public SharedPreferences preferences;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_information_tencent, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here rather than in onCreateView because initData needs getActivity() as its
        // context and relies on the views that initView has already bound.
        initData();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(videoPlayer != null){
            videoPlayer.release();
        }

        // Same flush as the back button, so leaving the screen any other way still pairs the
        // earlier processPictureList call.
        if (syncedRecords == true) {
            List<String> videoPaths = dataHelper.getVideoPaths(AppState.contId);
            dataHelper.processVideoList(videoPaths);
            syncedRecords = false;
        }
        // Drops queued replies so that no handler case touches this fragment's views after it is
        // destroyed.
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onResume: playback stops while the fragment is not visible and resumes when
        // it comes back.
        if (videoPlayer != null)
            videoPlayer.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(videoPlayer != null){
            videoPlayer.start();
        }
    }

    /**
     * Also loads the "config" preferences that the re-record dialog later edits, so it must run
     * before that dialog. With no PRACTICE_OR_NOT argument the value is "0", so the label becomes
     * INVISIBLE and keeps its layout space.
     */
    public void updateTrainMode(TextView textView) {
        preferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        if (practiceOrNot.equals("P")) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Doubles each single quote so the value fits inside a '...' SQL literal, e.g. O'Brien becomes
     * O''Brien; null is returned unchanged.
     */
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Static and holds the fragment only weakly, so messages still in the queue do not keep a
     * closed fragment in memory.
     */
    public static class InfoHandler extends Handler {
        public final WeakReference<WatchInfoFragment> activityRef;

        public InfoHandler(WatchInfoFragment fragment) {
            activityRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each case below uses the fragment's views or context, so the message is dropped if
            // the fragment has been collected, is detached, or its activity is finishing.
            WatchInfoFragment fragment = activityRef == null ? null : activityRef.get();
            if (fragment == null) {
                return;
            }
            if (fragment.getActivity() == null) {
                return;
            }
            if (fragment.getActivity().isFinishing()) {
                return;
            }
            super.handleMessage(msg);
            String[] resultAll;
            switch (msg.what) {
                // obj is a String[]: [0] the reply type, [1] the reason text, [2] the video path.
                // An empty type or one other than L/R/S gives a failure toast.
                case 1000:
                    resultAll = (String[]) msg.obj;
                    String replyType = resultAll[0];

                    if (replyType.equals("")) {
                        Toast.makeText(fragment.context, "获取保单信息失败！", Toast.LENGTH_LONG).show();

                    } else if (replyType.equals("L") || replyType.equals("R") || replyType.equals("S")) {
                        fragment.reasonText.setText(resultAll[1]);
                        // Unless pendingFlag is "N", the path is also written to the lsrecord row
                        // for this contract's video operation; in both branches it is kept in
                        // videoPath.
                        if (!fragment.pendingFlag.equals("N")) {
                            SqlQueryHelper helper = new SqlQueryHelper();
                            String sql = "update lsrecord set filepath='"
                                    + escapeSql(resultAll[2]) + "' where OperationType='video' and contid='"
                                    + escapeSql(AppState.contId) + "'";
                            fragment.videoPath = resultAll[2];
                            helper.execute(sql);
                        } else {
                            fragment.videoPath = resultAll[2];
                        }
                    } else {
                        Toast.makeText(fragment.context, "获取保单信息失败！", Toast.LENGTH_LONG).show();
                    }
                    // Called on every branch of this case, including failures, so the flow moves
                    // on to the video step whatever the reply was.
                    fragment.dataHelper.requestVideoView(fragment.handler);

                    break;
                // obj maps field names to parallel arrays. The loop length comes from wordIds, so
                // every other array must be at least as long. Each index j becomes one
                // MessageItem.
                case 1008:
                    HashMap<String, String[]> map = (HashMap<String, String[]>) msg.obj;
                    List<MessageItem> items = new ArrayList<>();
                    String[] wordIds = map.get("wordId");
                    String[] titles = map.get("title");
                    String[] contents = map.get("content");
                    String[] orders = map.get("order");
                    String[] runTimes = map.get("runTime");
                    String[] isReads = map.get("isRead");

                    for (int j = 0, length = wordIds.length; j < length; j++) {
                        MessageItem item = new MessageItem();
                        item.setWordId(wordIds[j]);
                        item.setTitle(titles[j]);
                        item.setContent(contents[j]);
                        item.setOrder(orders[j]);
                        item.setIsRead(isReads[j]);
                        items.add(item);
                    }
                    // recordList is replaced, not appended to, and then playVideo dismisses the
                    // loading dialog and builds the player.
                    fragment.recordList = items;
                    fragment.playVideo();

                    break;

                case 1010:// 刷新保单信息
                    fragment.refreshInfoViews();
                    break;

                case 2000:
                    // The loading dialog is dismissed first so the error dialog is not hidden
                    // behind the non-cancelable spinner.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(fragment.context);
                    builder.setTitle(R.string.dialog_title_server_error).setMessage(msg.obj.toString())
                            .setPositiveButton("确定", null).create();
                    builder.show();
                    break;
                // Both codes show obj's text as a long toast after clearing the loading dialog.
                case 3000:
                case 4000:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(fragment.context, msg.obj.toString(), Toast.LENGTH_LONG)
                            .show();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Binds every view that later methods use and registers this fragment as click listener for
     * exactly five of them: play, re-record, back, reload and detail.
     */
    public final void initView(View view) {
        trainModeText = (TextView) view.findViewById(R.id.tv_is_train_mode);
        bankCodeLayout = (LinearLayout) view.findViewById(R.id.ll_bank_code);
        managerCodeLayout = (LinearLayout) view.findViewById(R.id.ll_manager_code);
        siteCodeLayout = (LinearLayout) view.findViewById(R.id.ll_site_code);
        bankCodeText = (TextView) view.findViewById(R.id.tv_bank_code);
        managerCodeText = (TextView) view.findViewById(R.id.tv_manager_code);
        siteCodeText = (TextView) view.findViewById(R.id.tv_site_code);
        insureContentText = (TextView) view.findViewById(R.id.info_wordlayout_insure_content);
        reasonText = (TextView) view.findViewById(R.id.tv_reason);
        insureSexText = (TextView) view.findViewById(R.id.info_wordlayout_insure_sex);
        insureAgeText = (TextView) view.findViewById(R.id.info_wordlayout_insure_age);
        insuredContentText = (TextView) view.findViewById(R.id.infor_wordlayout_insured_content);
        insuredSexText = (TextView) view.findViewById(R.id.infor_wordlayout_insured_sex);
        insuredAgeText = (TextView) view.findViewById(R.id.infor_wordlayout_insured_age);
        holdVideoView = view.findViewById(R.id.info_holdvideo_content);
        liveVideoView = (TXCloudVideoView) view.findViewById(R.id.info_livevideo_content);
        playButton = (ImageView) view.findViewById(R.id.info_videopaly_content);
        playButton.setOnClickListener(this);
        stateImage = (ImageView) view.findViewById(R.id.imageView3);
        reRecordButton = (Button) view.findViewById(R.id.btn_re_record);
        reRecordButton.setOnClickListener(this);
        localVideoLayout = (FrameLayout) view.findViewById(R.id.info_localvideo_content);
        backButton = (Button) view.findViewById(R.id.infor_btn_back_content);
        backButton.setOnClickListener(this);
        reloadButton = (Button) view.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(this);
        gotoDetailButton = (Button) view.findViewById(R.id.btn_infor_goto_detail);
        gotoDetailButton.setOnClickListener(this);
    }

    public final void initData() {

        // context and handler must be set before the PolicyDataHelper and any request below use
        // them.
        this.context = this.getActivity();
        this.handler = new InfoHandler(WatchInfoFragment.this);
        // Argument defaults: isEHome false, FINISH_OR_NOT false, PRACTICE_OR_NOT "0", DAI_OR_YI
        // "D", RELOAD false.
        this.isEHome = this.getArguments().getBoolean("isEHome", false);
        this.finishFlag = this.getArguments().getBoolean("FINISH_OR_NOT", false);
        this.practiceOrNot = this.getArguments().getString("PRACTICE_OR_NOT", "0");
        this.daiYiType = this.getArguments().getString("DAI_OR_YI", "D");
        this.reloadFlag = this.getArguments().getBoolean("RELOAD", false);
        // Runs after practiceOrNot is read, because it compares that value.
        updateTrainMode(trainModeText);

        dataHelper = new PolicyDataHelper(context);
        // The reload button appears only when the caller passed RELOAD as true.
        if (reloadFlag) {
            reloadButton.setVisibility(View.VISIBLE);

        } else {
            reloadButton.setVisibility(View.GONE);
        }

        // 显示进度条
        loadingDialog = new LoadingDialog(context);
        // Non-cancelable; it is cleared by playVideo or by the 2000/3000/4000 handler cases.
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("正在初始化，请稍后。。。");
        loadingDialog.show();

        // Element 0 is the work type and element 1 the pending flag; a null or empty element
        // leaves the field at its "" default.
        String[] contStatus = dataHelper.getContInfo(AppState.contId);
        if (contStatus[0] != null && !contStatus[0].equals("")) {
            workType = contStatus[0];
        }
        if (contStatus[1] != null && !contStatus[1].equals("")) {
            pendingFlag = contStatus[1];
        }

        // Work type "0", or "L" with daiYiType "D", fills the views from local data at once with
        // autoFlag true. All other combinations call requestAllData with autoFlag false. For
        // example, "R" with "D" matches no earlier branch and falls to the final else.
        if ("0".equals(workType)) {
            autoFlag = true;
            refreshInfoViews();
        } else if ("L".equals(workType) && "D".equals(daiYiType)) {
            autoFlag = true;
            refreshInfoViews();
        } else if ("L".equals(workType) && "Y".equals(daiYiType)) {
            autoFlag = false;
            dataHelper.requestAllData(AppState.contId, handler);
        } else if ("R".equals(workType) && "Y".equals(daiYiType)) {
            autoFlag = false;
            dataHelper.requestAllData(AppState.contId, handler);
        } else {
            autoFlag = false;
            dataHelper.requestAllData(AppState.contId, handler);
        }

    }


    public final void refreshInfoViews() {
        // 填写投保人和被保人信息
        String[] appntInfo = dataHelper.getAppntInfo(AppState.contId);

        // Each holder field is written only when it is non-null and non-empty; otherwise the view
        // keeps its layout text.
        if (appntInfo != null && !appntInfo.toString().equals("[null, null, null]")) {

            if (appntInfo[0] != null && !appntInfo[0].equals("")) {
                insureContentText.setText(appntInfo[0]);
            }
            if (appntInfo[1] != null && !appntInfo[1].equals("")) {
                insureSexText.setText(appntInfo[1]);
            }
            if (appntInfo[2] != null && !appntInfo[2].equals("")) {
                insureAgeText.setText(appntInfo[2]);
            }

        }

        String[] insuredInfo = dataHelper.getInsuredInfo(AppState.contId);

        // The block is skipped when all three entries are null; each insured field is also skipped
        // when it holds the literal text "null".
        if (insuredInfo != null && !Arrays.deepToString(insuredInfo).equals("[null, null, null]")) {

            if (insuredInfo[0] != null && !insuredInfo[0].equals("null")) {
                insuredContentText.setText(insuredInfo[0]);
            }
            if (insuredInfo[1] != null && !insuredInfo[1].equals("null")) {
                insuredSexText.setText(insuredInfo[1]);
            }
            if (insuredInfo[2] != null && !insuredInfo[2].equals("null")) {
                insuredAgeText.setText(insuredInfo[2]);
            }
        }
        ContractInfo contInfo = new ContractInfo();
        // The bank, manager and site rows are shown when channel type is "B" or the contract
        // operation is "Y", and hidden otherwise or when the contract cannot be loaded.
        if (contInfo.load(AppState.contId)) {
            if(AppState.channelType.equals("B")||contInfo.getOperation().equals("Y")){
                siteCodeLayout.setVisibility(View.VISIBLE);
                managerCodeLayout.setVisibility(View.VISIBLE);
                bankCodeLayout.setVisibility(View.VISIBLE);
                siteCodeText.setText(contInfo.getBankNetwork());
                bankCodeText.setText(contInfo.getBankCode());
                managerCodeText.setText(contInfo.getProperson());
            }else{
                siteCodeLayout.setVisibility(View.GONE);
                managerCodeLayout.setVisibility(View.GONE);
                bankCodeLayout.setVisibility(View.GONE);
            }


        } else {
            siteCodeLayout.setVisibility(View.GONE);
            managerCodeLayout.setVisibility(View.GONE);
            bankCodeLayout.setVisibility(View.GONE);
        }
        try {
            // 根据保单状态查询保单信息或视频数据
            if ((workType != null && !workType.equals("0")) && (AppState.fragments.get("watch_info_back").getClass().equals(MessageFragment.class) || daiYiType.equals("Y") || workType.equals("Z"))) {
                // L, S and R each fetch one message and set their own state image. L and R show
                // the 整改 button; S sets its label but keeps it INVISIBLE.
                if (workType.equals("L") || workType.equals("S") || workType.equals("R")) {
                    LogUtil2.debug("开始查getPolicyInfo");
                    dataHelper.requestOneMessage(handler);
                    if (workType.equals("L")) {
                        reRecordButton.setVisibility(View.VISIBLE);
                        reRecordButton.setText("整改");
                        stateImage.setImageResource(R.mipmap.information_11);
                    } else if (workType.equals("S")) {
                        reRecordButton.setVisibility(View.INVISIBLE);
                        reRecordButton.setText("整改");
                        stateImage.setImageResource(R.mipmap.information_08);
                    } else if (workType.equals("R")) {
                        reRecordButton.setVisibility(View.VISIBLE);
                        reRecordButton.setText("整改");
                        stateImage.setImageResource(R.mipmap.information_09);
                    }
                } else if (workType.equals("Z")) {
                    dataHelper.requestVideoView(handler);
                    reRecordButton.setVisibility(View.VISIBLE);
                    reRecordButton.setText("整改");
                }

            } else if (workType.equals("0") || pendingFlag.equals("N") || daiYiType.equals("D")) {

                dataHelper.requestVideoView(handler);
                reRecordButton.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            // The exception is only printed and the method returns normally, with the views left
            // as set above.
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the detail screen, passing the contract id and the current work type as
            // "state".
            case R.id.btn_infor_goto_detail:
                Intent intent = new Intent(context, DetailInfoActivity.class);
                intent.putExtra("contid", AppState.contId);
                intent.putExtra("state", workType);
                this.startActivity(intent);
                break;
            case R.id.btn_re_record:
                String message;
                // The button label set in refreshInfoViews selects which confirmation text is
                // shown.
                if (reRecordButton.getText().equals("整改")) {
                    message = this.getActivity().getString(R.string.watch_record_server_dialog_message_zhenggai);
                } else {
                    message = this.getActivity().getString(R.string.watch_record_server_dialog_message);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
                builder.setTitle(this.getActivity().getString(R.string.watch_dialog_title)).setMessage(
                        message).setNegativeButton(
                        this.getActivity().getString(R.string.watch_btn_no), null).setPositiveButton(
                        this.getActivity().getString(R.string.watch_btn_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 重新录制 点击事件
                                if (videoPlayer != null) {
                                    // Reset before leaving, so the old recording does not keep
                                    // playing behind the recording screen.
                                    videoPlayer.reset();
                                }
                                ContractInfo contInfo = new ContractInfo();
                                if (contInfo.load(AppState.contId)) {
                                    // Flushes the paired picture processing before a new recording
                                    // starts.
                                    if (syncedRecords == true) {
                                        List<String> videoPaths = dataHelper.getVideoPaths(AppState.contId);
                                        dataHelper.processVideoList(videoPaths);
                                        syncedRecords = false;
                                    }

                                    // Before recording, with prepaid flag "0", the recording
                                    // screen opens directly. Otherwise the storage check and the
                                    // speed dialog come first.
                                    if (!finishFlag && contInfo.getPrepaidFlag().equals("0")) {
                                        Intent recordIntent = new Intent(WatchInfoFragment.this.getActivity(),
                                                RecogniseRecordeActivity.class);
                                        recordIntent.putExtra("FINISH_OR_NOT", false);
                                        recordIntent.putExtra("work_type", contInfo.getOperation());
                                        // For practice contracts, isTrainMode is saved into the
                                        // preferences that updateTrainMode loaded, and the intent
                                        // is marked as practice.
                                        if (contInfo.getPracticeFlag().equals("P")) {
                                            SharedPreferences.Editor editor = preferences.edit();
                                            editor.putBoolean("isTrainMode", true);
                                            editor.apply();
                                            recordIntent.putExtra("isPractice", true);
                                        } else {
                                            recordIntent.putExtra("isPractice", false);
                                        }
                                        // Clears the shared recording fields so the recording
                                        // screen starts without leftovers from an earlier take.
                                        AppState.recordName = "";
                                        AppState.recordPath = "";
                                        AppState.recordTime = "";
                                        startActivity(recordIntent);
                                        // Swaps this fragment for a fresh WatchFragment and
                                        // removes the "watch_info" key so that no later lookup
                                        // finds this instance.
                                        FragmentTransaction ft = WatchInfoFragment.this.getFragmentManager()
                                                .beginTransaction();
                                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                                        AppState.fragments.put("watch", new WatchFragment());
                                        ft.hide(AppState.fragments.get("watch_info"));
                                        ft.remove(AppState.fragments.get("watch_info"));
                                        ft.replace(R.id.ll_fragment_content, AppState.fragments.get("watch"), "watch");
                                        ft.commit();
                                        AppState.fragments.remove("watch_info");
                                    } else {
                                        // Below 200 MB of free storage, recording is refused and
                                        // the dialog's button only closes it.
                                        if (CommonUtil.getAvailableStorageMb(context) < 200) {
                                            new AlertDialog.Builder(context)
                                                    .setTitle(R.string.dialog_alert).setMessage(
                                                    "SD剩余容量小于200MB，请对SD卡进行清理").setPositiveButton(
                                                    "确定",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                            int which) {

                                                        }
                                                    }).show();
                                        } else {
                                            // With no items yet, it shows the loading dialog again
                                            // and fetches the video view instead of opening the
                                            // speed dialog.
                                            if (recordList.size() == 0) {
                                                loadingDialog = new LoadingDialog(context);
                                                loadingDialog.setCancelable(false);
                                                loadingDialog.setMessage("正在初始化，请稍后。。。");
                                                loadingDialog.show();
                                                dataHelper.requestVideoView(handler);
                                            } else {
                                                showSpeedDialog();
                                            }
                                        }
                                    }
                                }
                            }
                        });
                // Non-cancelable, so the user must answer yes or no.
                builder.setCancelable(false);
                builder.show();
                break;

            case R.id.info_videopaly_content:

                // 1 means local files, 2 means uploaded video, and any other value means nothing
                // has been recorded.
                int videoFlag = PolicyDataHelper.getVideoLocalFlag(AppState.contId);
                if (1 == videoFlag) {// 本地视频

                    holdVideoView.setVisibility(View.GONE);
                    liveVideoView.setVisibility(View.GONE);
                    localVideoLayout.setVisibility(View.VISIBLE);

                    List<String> localVideoFileList = new ArrayList<>();
                    // A single in-memory path is used when the pending flag is "N" and the back
                    // target is MessageFragment; otherwise every stored path for the contract is
                    // used.
                    if (pendingFlag.equals("N") && AppState.fragments.get("watch_info_back").getClass().equals(MessageFragment.class)) {
                        localVideoFileList.add(videoPath);
                    } else {
                        localVideoFileList = dataHelper.getVideoPaths(AppState.contId);
                    }
                    // Runs processPictureList once until a later flush resets the flag.
                    if (syncedRecords != true) {
                        dataHelper.processPictureList(localVideoFileList);
                        syncedRecords = true;
                    }

                    if (videoPlayer != null) {
                        videoPlayer.release();
                    }
                    videoPlayer = new MediaPresenter(context, localVideoLayout, localVideoFileList);
                    videoPlayer.setType(1);
                    // Unlike playVideo, this player is created paused and gets no record items.
                    videoPlayer.pause();
                } else if (2 == videoFlag) {// 上传视频
                    holdVideoView.setVisibility(View.GONE);
                    liveVideoView.setVisibility(View.VISIBLE);
                    localVideoLayout.setVisibility(View.GONE);
                    List<String> videoPaths = dataHelper.getZVideoPaths(AppState.contId);
                    if (videoPlayer != null) {
                        videoPlayer.release();
                    }
                    videoPlayer = new MediaPresenter(context, liveVideoView, videoPaths);
                    videoPlayer.setType(2);
                    videoPlayer.pause();
                } else {
                    Toast.makeText(context, "您尚未录制视频，请先录制视频再查看。",
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.infor_btn_back_content:
                // Same flush as onDestroy, done before this fragment is removed.
                if (syncedRecords == true) {
                    List<String> videoPaths = dataHelper.getVideoPaths(AppState.contId);
                    dataHelper.processVideoList(videoPaths);
                    syncedRecords = false;
                }

                FragmentTransaction ft = this.getFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // The normal case shows the fragment stored under "watch_info_back". The EHome
                // case builds a new PersonInfoFragment, registers it as "main" and adds it.
                if (!isEHome) {

                    ft.hide(AppState.fragments.get("watch_info"));
                    ft.remove(AppState.fragments.get("watch_info"));
                    ft.show(AppState.fragments.get("watch_info_back"));
                } else {
                    ft.hide(AppState.fragments.get("watch_info"));
                    ft.remove(AppState.fragments.get("watch_info"));
                    PersonInfoFragment personInfoFragment = new PersonInfoFragment();
                    AppState.fragments.put("main", personInfoFragment);
                    ft.add(R.id.ll_fragment_content, AppState.fragments.get("main"), "main");
                }

                ft.commit();
                AppState.fragments.remove("watch_info");

                break;
            case R.id.btn_reload:
                // 将保单标记为未完成并返回列表
                SqlQueryHelper helper = new SqlQueryHelper();
                // Marks the contract as not done in lscont, then returns to a fresh list screen in
                // the same way as re-recording.
                String sql = "update lscont set isdone='0' where contid='" + escapeSql(AppState.contId) + "'";
                helper.execute(sql);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                AppState.fragments.put("watch", new WatchFragment());
                transaction.hide(AppState.fragments.get("watch_info"));
                transaction.remove(AppState.fragments.get("watch_info"));
                transaction.replace(R.id.ll_fragment_content, AppState.fragments.get("watch"), "watch");
                transaction.commit();
                AppState.fragments.remove("watch_info");
                break;

            default:
                break;
        }
    }

    /**
     * Speed ids map to (audio, speed): self-speak gives (false, "0"), medium gives (true, "6"),
     * high gives (true, "8"). Any other id only closes the dialog.
     */
    public final void showSpeedDialog() {
        final SpeedSelectDialog speedSelectDialog = new SpeedSelectDialog();
        speedSelectDialog.setOnSpeedControlListener(new SpeedSelectDialog.OnSpeedControlListener() {
            @Override
            public void speedControl(int speed) {
                speedSelectDialog.setSelectedSpeed(speed);
                switch (speed) {
                    case R.id.tv_self_speak:
                        jumpToRecogniseRecord(false, "0");
                        break;
                    case R.id.tv_speed_medium:
                        jumpToRecogniseRecord(true, "6");
                        break;
                    case R.id.tv_speed_high:
                        jumpToRecogniseRecord(true, "8");
                        break;
                    default:
                        break;
                }
                speedSelectDialog.dismiss();
            }
        });
        speedSelectDialog.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speedSelectDialog.dismiss();
            }
        });
        // Shown through the child fragment manager, so the dialog is tied to this fragment.
        speedSelectDialog.show(getChildFragmentManager(), "SPEED");
    }

    /**
     * Hands recordList to the recording screen through AppState.itemList and sets FINISH_OR_NOT to
     * true, unlike the direct path in the re-record dialog. It then swaps in a fresh
     * WatchFragment.
     */
    public final void jumpToRecogniseRecord(boolean audio, String speed) {
        String speedInfo = "actualJump: -----" + audio + "----" + speed + "";
        AppState.itemList = recordList;
        Intent intent = new Intent(this.context, RecogniseRecordeActivity.class);
        intent.putExtra("FINISH_OR_NOT", true);
        intent.putExtra("AUDIO_OR_NOT", audio);
        intent.putExtra("AUDIO_SPEACH_SPEED", speed);
        AppState.recordName = "";
        AppState.recordPath = "";
        AppState.recordTime = "";
        startActivity(intent);
        FragmentTransaction ft = getFragmentManager()
                .beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        AppState.fragments.put("watch", new WatchFragment());
        ft.hide(AppState.fragments.get("watch_info"));
        ft.remove(AppState.fragments.get("watch_info"));
        ft.replace(R.id.ll_fragment_content, AppState.fragments.get("watch"), "watch");
        ft.commit();
        AppState.fragments.remove("watch_info");
        ((MainActivity) this.getActivity()).icon_Update("watch");
    }

    /**
     * Ends the loading phase that initData or the re-record path started, and replaces any
     * existing player.
     */
    public final void playVideo() {
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
        if (videoPlayer != null) {
            videoPlayer.release();
        }
        int videoFlag = PolicyDataHelper.getVideoLocalFlag(AppState.contId);

        if (1 == videoFlag) {// 本地视频
            holdVideoView.setVisibility(View.GONE);
            liveVideoView.setVisibility(View.GONE);
            localVideoLayout.setVisibility(View.VISIBLE);

            List<String> localVideoFileList = new ArrayList<>();

            // All stored paths are used unless daiYiType is "Y" or the back target is
            // MessageFragment. Work type "Z" also uses all paths; otherwise only the path from the
            // 1000 reply is used. For example, "Y" with "L" plays only videoPath.
            if (!daiYiType.equals("Y") && !AppState.fragments.get("watch_info_back").getClass().equals(MessageFragment.class)) {
                localVideoFileList = dataHelper.getVideoPaths(AppState.contId);
            } else if (workType.equals("Z")) {
                localVideoFileList = dataHelper.getVideoPaths(AppState.contId);
            } else {
                localVideoFileList.add(videoPath);
            }

            // Guarded like the play button so processing runs once per session.
            if (syncedRecords != true) {
                dataHelper.processPictureList(localVideoFileList);
                syncedRecords = true;
            }
            this.videoPlayer = new MediaPresenter(context, localVideoLayout, localVideoFileList);
            this.videoPlayer.setType(1);
            // Only local playback gets the record items and the autoFlag chosen in initData.
            this.videoPlayer.setData(recordList, autoFlag);
        } else if (2 == videoFlag) {// 上传视频

            holdVideoView.setVisibility(View.GONE);
            liveVideoView.setVisibility(View.VISIBLE);
            localVideoLayout.setVisibility(View.GONE);
            List<String> videoPaths = dataHelper.getZVideoPaths(AppState.contId);
            this.videoPlayer = new MediaPresenter(context, this.liveVideoView, videoPaths);
            // Uploaded video gets the type only, with no record items.
            this.videoPlayer.setType(2);
        } else {
            Toast.makeText(context, "您尚未录制视频，请先录制视频再查看。",
                    Toast.LENGTH_LONG).show();
        }
    }
}
