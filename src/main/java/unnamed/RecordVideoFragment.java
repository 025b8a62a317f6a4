/*
 * Drives one recording session: it wires the preview surface, chronometer and buttons to a
 * RecordVideoLogic, feeds a TextToSpeech player for the script list, and listens on EventBus for
 * the list's finish event. Pressing record disables the button and calls logic.fetchServerTime
 * with the handler; message 1009 on that handler then starts the phone or external camera. Message
 * 21002 switches the fragment to external mode and frees the phone camera. The finish event stops
 * recording once every item is checked. The phone path then saves and closes the activity at once,
 * while the external path saves when message 1301 arrives.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.DravoMex.CameraAPI.connection.ConnectControl;
import com.sylarix.chinalife.intelligent.R;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 录制页：话术列表按序勾选（可朗读），计时，手机摄像头或外置摄像头录像，保存录像记录后完成。
 */
public class RecordVideoFragment extends Fragment implements View.OnClickListener {
    public RecordVideoLogic logic;
    public SpeechPlayer speechPlayer;
    public SurfaceView preview;
    public Chronometer chronometer;
    public Button recordButton;
    public TextView cameraState;
    /**
     * external decides which camera onResume opens and which branch startRecord and onAppEvent
     * take. It is set only by message 21002 and cleared after an external recording stops.
     */
    public boolean external, cameraConnected;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record_video, container, false);
        Bundle args = getArguments();
        // getArguments() must not be null, so the fragment has to be created with an arguments
        // Bundle.
        boolean audio = args.getBoolean("AUDIO_OR_NOT", false);
        preview = (SurfaceView) view.findViewById(R.id.sv_record_preview);
        chronometer = (Chronometer) view.findViewById(R.id.chronometer_record);
        recordButton = (Button) view.findViewById(R.id.btn_record);
        cameraState = (TextView) view.findViewById(R.id.tv_camera_state);
        recordButton.setOnClickListener(this);
        view.findViewById(R.id.btn_external_camera).setOnClickListener(this);
        Context context = getActivity();
        logic = new RecordVideoLogic(context, handler, chronometer,
                (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE), audio);
        speechPlayer = new SpeechPlayer(context);
        // The speed is a string scaled against 6: "6" gives rate 1.0, "9" gives 1.5 and "3" gives
        // 0.5. A non-numeric value throws NumberFormatException.
        speechPlayer.tts.setSpeechRate(Float.parseFloat(args.getString("AUDIO_SPEACH_SPEED", "6")) / 6f);
        // TextToSpeech reports progress on a background thread, so onDone posts to the handler
        // before touching the logic or views.
        speechPlayer.tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(final String utteranceId) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Utterance ids are segment indices set in SpeechPlayer.play, so when id
                        // "4" finishes, 5 is passed as the next index. A single speak() uses id
                        // "0", which gives 1.
                        spoken(Integer.parseInt(utteranceId) + 1);
                    }
                });
            }

            @Override
            public void onError(String utteranceId) {
                // An error is handled like completion, so the sequence still advances and
                // eventually resets.
                onDone(utteranceId);
            }
        });
        logic.setSpeechCallback(speechPlayer);
        logic.bindItems((RecyclerView) view.findViewById(R.id.rv_words), AppState.itemList);
        // Balanced by unregister in onDestroyView, tying event delivery to this view's lifetime.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // In external mode the phone camera was released on connect and is not reopened here.
        if (!external) {
            logic.setPreviewHolder(preview.getHolder());
            logic.openCamera(getActivity(), preview);
            // Message 21002 resets cameraPosition to an empty string.
            logic.cameraPosition = "F";
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // After shutdown the TTS engine cannot speak, so the speechPlayer is dead with the view.
        speechPlayer.tts.shutdown();
        if (external) {
            ConnectControl.instance().stopAllConnection();
        }
        logic.releaseResources();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_record:
                if (!logic.recording) {
                    // The button stays disabled while the request is pending, which blocks a
                    // second start. An external start failure or one of the error messages 2000,
                    // 3000, 3901 or 4000 re-enables it.
                    recordButton.setEnabled(false);
                    logic.fetchServerTime(handler);
                }
                break;
            case R.id.btn_external_camera:
                askCamera();
                break;
            default:
                break;
        }
    }

    /** 外置摄像头的 UID、账号、密码（存于 config），然后连接 */
    public final void askCamera() {
        // Fields are prefilled from config. On connect, the trimmed UID and user and the password
        // exactly as typed are saved back before ConnectControl is configured, so the next dialog
        // shows the last values.
        final SharedPreferences config = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);
        final View form = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_camera, null);
        ((EditText) form.findViewById(R.id.et_camera_uid)).setText(config.getString("cameraUid", ""));
        ((EditText) form.findViewById(R.id.et_camera_user)).setText(config.getString("cameraUser", ""));
        ((EditText) form.findViewById(R.id.et_camera_pwd)).setText(config.getString("cameraPwd", ""));
        new AlertDialog.Builder(getActivity()).setTitle(R.string.record_external_camera).setView(form)
                .setPositiveButton("连接", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String uid = ((EditText) form.findViewById(R.id.et_camera_uid)).getText().toString().trim();
                        String user = ((EditText) form.findViewById(R.id.et_camera_user)).getText().toString().trim();
                        String pwd = ((EditText) form.findViewById(R.id.et_camera_pwd)).getText().toString();
                        config.edit().putString("cameraUid", uid).putString("cameraUser", user)
                                .putString("cameraPwd", pwd).apply();
                        ConnectControl control = ConnectControl.instance();
                        control.setP2pID(uid);
                        control.setConn_username(user);
                        control.setConn_pwd(pwd);
                        // This text stays until message 21002 or 928 on the handler replaces it.
                        cameraState.setText("正在连接外置摄像头");
                        logic.findCamera(handler);
                    }
                }).setNegativeButton("取消", null).show();
    }

    /** 一段朗读完毕：长话术每 20 段续播下一批，全部读完后才能勾选下一条 */
    public final void spoken(int next) {
        // Trace with 45 segments: id "19" finishing gives next 20, which is a multiple of 20, so a
        // batch is dispatched from 20; the same happens at 40. Id "44" gives next 45, which is not
        // below 45, so control falls to the else branch. With splitList null, the else branch is
        // always taken.
        if (logic.splitList != null && next < logic.splitList.size()) {
            if (next % 20 == 0) {
                logic.dispatchBatch(next);
            }
        } else if (!speechPlayer.tts.isSpeaking()) {
            logic.splitList = null;
            logic.resetPlaying();
        }
    }

    public final void startRecord() {
        if (external) {
            // On the external path, startManualRecord returning non-zero means failure. The button
            // is restored and the method returns before the recording flag or timer is set.
            logic.cleanupRecordFiles();
            if (ConnectControl.instance().startManualRecord(1) != 0) {
                recordButton.setEnabled(true);
                Toast.makeText(getActivity(), "外置摄像头录像启动失败", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            logic.startVideoRecording();
        }
        logic.setRecording(true);
        // Setting the base to the current elapsed time makes the display count up from zero.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
        recordButton.setText("录制中");
    }

    /** 列表末行“完成”：话术全部勾选后停止录像并保存录像记录 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppEvent(AppEvent event) {
        // Events with other codes, and finish events arriving while nothing is recording, are
        // ignored.
        if (event.getCode() != 1048577 || !logic.recording) {
            return;
        }
        // If any item is unchecked, recording keeps running and only the toast is shown.
        if (!logic.allChecked(AppState.itemList)) {
            Toast.makeText(getActivity(), "请按顺序完成全部话术", Toast.LENGTH_SHORT).show();
            return;
        }
        chronometer.stop();
        if (external) {
            logic.stopExternalRecording();
            // Clearing external here makes the next onResume reopen the phone camera.
            external = false;
        } else {
            logic.stopRecording();
            saveRecord();
        }
    }

    public final void saveRecord() {
        // The save runs with an empty argument, then the remarks update for AppState.contId.
        // setResult comes before finish so the caller receives result code 1.
        logic.saveVideoRecord("");
        logic.updateRemarks(AppState.contId);
        Toast.makeText(getActivity(), "录制完成", Toast.LENGTH_SHORT).show();
        getActivity().setResult(1);
        getActivity().finish();
    }

    /**
     * Created on the thread that constructs the fragment. It is handed to the logic,
     * fetchServerTime and findCamera, and every reply that touches views goes through it.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1009:
                    startRecord();
                    break;
                case 21002:
                    // On connect: switch to external mode, release the phone camera held by the
                    // logic and clear cameraPosition.
                    external = true;
                    cameraConnected = true;
                    logic.releaseResources();
                    logic.cameraPosition = "";
                    cameraState.setText("外置摄像头已连接");
                    break;
                case 928:
                    cameraState.setText("外置摄像头连接失败");
                    break;
                case 1301:
                    saveRecord();
                    break;
                case 1302:
                    Toast.makeText(getActivity(), "外置摄像头视频保存失败", Toast.LENGTH_SHORT).show();
                    break;
                case 2000:
                // These four codes share one reset path: recording flag off, timer stopped, button
                // text and enabled state restored. msg.obj is shown as a toast, so it must be
                // non-null.
                case 3000:
                case 3901:
                case 4000:
                    logic.setRecording(false);
                    chronometer.stop();
                    recordButton.setText(R.string.record_start);
                    recordButton.setEnabled(true);
                    Toast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
}
