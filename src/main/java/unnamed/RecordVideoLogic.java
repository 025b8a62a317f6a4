/*
 * Runs a video-recording screen: it opens or switches the device camera, records an MP4 with
 * MediaRecorder into a folder named after AppState.contId, and can instead stop an external camera
 * through ConnectControl. A checklist of MessageItem rows is shown in a RecyclerView, and clicks
 * are accepted only in order while recording; each accepted item gets a database row stamped with
 * the chronometer's elapsed seconds and can optionally be read aloud in pieces. A Wi-Fi part scans
 * for a camera hotspot, builds or reuses a network configuration and connects to it. The methods
 * share mutable state through public fields (camera, recorder, filePath, recording, selectedIndex,
 * playing), so callers must keep the open, start, stop and release calls in order.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.DravoMex.CameraAPI.connection.ConnectControl;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordVideoLogic {
    /**
     * Pieces of a long text waiting to be spoken, kept so that dispatchBatch can hand them to the
     * speech player 20 at a time.
     */
    public List<Pair<String, String>> splitList;

    public String title = "";
    public boolean recording = false;
    public Camera camera;
    /**
     * Output path of the current video; the start methods set it to the full .mp4 path, and
     * saveVideoRecord stores it in the video row.
     */
    public String filePath = "";
    public MediaRecorder recorder;
    public CameraHelper cameraHelper;
    public boolean previewPaused = false;
    /**
     * Fresh UUID made by markRecorded for each marked item, then used by saveRecordInfo as both
     * the file id and the file name of the row.
     */
    public String recordId = "";
    public Chronometer chronometer;
    /**
     * Used by saveRecordInfo as the stored file path, and the text after its last dot becomes the
     * file type.
     */
    public String fileName = "";

    // 发现摄像头
    public volatile boolean cameraFound = false;

    //要连接的摄像头热点
    public String targetSsid = "";

    /**
     * Starts as front, so the first switchCamera call opens the back camera; openCamera does not
     * update this field.
     */
    public int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * "F" or "R" once switchCamera has run, otherwise empty; saved as remark2 of the video row.
     */
    public String cameraPosition = "";
    public SurfaceHolder previewHolder;

    /**
     * Filled from the server response in fetchServerTime and stored as the record start time in
     * saveVideoRecord; it stays null until a fetch succeeds.
     */
    public String serverTime;

    /**
     * Device rotation in degrees, turned into a recorder orientation hint by updateOrientation.
     */
    public int orientation;
    public SpeechPlayer speechCallback;
    /**
     * Repeating timer that calls scanWifi every 10 seconds; it is created only when no camera
     * hotspot was found, and it is cancelled by findCamera and releaseResources.
     */
    public Timer scanTimer;

    public boolean remoteEnabled = false;

    public WifiManager wifiManager;

    // 所选择项的索引
    public int selectedIndex = -1;
    /**
     * Set while an item's text is being spoken; handleItemClick rejects clicks during playback
     * when remote mode is on, and resetPlaying clears it.
     */
    public boolean playing = false;
    /**
     * Running counter that numbers the spoken pieces in splitAndSpeak, reset to 0 each time a long
     * text is split.
     */
    public int speakIndex = -1;
    public String connectedSsid;
    // 扫描到的wifi列表
    public List<ScanResult> scanResults;

    /**
     * Each message walks the latest scanResults and acts only on the first SSID containing
     * "hl6-camera": it sets cameraFound, remembers connectedSsid and connects. scanResults must
     * already be filled by scanWifi, because the constructor leaves it null.
     */
    public final Handler scanHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            for (int i = 0; i < scanResults.size(); i++) {
                String ssid = scanResults.get(i).SSID;
                LogUtil2.log("RecordVideoLogic", "扫描到的wifi：" + ssid);
                //扫描到摄像头热点
                if (ssid.contains("hl6-camera")) {
                    cameraFound = true;
                    connectedSsid = scanResults.get(i).SSID;
                    LogUtil2.log("RecordVideoLogic", "可以使用的wifi:" + scanResults.get(i).SSID);
                    // A stored configuration means the network was joined before, so it is enabled
                    // directly unless the name marks it as password protected.
                    WifiConfiguration config = findConfiguredWifi(scanResults.get(i).SSID);
                    //当前wifi已有配置
                    if (config != null) {
                        LogUtil2.log("RecordVideoLogic", "之前有配置的wifi:" + scanResults.get(i).SSID);
                        // 有密码
                        if (ssid.contains("pw")) {
                            // Names containing "pw" get a fresh WEP-style configuration (type 1);
                            // createWifiConfig first removes the old stored entry with the same
                            // SSID.
                            int netId = wifiManager.addNetwork(createWifiConfig(ssid, "11111111", 1));
                            wifiManager.enableNetwork(netId, true);
                            wifiManager.reconnect();
                        } else {
                            enableWifi(config);
                        }
                    } else {    // 没有配置
                        // An unknown hotspot is added as an open network (type 0), enabled with
                        // all others disabled, and reconnected.
                        int netId = wifiManager.addNetwork(createWifiConfig(scanResults.get(i).SSID, "", 0));
                        wifiManager.enableNetwork(netId, true);
                        wifiManager.reconnect();
                    }
                    // Only the first matching hotspot is handled, even if several are in range.
                    break;
                }
            }
            // The timer is created once; later messages with no match do not stack more timers. It
            // only rescans, so whatever sends this handler a message drives the next check.
            if (!cameraFound && scanTimer == null) {
                LogUtil2.log("RecordVideoLogic", "启动扫描timer");
                scanTimer = new Timer();
                scanTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        scanWifi();
                    }
                }, 0, 10000);
            }
        }
    };

    public ItemAdapter itemAdapter;
    public Context context;
    public Handler handler;

    public RecordVideoLogic(Context context, Handler handler, Chronometer chronometer, WifiManager wifiManager,
                            boolean remoteEnabled) {
        this.context = context;
        this.handler = handler;
        this.chronometer = chronometer;
        this.wifiManager = wifiManager;
        // Scan results stay null until scanWifi runs.
        scanResults = null;
        this.remoteEnabled = remoteEnabled;
    }

    /**
     * The adapter and click listener are set only when the list is non-empty and the view exists;
     * otherwise itemAdapter stays null, and markRecorded and unmarkRecorded depend on it.
     */
    public void bindItems(final RecyclerView rv, List<MessageItem> items) {
        // 初始化项目
        if (items != null && items.size() > 0 && rv != null) {
            itemAdapter = new ItemAdapter(context, items);
            rv.setAdapter(itemAdapter);
            rv.setLayoutManager(new LinearLayoutManager(context));
            itemAdapter.setOnClickListener(new BaseRecyclerAdapter.ItemClickListener<MessageItem>() {
                @Override
                public void onItemClick(View view, int position, MessageItem item, String type) {
                    // The "wancheng" click type posts the record event instead of toggling an
                    // item.
                    if (type.equals("wancheng")) {
                        sendRecordEvent();
                    } else {
                        handleItemClick(position, item, rv);
                    }
                }
            });
        }
    }

    /**
     * Stored configurations keep the SSID wrapped in double quotes, so a raw name like cam1 is
     * matched against "\"cam1\"". The first match is returned, and null is returned when nothing
     * matches or the list is unavailable.
     */
    public final WifiConfiguration findConfiguredWifi(String ssid) {
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null) {
            for (WifiConfiguration configuration : configuredNetworks) {
                if (configuration.SSID.equals("\"" + ssid + "\"")) {
                    LogUtil2.log("dev888888", "ssid:jjjjj777777---" + configuration.SSID);
                    return configuration;
                }
            }
        }
        return null;
    }

    // 处理项目的点击
    public final void handleItemClick(int position, MessageItem item, RecyclerView rv) {
        // Items flagged "Y" are read aloud, but only when remote mode is on.
        boolean readAloud = "Y".equals(item.getIsRead());
        // Clicks do nothing unless recording is in progress.
        if (!recording) {
            return;
        }
        if (remoteEnabled && playing) {
            Toast.makeText(context, "正在播放！", Toast.LENGTH_SHORT).show();
            return;
        }
        // getOrder must hold an integer; a non-numeric value makes parseInt throw.
        int index = Integer.parseInt(item.getOrder());
        // The first accepted click must be the item with order 0 while nothing is selected yet.
        if (-1 == selectedIndex && index == 0) {
            if (remoteEnabled && readAloud) {
                playing = true;
                splitAndSpeak(item.getContent(), item.getWordId());
                scrollToItem(rv, position);
            }
            markRecorded(item, position);
            selectedIndex = index;
            return;
        }
        // Clicking the currently selected item toggles its recorded state, and selectedIndex steps
        // back by one so that this item becomes the next one expected. For example, with
        // selectedIndex 3, clicking item 3 unmarks it and leaves selectedIndex at 2.
        if (selectedIndex == index) {
            if (item.isRecorded()) {
                unmarkRecorded(item, position);
            } else {
                markRecorded(item, position);
                scrollToItem(rv, position);
            }
            selectedIndex--;
            playing = false;
        } else if (selectedIndex + 1 == index) {
            markRecorded(item, position);
            if (remoteEnabled && readAloud) {
                splitAndSpeak(item.getContent(), item.getWordId());
                playing = true;
                scrollToItem(rv, position);
            }
            selectedIndex = index;
        }
    }

    /**
     * recordId must be renewed before saveRecordInfo runs, because that call writes it as the
     * row's file id and name.
     */
    public final void markRecorded(MessageItem item, int pos) {
        recordId = UUID.randomUUID().toString();
        saveRecordInfo(item.getWordId());
        item.setChecked(true);
        itemAdapter.updateItem(pos, "0");
        item.setRecorded(true);
    }

    /**
     * Deletes the item's database row and file first, then clears both flags and refreshes the row
     * in the adapter.
     */
    public final void unmarkRecorded(MessageItem item, int pos) {
        deleteRecordFile(item.getWordId());
        item.setChecked(false);
        item.setRecorded(false);
        itemAdapter.updateItem(pos, "1");
    }

    // 滚动到目标项
    public final void scrollToItem(RecyclerView rv, int position) {
        // Reads the layout positions of the first and last attached children to decide whether the
        // target item is already on screen.
        int first = rv.getChildLayoutPosition(rv.getChildAt(0));
        int last = rv.getChildLayoutPosition(rv.getChildAt(rv.getChildCount() - 1));
        if (position < first) {
            rv.smoothScrollToPosition(position);
        } else if (position <= last) {
            // For a visible target, scrolling by its child's top offset brings that row to the
            // top. For example, with first 4 and target 6, child 2's top is used.
            int childIndex = position - first;
            if (childIndex >= 0 && childIndex < rv.getChildCount()) {
                rv.smoothScrollBy(0, rv.getChildAt(childIndex).getTop());
            }
        } else {
            rv.smoothScrollToPosition(position);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /**
     * True only when an active network exists and its type is Wi-Fi.
     */
    public boolean isWifiConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Builds a new recorder for the 480P profile with a 1.5 Mbps video bit rate. The output is
     * storage/VideoRecorder/contId/contId.mp4, and any exception is reported to the handler as
     * message 3901.
     */
    public void startRecording() {
        recorder = new MediaRecorder();
        try {
            // Earlier non-image files and rows for this contId are removed before recording
            // starts, so a new recording replaces the old one.
            cleanupRecordFiles();

            // Unlike startVideoRecording, this path does not unlock the camera before handing it
            // to the recorder.
            recorder.setCamera(camera);
            updateOrientation();
            recorder.setPreviewDisplay(previewHolder.getSurface());
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // MediaRecorder needs the audio and video sources set before setProfile, and
            // setProfile must come before setOutputFile.
            recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
            // Set after the profile so that it overrides the profile's bit rate.
            recorder.setVideoEncodingBitRate(1500000);
            filePath = CommonUtil.getExternalStoragePath();
            if (filePath != null) {
                File dir = new File(filePath + File.separator + "VideoRecorder"
                        + File.separator + AppState.contId + File.separator);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // The file name repeats contId, so every recording for a contId goes to the same
                // path.
                filePath = dir + "/" + AppState.contId + ".mp4";
                recorder.setOutputFile(filePath);
                recorder.prepare();
                recorder.start();
            }
        } catch (Exception e) {
            // The error text joins the exception's cause and message so the handler can show both.
            Message m = new Message();
            m.what = 3901;
            m.obj = "error--" + e.getCause() + e.getMessage();
            handler.sendMessage(m);
            e.printStackTrace();
        }
    }

    /**
     * Cancels the scan timer, then releases the camera and recorder and nulls them, so a later
     * openCamera or start call creates fresh ones.
     */
    public void releaseResources() {
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
        if (camera !=null) {
            camera.release();
            camera=null;
        }
        recording = false;
        if (recorder != null ) {
            recorder.release();
            recorder = null;
        }
        if (cameraHelper != null)  cameraHelper.release();
        // Drops any pending scan messages so the hotspot handler does not run after release.
        scanHandler.removeCallbacksAndMessages(null);
    }

    /**
     * targetSsid is compared directly with the stored SSID, which is quoted, so it must be given
     * in the quoted form; each matching entry is removed and the configuration is saved.
     */
    public void removeWifi() {
        // 如果 targetSsid 为空，则不处理
        if (targetSsid != null && !"".equals(targetSsid)) {
            String logstr = "try to removeWifiBySsid, targetSsid=" + targetSsid;
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            for (WifiConfiguration wifiConfiguration : list) {
                String ssid = wifiConfiguration.SSID;
                logstr = "removeWifiBySsid ssid=" + ssid;
                if (ssid.equals(targetSsid)) {
                    logstr = "removeWifiBySsid success, SSID = " + wifiConfiguration.SSID
                            + " netId = "
                            + String.valueOf(wifiConfiguration.networkId);
                    wifiManager.removeNetwork(wifiConfiguration.networkId);
                    wifiManager.saveConfiguration();
                }
            }
        }
    }

    //数字转换成中文
    public final String toChineseNumerals(String str) {
        // Replaces each ASCII digit with its Chinese numeral one character at a time and leaves
        // other characters alone; for example, "305" becomes "三零五".
        str = str.replaceAll("1", "一")
                .replaceAll("2", "二")
                .replaceAll("3", "三")
                .replaceAll("4", "四")
                .replaceAll("5", "五")
                .replaceAll("6", "六")
                .replaceAll("7", "七")
                .replaceAll("8", "八")
                .replaceAll("9", "九")
                .replaceAll("0", "零");
        return str;
    }

    /**
     * Rebinds the preview only when it is both requested and currently paused; the paused flag is
     * cleared first.
     */
    public void restartPreview(boolean isChecked, SurfaceHolder previewHolder) {
        if (isChecked) {
            if (previewPaused == true) {
                previewPaused = false;
                camera.stopPreview();
                try {
                    camera.setPreviewDisplay(previewHolder);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The preview is started again even if rebinding the display failed.
                camera.startPreview();
            }
        }

    }

    //保存视频截图记录
    public void saveRecordInfo(String wordID) {
        // Stores one row for a marked item, taking the elapsed seconds from the chronometer as its
        // time point.
        String contID = AppState.contId;
        DbHelper dh = new DbHelper(context);
        String time = parseElapsedSeconds(chronometer);
        String fileType = fileName;
        // Takes the text after the last dot, so "a.jpg" gives "jpg"; with no dot, lastIndexOf
        // returns -1 and the whole name is kept.
        fileType = fileType.substring(fileType.lastIndexOf(".") + 1, fileName.length());
        if (wordID != null && !wordID.equals("")
                && contID != null && !contID.equals("")
                && recordId != null && !recordId.equals("")
                && time != null && !time.equals("")) {
            // The row is written only when the item id, contId, recordId and time are all
            // non-empty; otherwise the values are only logged.
            dh.setFileId(recordId);
            dh.setContId(contID);
            dh.setFilePath(fileName);
            dh.setFileType(fileType);
            dh.setFileName(recordId);
            dh.setSelectInfo(wordID);//采集项id
            dh.setSelectTimePoint(time);
            dh.setOperationType("ScreenShoot");
            dh.insertRecord();
        } else {
            LogUtil2.log("log", "wordID:" + wordID + "  contID"
                    + contID + "  fileID:" + recordId + "  filePath:"
                    + fileName + "  time:" + time);
        }
    }

    /**
     * Runs one update per item in AppState.itemList, setting remark1 to "Y" when remote mode is on
     * and the item is read aloud, and to "N" otherwise. The parameter, not the recordId field, is
     * matched against contid.
     */
    public void updateRemarks(String recordId) {
        SqlQueryHelper sh = new SqlQueryHelper();
        List<MessageItem> items = AppState.itemList;
        for (int i = 0; i < items.size(); i++) {
            MessageItem messageItem = items.get(i);
            String remarks = "N";
            if (remoteEnabled && "Y".equals(messageItem.getIsRead())) {
                remarks = "Y";
            }
            // Both values pass through sqlLiteral, so quotes inside them cannot break the
            // statement.
            sh.execute("update lsrecord set remark1='" + remarks + "' where contid=" +
                    sqlLiteral(recordId) + " and selectinfo =" + sqlLiteral(items.get(i).getWordId())
                    + " and operationtype='ScreenShoot'");

        }
    }

    //保存视频录制记录
    public void saveVideoRecord(String selectInfo) {
        // Each call writes a new row with its own UUID, so calling it twice stores two video rows.
        DbHelper dh = new DbHelper(context);
        String videoId = UUID.randomUUID().toString();
        dh.setContId(AppState.contId);
        dh.setFileId(videoId);
        dh.setFilePath(filePath);
        dh.setIsLocal("D");
        dh.setFileType("mp4");
        dh.setOperationType("video");
        dh.setSelectInfo(selectInfo);
        // Uses whatever fetchServerTime stored last; the field is null if no fetch has succeeded.
        dh.setRecordStartTime(serverTime);
        dh.setRecordDuration(parseElapsedSeconds(chronometer));
        dh.setFileName(AppState.contId);
        // Records which camera side was last chosen through switchCamera.
        dh.setRemark2(cameraPosition);
        dh.insertRecord();
    }

    public void setPreviewPaused(boolean previewPaused) {
        this.previewPaused = previewPaused;
    }

    public void setRecording(boolean record) {
        recording = record;
    }

    /**
     * Maps rotation bands to hints: above 315 or up to 45 gives 0, 46–135 gives 270, 136–224 gives
     * 180, and everything else (225–315) gives 90. For example, 100 gives 270 and 225 gives 90.
     * The recorder must already exist.
     */
    public final void updateOrientation() {
        if (orientation > 315 || orientation <= 45) {
            System.out.println("orientations==================" + orientation);
            recorder.setOrientationHint(0);
        } else if (orientation > 45 && orientation <= 135) {
            System.out.println("orientations+++++++++++++++" + orientation);
            recorder.setOrientationHint(270);
        } else if (orientation > 135 && orientation < 225) {
            System.out.println("orientations****************" + orientation);
            recorder.setOrientationHint(180);
        } else {
            System.out.println("orientations&&&&&&&&&&&&&&&&&&&&" + orientation);
            recorder.setOrientationHint(90);
        }
    }

    /**
     * Polls every 100 ms while the Wi-Fi radio is still enabling, which blocks the calling thread,
     * then enables the network with all others disabled and saves the configuration.
     */
    public boolean enableWifi(WifiConfiguration wificonf) {
        // 避免Wifi处于中间状态
        while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            try {
                Thread.currentThread().sleep(100);
            } catch (InterruptedException ignored) {

            }
        }


        // The result only tells whether the enable request was accepted, not whether the network
        // has connected.
        boolean res = wifiManager.enableNetwork(wificonf.networkId, true);
        wifiManager.saveConfiguration();
        return res;
    }


    public void setSpeechCallback(SpeechPlayer speechCallback) {
        this.speechCallback = speechCallback;
    }

    /**
     * Posts event code 1048577 on the default EventBus for whoever handles the record action.
     */
    public final void sendRecordEvent() {
        EventBus.getDefault().post(new AppEvent<>(1048577));
    }

    /**
     * Builds the per-contId folder path and asks the external camera to save its recording there
     * on a background thread. The result goes to the handler as 1301 on success (0) or 1302
     * otherwise.
     */
    public void stopExternalRecording() {
        filePath = CommonUtil.getExternalStoragePath();
        if (filePath != null) {
            File saveFilePath = new File(filePath
                    + File.separator
                    + "VideoRecorder"
                    + File.separator + AppState.contId
                    + File.separator);
            if (!saveFilePath.exists()) {
                saveFilePath.mkdirs();
            }
            // The trailing slash matters because stopManualRecord receives the folder, and the
            // file name is appended only after it returns.
            filePath = saveFilePath + "/";
            final String contId = AppState.contId;
            LogUtil2.log("外置摄像头视频保存路径：" + filePath);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // This call blocks, so it runs off the calling thread.
                    int result = ConnectControl.instance().stopManualRecord(filePath, contId);

                    filePath += AppState.contId + ".mp4";
                    if (result == 0) {
                        LogUtil2.log("成功保存外置摄像头视频");
                        handler.sendEmptyMessage(1301);
                    } else {
                        LogUtil2.log("失败保存外置摄像头视频");
                        handler.sendEmptyMessage(1302);
                    }
                }
            }).start();
        }
        // These lines run right away on the calling thread, without waiting for the background
        // stop to return.
        recording = false;
        LogUtil2.log("外置摄像头控制断开连接");
        ConnectControl.instance().stopAllConnection();
    }

    /**
     * Returns true when Wi-Fi is already on; otherwise returns whether the enable request was
     * accepted.
     */
    public boolean ensureWifiEnabled() {
        if (!wifiManager.isWifiEnabled()) {
            return wifiManager.setWifiEnabled(true);
        }
        return true;
    }

    /**
     * stop throws when no valid data was recorded, so it is wrapped. The recorder is only reset,
     * not released, which lets startVideoRecording reuse it.
     */
    public void stopRecording() {
        try {
            recorder.stop();
            recorder.reset();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Releasing and nulling the camera makes the next openCamera call open it again.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        recording = false;
    }

    /**
     * startScan only requests a scan, and getScanResults returns the last completed results, so
     * the list can be from an earlier scan.
     */
    public void scanWifi() {
        LogUtil2.log("=====", "syncGetScanResult: -----");
        wifiManager.startScan();
        scanResults = wifiManager.getScanResults();
    }

    // 判断是否项目都完成
    public boolean allChecked(List<MessageItem> items) {
        // Returns true for an empty list; otherwise true only if every item is checked.
        for (int i = 0; i < items.size(); i++) {
            MessageItem entity = items.get(i);
            if (!entity.isChecked()) {
                return false;
            }
        }
        return true;
    }


    /**
     * Releases the current camera, opens the other side and restarts the preview on the given
     * surface, then updates cameraFacing and cameraPosition to match.
     */
    public void switchCamera(Activity activity, SurfaceView videoSurface) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
        }
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
        } else {
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
            cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        // The surface is stretched to the full display size, whatever the preview aspect ratio is.
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        Camera.Parameters parameters;
        try {
            parameters = camera.getParameters();
            videoSurface.setLayoutParams(
                    new LinearLayout.LayoutParams(width,
                            height));
            // The display orientation is fixed at 0, and the parameters are read and written back
            // unchanged.
            camera.setDisplayOrientation(0);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(videoSurface.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The side label is set even if the preview setup above threw.
        cameraPosition = (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) ? "F" : "R";

    }

    /**
     * Returns true when Wi-Fi is already off; otherwise returns whether the disable request was
     * accepted.
     */
    public boolean disableWifi() {
        if (!wifiManager.isWifiEnabled()) {
            return true;
        }
        return wifiManager.setWifiEnabled(false);
    }

    // 根据名字连接wifi
    public boolean connectWifi(String wifiName) {
        LogUtil2.log("dev12234545", "ssid:wifiName");
        // wifiName is compared with the stored SSID as is, so callers must pass it quoted. Only
        // the first match is enabled, and false is returned when none matches.
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks != null && configuredNetworks.size() > 0) {
            for (int i = 0; i < configuredNetworks.size(); i++) {
                String ssid = configuredNetworks.get(i).SSID;
                //判断当前wifi是否配置
                if (ssid.equals(wifiName)) {
                    LogUtil2.log("dev888888", "ssid:jjjjj" + "---" + ssid);
                    return enableWifi(configuredNetworks.get(i));
                }
            }
        }
        return false;
    }


    // 创建wifi配置
    public WifiConfiguration createWifiConfig(String ssid, String password,
                                              int type) {
        // Starts from empty security sets and a quoted SSID, then fills them by type.
        WifiConfiguration config = new WifiConfiguration();
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();
        config.SSID = "\"" + ssid + "\"";
        // Any stored configuration with the same SSID is removed as a side effect, so adding the
        // returned configuration does not leave a duplicate.
        WifiConfiguration tempConfig = findConfiguredWifi(ssid);
        if (tempConfig != null)
            wifiManager.removeNetwork(tempConfig.networkId);

        // Type 0 is an open network with no key management.
        if (type == 0) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 1) {
            config.hiddenSSID = true;
            config.wepKeys[0] = "\"" + password + "\"";
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        } else if (type == 2) {
            config.preSharedKey = "\"" + password + "\"";
            config.hiddenSSID = true;
            config.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.TKIP);
            config.allowedKeyManagement
                    .set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedGroupCiphers
                    .set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedPairwiseCiphers
                    .set(WifiConfiguration.PairwiseCipher.CCMP);
            config.status = WifiConfiguration.Status.ENABLED;
        }

        return config;
    }

    /**
     * 删除一条录制文件在数据库中的记录及对应文件
     *
     * @param wordId
     */
    public void deleteRecordFile(String wordId) {
        // Does nothing unless both wordId and contId are non-empty.
        String contId = AppState.contId;
        SqlQueryHelper sh = new SqlQueryHelper();
        if (wordId != null && !wordId.equals("") && contId != null && !contId.equals("")) {
            // The file path is read before the row is deleted, because it cannot be looked up
            // afterwards.
            String pathSql = "select filepath from lsrecord where contid=" + sqlLiteral(contId)
                    + " and selectinfo=" + sqlLiteral(wordId);
            String attachmentFile = sh.queryValue(pathSql);

            String sql = "delete from lsrecord where contid = "
                    + sqlLiteral(contId)
                    + " and selectinfo = " + sqlLiteral(wordId);
            sh.execute(sql);
            // The file on disk is removed only if it exists at the stored path.
            File file = new File(attachmentFile);
            if (file.exists()) {
                LogUtil2.log("youyouyou", "2");
                file.delete();
            }
        }
    }

    /**
     * Clears out earlier output for the current contId: it deletes non-image files in its folder,
     * deletes its video and ScreenShoot rows, and deletes the file linked to its contract record.
     */
    public void cleanupRecordFiles() {
        File dir = new File(CommonUtil.getExternalStoragePath() + File.separator + "VideoRecorder"
                + File.separator + AppState.contId);
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (int i = 0; i < files.length; i++) {
                // The suffix is everything after the first dot in the absolute path, so
                // ".../x.jpg.d" gives "jpg.d". Only jpg, jpg.d and jpg.c files are kept.
                String fileType = files[i].getAbsolutePath().substring(
                        files[i].getAbsolutePath().indexOf(".") + 1);
                if (!fileType.equals("jpg") && !fileType.equals("jpg.d") && !fileType.equals("jpg.c")) {
                    files[i].delete();
                }
            }
        }
        // 删除数据库中的记录
        DbHelper dbHelper = new DbHelper(context);// 数据库
        String sql = "select * from lsrecord where contid=" + sqlLiteral(AppState.contId)
                + " and (operationtype='video' or operationtype='ScreenShoot')";
        QueryResult records = dbHelper.queryRecords(sql);
        if (records != null && records.size() > 0) {
            // The query result is indexed from 1 through size, and each row is deleted by its file
            // id.
            for (int t = 1; t <= records.size(); t++) {
                dbHelper.setFileId(records.get(t).getFileId());
                dbHelper.deleteByFileId();
            }
        }
        // 删除内置中的文件
        ContractInfo contractInfo = new ContractInfo();
        // The contract's stored file is deleted only when load succeeds and the path is non-empty.
        contractInfo.setContId(AppState.contId);
        if (contractInfo.load()) {
            if (contractInfo.getFilePath() != null && !"".equals(contractInfo.getFilePath())) {
                File recordFile = new File(contractInfo.getFilePath());
                if (recordFile.exists()) {
                    recordFile.delete();
                }
            }
        }
    }

    /**
     * String.valueOf turns null into the text "null", and sqlEscapeString wraps the value in
     * single quotes and doubles inner quotes; for example, ab'c becomes 'ab''c'.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Starts the ConnectControl camera connection with the given handler, then stops the periodic
     * Wi-Fi rescans.
     */
    public void findCamera(final Handler handler) {
        LogUtil2.log("RecordVideoLogic", "findCamera:------");
        ConnectControl.instance().startConnectCamera(handler);
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }
    }

    /**
     * Requests autofocus only when a camera is open.
     */
    public void autoFocus() {
        if (camera != null) {
            try {
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        if (success) {
                            System.out.println(">>>>>>>>success");
                        } else {
                            // A failed focus attempt immediately asks again with the same
                            // callback, so retries go on until one succeeds.
                            camera.autoFocus(this);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将测量时间换为秒
     */
    public String parseElapsedSeconds(Chronometer chronometer) {
        // Converts the chronometer text to seconds by its length: 8 characters ("01:02:03") and 7
        // characters ("1:02:03") both give 3723, and 5 characters ("02:05") give 125. Any other
        // length gives "0".
        String elapsed = chronometer.getText().toString();
        if (elapsed.length() == 8) {
            String[] split = elapsed.split(":");
            elapsed = String.valueOf(Integer.parseInt(split[0]) * 3600
                    + Integer.parseInt(split[1]) * 60
                    + Integer.parseInt(split[2])
            );
        } else if (elapsed.length() == 7) {
            String[] split = elapsed.split(":");
            elapsed = String.valueOf(Integer.parseInt(split[0]) * 3600
                    + Integer.parseInt(split[1]) * 60
                    + Integer.parseInt(split[2])
            );
        } else if (elapsed.length() == 5) {
            String[] split = elapsed.split(":");
            elapsed = String.valueOf(Integer.parseInt(split[0]) * 60
                    + Integer.parseInt(split[1]));
        } else {
            elapsed = String.valueOf(0);
        }
        return elapsed;
    }

    /**
     * 获取服务器最新时间
     */
    public void fetchServerTime(final Handler handler) {
        // Results go to the handler: 1009 after serverTime is stored, 2000 with the server's
        // messages, 3000 when the response is not valid JSON, and 4000 when the request fails.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(Object obj) {
                Message msg = new Message();
                try {
                    JSONObject jo = new JSONObject(obj.toString());
                    // serverTime is updated only when the response's success field is the text
                    // "true".
                    if (jo.getString("success").equals("true")) {
                        serverTime = jo.getJSONObject("data").getString("time");
                        msg.what = 1009;
                        msg.obj = "";
                        handler.sendMessage(msg);
                    } else {
                        //提取错误信息
                        JSONArray jsonArray = jo.getJSONArray("messages");
                        StringBuffer sb = new StringBuffer();
                        // A single entry whose text is "null" is replaced with a fixed message
                        // that asks the user to contact an administrator.
                        if (jsonArray.length() == 1 && "null".equals(jsonArray.get(0).toString())) {
                            sb.append("服务器返回异常，请联系管理员");
                        } else {
                            int count = jsonArray.length();
                            for (int i = 0; i < count; i++) {
                                // Entries are joined without separators and a newline follows only
                                // the last one; for example, ["a","b"] gives "ab\n".
                                if (i == (jsonArray.length() - 1)) {
                                    sb.append(jsonArray.get(i) + "\n");
                                } else {
                                    sb.append(jsonArray.get(i));
                                }
                            }
                        }
                        msg.what = 2000;
                        msg.obj = sb.toString();
                        handler.sendMessage(msg);
                    }
                } catch (JSONException e) {
                    msg.what = 3000;
                    msg.obj = "服务器端返回错误。";
                    handler.sendMessage(msg);
                }

            }

            @Override
            public void onFailure(String msg) {
                Message m = new Message();
                m.what = 4000;
                m.obj = "请检查当前网络情况并重试";
                handler.sendMessage(m);
            }
        };

        // The request carries an empty JSON object as its parameters.
        JSONObject param = new JSONObject();
        HttpRequest httpRequest = HttpRequest.getInstance(context);
        // 设置请求地址
        httpRequest.setUrl(ApiEndpoint.INTF_GETSERVERTIME.toString());
        // 设置回调
        httpRequest.setCallback(callback);
        // 设置请求参数
        httpRequest.setParams(param);
        // 发送请求
        httpRequest.send();
    }

    public int getSpeakIndex() {
        return speakIndex;
    }

    // 获取当前连接的wifi名称
    public String getCurrentSsid(Context context) {
        // Tries three sources in turn, moving on whenever a value is null, empty or contains
        // "ssid": the active network's extra info, then the Wi-Fi connection's SSID, then the
        // stored configuration whose network id matches.
        NetworkInfo activeInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        String extraInfo = activeInfo != null ? activeInfo.getExtraInfo() : null;
        if (extraInfo == null || "".equals(extraInfo) || extraInfo.contains("ssid")) {
            extraInfo = wifiManager.getConnectionInfo().getSSID();
            if (extraInfo == null || "".equals(extraInfo) || extraInfo.contains("ssid")) {
                int networkId = wifiManager.getConnectionInfo().getNetworkId();
                for (WifiConfiguration configuration : wifiManager.getConfiguredNetworks()) {
                    if (configuration.networkId == networkId) {
                        extraInfo = configuration.SSID;
                        break;
                    }
                }
            }
        }
        return extraInfo;
    }

    /**
     * Clears the playing flag so that handleItemClick accepts clicks again.
     */
    public void resetPlaying() {
        this.playing = false;
    }

    /**
     * Texts of 120 characters or fewer are spoken whole. Longer ones are split into numbered
     * pieces: by full stop, then sentences over 60 characters by semicolon, then clauses by comma.
     */
    public final void splitAndSpeak(String text, String wordId) {
        // Only the item with id "322" has its digits replaced by Chinese numerals before it is
        // spoken.
        if ("322".equals(wordId)) {
            text = toChineseNumerals(text);
        }

        if (text.length() > 120) {
            List<Pair<String, String>> list = new ArrayList<>();
            // speakIndex restarts at 0 for each long text and numbers the pieces in order.
            String[] sentences = text.split("。");
            speakIndex = 0;
            for (int a = 0; a < sentences.length; a++) {
                if (sentences[a].length() > 60) {
                    String[] clauses = sentences[a].split("；");
                    for (int b = 0; b < clauses.length; b++) {
                        if (clauses[b].contains("，")) {
                            String[] phrases = clauses[b].split("，");
                            for (int c = 0; c < phrases.length; c++) {
                                String logStr = "startSpeak:" + "33 ---" + speakIndex + "--";
                                // Pieces that are blank after trimming are dropped, so they do not
                                // use up a number.
                                if (phrases[c].trim().length() > 0) {
                                    list.add(new Pair<>(phrases[c], "" + speakIndex++));
                                }
                            }
                        } else {
                            String logStr = "startSpeak:" + "22 ---" + speakIndex + "--";
                            if (clauses[b].trim().length() > 0) {
                                list.add(new Pair<>(clauses[b], "" + speakIndex++));
                            }
                        }
                    }
                } else {
                    String logStr = "startSpeak:" + "11 ---" + speakIndex + "--";
                    if (sentences[a].trim().length() > 0) {
                        list.add(new Pair<>(sentences[a], "" + speakIndex++));
                    }
                }
            }
            // More than 20 pieces are kept in splitList and played from the first batch onward; 20
            // or fewer are played in one call.
            if (list.size() > 20) {
                splitList = list;
                dispatchBatch(0);
            } else {
                speechCallback.play(list);
            }
        } else {
            speechCallback.speak(text);
        }
    }

    public void setSpeakIndex(int speakIndex) {
        this.speakIndex = speakIndex;
    }

    /**
     * Plays the pieces from startIndex up to 20 further, stopping at the end of the list; with 45
     * pieces, startIndex 40 plays 40–44. A null splitList does nothing, and startIndex must not
     * exceed the list size or subList throws.
     */
    public void dispatchBatch(int startIndex) {

        String logStr = "splitBatch: " + "-----" + startIndex;
        int endIndex = startIndex + 20;
        if (splitList == null)
            return;
        // subList returns a view backed by splitList, not a copy.
        if (endIndex < splitList.size()) {
            speechCallback.play(splitList.subList(startIndex, endIndex));
        } else {
            speechCallback.play(splitList.subList(startIndex, splitList.size()));
        }
    }

    public void setPreviewHolder(SurfaceHolder previewHolder) {
        this.previewHolder = previewHolder;
    }

    /**
     * Like startRecording, but it reuses an existing recorder, unlocks the camera and tries 720P
     * first. Optional settings that throw IllegalStateException are logged and skipped.
     */
    public void startVideoRecording() {
        if (recorder == null) {
            recorder = new MediaRecorder();
        }
        try {
            // Earlier output for this contId is removed before the new file is written.
            cleanupRecordFiles();
            // The camera must be unlocked before MediaRecorder can use it.
            camera.unlock();
            recorder.setCamera(camera);
            updateOrientation();
            recorder.setPreviewDisplay(previewHolder.getSurface());
            try {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            } catch (IllegalStateException e) {
                ErrorLogger.log(CommonUtil.getDeviceInfo(), "录制设置AudioSource参数出错："
                        + e.getMessage());
            }
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            try {
                // If the 720P profile is rejected, the 480P profile is tried, and recording
                // continues even if both fail.
                recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_720P));
            } catch (IllegalStateException e) {
                ErrorLogger.log(CommonUtil.getDeviceInfo(), "录制设置setProfile参数出错："
                        + e.getMessage());
                try {
                    recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_480P));
                } catch (IllegalStateException e1) {
                    ErrorLogger.log(CommonUtil.getDeviceInfo(), "录制设置setProfile参数出错："
                            + e1.getMessage());
                }
            }
            try {
                recorder.setVideoEncodingBitRate(1500000);
            } catch (IllegalStateException e) {
                ErrorLogger.log(CommonUtil.getDeviceInfo(), "录制设置BitRate参数出错："
                        + e.getMessage());
            }
            try {
                recorder.setVideoFrameRate(20);
            } catch (IllegalStateException e) {
                ErrorLogger.log(CommonUtil.getDeviceInfo(), "录制设置FrameRate参数出错："
                        + e.getMessage());
            }
            try {
                // The size falls back from 1280x720 to 720x480 when the first size is rejected.
                recorder.setVideoSize(1280, 720);
            } catch (IllegalStateException e) {
                ErrorLogger.log(CommonUtil.getDeviceInfo(), "录制设置VideoSize参数出错："
                        + e.getMessage());
                try {
                    recorder.setVideoSize(720, 480);
                } catch (IllegalStateException e1) {
                    ErrorLogger.log(CommonUtil.getDeviceInfo(), "录制设置VideoSize参数出错："
                            + e1.getMessage());
                }
            }
            filePath = CommonUtil.getExternalStoragePath();
            if (filePath != null) {
                File dir = new File(filePath + File.separator + "VideoRecorder"
                        + File.separator + AppState.contId + File.separator);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                filePath = dir + "/" + AppState.contId + ".mp4";
                recorder.setOutputFile(filePath);
                try {
                    recorder.prepare();
                } catch (IOException e) {
                    e.printStackTrace();
                    // Prepare failures are rethrown so the outer catch reports them to the handler
                    // as 3901.
                    throw e;
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    throw e;
                }
                try {
                    recorder.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    // Any other start failure retries through startRecording, which builds a fresh
                    // recorder with the 480P profile.
                    startRecording();
                }

            }
        } catch (Exception e) {
            // The handler receives message 3901 carrying the exception's cause and message.
            Message m = new Message();
            m.what = 3901;
            m.obj = "error--" + e.getCause() + e.getMessage();
            handler.sendMessage(m);
            e.printStackTrace();
        }
    }

    // 返回打开的摄像头编号，摄像头已打开时返回0
    public int openCamera(Activity activity, SurfaceView videoSurface) {
        // Opens a camera only when none is open, then always rebinds the preview to the given
        // surface at full display size with orientation 0.
        int openCameraId = 0;
        if (camera == null) {
            // With more than one camera, the id equal to the front-facing constant is opened and 1
            // is returned; with exactly one, camera 0 is opened and 0 is returned.
            if (Camera.getNumberOfCameras() != 1) {
                camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                openCameraId = 1;
            } else {
                camera = Camera.open(0);
                openCameraId = 0;
            }
        }
        // Setup errors are only printed, and the camera id is still returned.
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        Camera.Parameters parameters;
        try {
            parameters = camera.getParameters();
            videoSurface.setLayoutParams(
                    new LinearLayout.LayoutParams(width,
                            height));
            camera.setDisplayOrientation(0);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(videoSurface.getHolder());
            camera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return openCameraId;
    }
}
