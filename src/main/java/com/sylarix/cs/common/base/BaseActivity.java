/*
 * Base for the app's screens. On creation each activity registers for bus events, joins App's
 * activity list and is tracked by ActivityTracker; on destroy it leaves the bus and the list. A
 * NewAppEvent opens a dialog whose button wipes the session, stops uploads and starts
 * DownLoadService. A TokenExpiredEvent opens a dialog whose button logs out. onPause runs a cover
 * check and shows a warning toast when the screen is covered.
 */
package com.sylarix.cs.common.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.common.app.App;
import com.sylarix.cs.login.DownLoadService;
import com.sylarix.cs.login.LoginActivity;

import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityTracker;
import unnamed.AppState;
import unnamed.LogUtil2;
import unnamed.NewAppEvent;
import unnamed.ScreenUtil;
import unnamed.TokenExpiredEvent;
import unnamed.UploadSession;
import unnamed.UploadWorker;
import unnamed.EventBus;
import unnamed.Subscribe;

public class BaseActivity extends AppCompatActivity {
    public Context context;
    /**
     * Starts true; onKeyDown and onPause both overwrite it.
     */
    public boolean screenCovered = true;

    /**
     * 清除会话信息
     */
    public final void clearSession() {
        // Only resets the token and user fields; running uploads are stopped separately by
        // cancelAllTasks.
        AppState.accessToken = "";
        AppState.user = null;
        AppState.userId = "";
    }

    public void cancelAllTasks(){
        if (AppState.uploadSessions.size() !=0){
            int i = 0;
            for (Map.Entry<String, UploadSession> entry : AppState.uploadSessions.entrySet()) {
                LogUtil2.debug("wx", "cancelAllTask: -----" + i++);
                // Every stored session is cast to UploadWorker, so any other UploadSession type
                // throws ClassCastException here. The counter i only numbers the log lines.
                UploadWorker worker = (UploadWorker) entry.getValue();
                if (worker.timer != null) {
                    // The timer is cancelled and nulled before stop() so it cannot fire on a
                    // stopped worker.
                    worker.timer.cancel();
                    worker.timer = null;
                }
                worker.stop();
            }
        }
        // Runs even when the map was already empty, which leaves it empty.
        AppState.uploadSessions.clear();
    }

    public final void logout() {
        clearSession();
        // The session is wiped before uploads are cancelled and before LoginActivity opens.
        cancelAllTasks();

        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        startActivity(intent);

        ((App) getApplicationContext()).finishAllActivities();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);

        ((App) getApplicationContext()).addActivity(this);
        ActivityTracker.getInstance().track(this);

        // Set last; the event dialogs and logout use it as their context.
        context = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ((App) getApplicationContext()).activities.remove(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandleNewAppEvent(NewAppEvent event) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final String json = event.getJson();
        String versionInfor = "";
        String versionPath = "";
        String versionId = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("versionInfor")) {
                // A missing key keeps its empty-string default. Malformed JSON is printed, and the
                // dialog still opens with an empty message and an empty url.
                versionInfor = jsonObject.getString("versionInfor");
            }
            if (jsonObject.has("versionPath")) {
                versionPath = jsonObject.getString("versionPath");
            }
            if (jsonObject.has("versionId")) {
                versionId = jsonObject.getString("versionId");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil2.debug("wx","onHandleNewAppEvent: ------"+versionPath);
        final String url = versionPath;
        final String version = versionId;

        // replace turns literal backslash-n pairs into line breaks, so the text A\nB shows as two
        // lines.
        builder.setTitle(R.string.dialog_title_tip)
                .setMessage(versionInfor.replace("\\n", "\n"))
                .setPositiveButton("确定", (dialog, which) -> {
                    // Only the session and uploads are cleared here. Unlike logout, this path
                    // opens no login screen and finishes no activities.
                    clearSession();
                    cancelAllTasks();
                    Intent intent = new Intent(context,DownLoadService.class);
                    intent.putExtra("url",url);
                    // The fixed string is passed through as it stands, next to the server's
                    // version id.
                    intent.putExtra("appVersion","3.1.4");
                    intent.putExtra("version",version);
                    context.startService(intent);
                })
                .create();
        // setCancelable(false) is applied before show() builds the displayed dialog, so back
        // presses and outside taps cannot dismiss it. The button is the only way out.
        builder.setCancelable(false).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHandleTokenExpiredEvent(TokenExpiredEvent event) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_title_server_error)
                .setMessage(event.message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logout clears state, opens the login screen and finishes all tracked
                        // screens.
                        logout();
                    }
                })
                .create();
        builder.setCancelable(false).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Only the first, non-repeated press of BACK or HOME clears the flag. When BACK is
            // held, repeat count 1 sets it back to true, and so do all other keys.
            if (event.getRepeatCount() == 0) {
                screenCovered = false;
            }else{
                screenCovered = true;
            }
        } else {
            screenCovered = true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onPause() {

        // The check runs before super.onPause. Its result replaces any value set in onKeyDown, so
        // the toast depends only on ScreenUtil.
        screenCovered = ScreenUtil.isScreenCovered(this);
        if (screenCovered) {
            Toast.makeText(getApplicationContext(), "您的界面被覆盖，请确认登陆环境是否安全", Toast.LENGTH_SHORT).show();
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
