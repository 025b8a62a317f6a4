/*
 * Shows the user's name, the company and organization names looked up by code in a local database,
 * and an avatar, and opens other screens on taps. onCreateView inflates and wires the views, then
 * onActivityCreated sets up the context, the "config" preferences, a MessageHandler and an
 * ImageLoader before filling in the details; onResume repeats that refresh and syncs the switch
 * from preferences. Avatar downloads are handed the handler and code 1005, and the handler closes
 * the shared static progress dialog and, only while the fragment and its activity are alive, sets
 * the bitmap or shows an error. onDestroy drops pending messages and the dialog.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.ui.main.RecogniseRecordeActivity;
import com.sylarix.cs.ui.me.AboutActivity;
import com.sylarix.cs.ui.me.ChangePasswordActivity;
import com.sylarix.cs.ui.me.EditMyInfoActivity;
import com.sylarix.cs.ui.me.FeedbackActivity;
import com.sylarix.cs.ui.me.UnBindTelNumActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

public class MineInfoFragment extends Fragment implements View.OnClickListener{
    public ImageView editInfoButton;
    public LinearLayout practiceLayout;
    public LinearLayout aboutLayout;
    public LinearLayout feedbackLayout;
    public LinearLayout unbindTelLayout;
    public LinearLayout changePasswordLayout;
    public ImageView avatarView;
    public TextView nameView;
    public TextView comView;
    public TextView orgView;
    /**
     * Starts as an empty UserInfo; refreshUserInfo displays it only when imageLoader.verifyUser
     * accepts it.
     */
    public UserInfo user=new UserInfo();
    public ImageLoader imageLoader;
    public MessageHandler handler;
    public Context context;
    /**
     * Static, so one dialog is shared by every instance of this fragment and by the static
     * handler; showUserInfo creates it lazily and onDestroy dismisses and clears it.
     */
    public static LoadingDialog progressDialog;
    public Switch trainModeSwitch;
    public TextView trainModeLabel;
    public SharedPreferences prefs;

    /**
     * Needs both initViews and initData to have run, since it uses imageLoader and showUserInfo
     * writes into the views; onActivityCreated and onResume both call it, so the details are
     * reloaded each time the fragment resumes.
     */
    private void refreshUserInfo() {
        if (imageLoader.verifyUser(user)) {
            showUserInfo(user);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment

        View view=inflater.inflate(R.layout.fragment_mine_info, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View v) {
        unbindTelLayout = (LinearLayout) v.findViewById(R.id.ll_unbind_tel_num);
        unbindTelLayout.setOnClickListener(this);
        changePasswordLayout = (LinearLayout) v.findViewById(R.id.ll_change_password);
        changePasswordLayout.setOnClickListener(this);
        avatarView = (ImageView) v.findViewById(R.id.im_userHead);
        avatarView.setImageResource(R.mipmap.touxiang);
        avatarView.setOnClickListener(this);
        nameView = (TextView) v.findViewById(R.id.tv_userName);
        comView = (TextView) v.findViewById(R.id.tv_com);
        orgView = (TextView) v.findViewById(R.id.tv_org);
        editInfoButton = (ImageView) v.findViewById(R.id.im_edit_info);
        editInfoButton.setOnClickListener(this);
        practiceLayout = (LinearLayout) v.findViewById(R.id.enter_practice);
        practiceLayout.setOnClickListener(this);
        aboutLayout = (LinearLayout) v.findViewById(R.id.ll_about);
        aboutLayout.setOnClickListener(this);
        feedbackLayout = (LinearLayout) v.findViewById(R.id.ll_feedback);
        feedbackLayout.setOnClickListener(this);
        trainModeLabel = (TextView) v.findViewById(R.id.tv_is_train_mode);
        trainModeSwitch = (Switch) v.findViewById(R.id.switch_train_mode);
        // Stores every toggle under "isTrainMode" and shows the label only while checked;
        // INVISIBLE keeps the label's space in the layout, unlike GONE.
        trainModeSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PrefUtils.putBoolean(prefs, "isTrainMode", isChecked);
                if (isChecked) {
                    trainModeLabel.setVisibility(View.VISIBLE);
                } else {
                    trainModeLabel.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
    /**
     * prefs and imageLoader must be set here before refreshUserInfo uses them, and before onResume
     * reads prefs, which the fragment lifecycle ensures by calling onActivityCreated first.
     */
    private void initData() {
        context = getActivity();
        prefs = PrefUtils.getPrefs(context, "config");
        handler = new MessageHandler(this);
        imageLoader = new ImageLoader(context);
        refreshUserInfo();
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }
    /**
     * Static and holding the fragment only through a WeakReference, so queued messages do not keep
     * a destroyed fragment alive; it reaches the fragment's fields through the static accessors
     * below.
     */
    public static class MessageHandler extends Handler {
        public final WeakReference<MineInfoFragment> activityRef;

        public MessageHandler(MineInfoFragment fragment) {
            activityRef = new WeakReference<MineInfoFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            // The dialog is dismissed first, for every message, so it closes even when the
            // fragment is gone and the rest is skipped.
            if (getProgressDialog() != null) {
                getProgressDialog().dismiss();
            }
            MineInfoFragment fragment = activityRef == null ? null : activityRef.get();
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
            // Codes 3000 and 4000 toast the text of msg.obj and 2000 shows it in a server-error
            // dialog, so these messages need a non-null obj; any other code does nothing beyond
            // closing the dialog.
            switch (msg.what) {
                // avatar image loaded
                case 1005:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    getAvatarView(fragment).setImageBitmap(bitmap);
                    break;
                case 3000:
                case 4000:
                    Toast.makeText(getAppContext(fragment), msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                // server error
                case 2000:
                    AlertDialog.Builder builder = new AlertDialog.Builder(getAppContext(fragment));
                    builder.setTitle(R.string.dialog_title_server_error)
                            .setMessage(msg.obj.toString())
                            .setPositiveButton("确定", null)
                            .create();
                    builder.show();
                    break;
            }
        }
    }

    /**
     * After the normal detach, nulls the base Fragment's private mChildFragmentManager by
     * reflection; if that field is absent or cannot be set, the exception is rethrown unchecked
     * and the app crashes here.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
        // setChecked runs the listener only when the state changes, so the stored value also
        // drives the label's visibility; a tap on enter_practice stores true first, so the switch
        // is on when the fragment resumes.
        trainModeSwitch.setChecked(prefs.getBoolean("isTrainMode", false));
    }

    @Override
    public void onClick(View v) {

        Intent intent;
        switch (v.getId()) {
            case R.id.im_edit_info:
                intent = new Intent();
                intent.setClass(getActivity(), EditMyInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.enter_practice:
                // The flag is written with apply before the new screen starts, and the four
                // AppState values are reset to empty strings so the practice run begins without
                // earlier values.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isTrainMode", true);
                editor.apply();
                intent = new Intent(context, RecogniseRecordeActivity.class);
                intent.putExtra("isPractice", true);
                AppState.policyCode = "";
                AppState.docCode = "";
                AppState.sign = "";
                AppState.exterInnerNo = "";
                startActivity(intent);
                break;
            case R.id.ll_about:
                intent = new Intent();
                intent.setClass(getActivity(), AboutActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_feedback:
                intent = new Intent();
                intent.setClass(getActivity(), FeedbackActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_unbind_tel_num:
                intent = new Intent();
                intent.setClass(getActivity(), UnBindTelNumActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_change_password:
                intent = new Intent();
                intent.setClass(getActivity(), ChangePasswordActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void showUserInfo(UserInfo user) {
        nameView.setText(user.getName());
        String com;
        String org;
        SqlQueryHelper sqliteHelper = new SqlQueryHelper();
        // Single quotes in the code are doubled so the value stays one SQL string literal, e.g.
        // O'B becomes 'O''B'; a null code becomes the text "null" through String.valueOf.
        String sqlCom = "select comname from lscom where comcode='" + String.valueOf(user.getComCode()).replace("'", "''") + "'";
        String sqlOrg = "select orgname from lsorganization where orgcode='" + String.valueOf(user.getOrgCode()).replace("'", "''") + "'";
        com = sqliteHelper.queryValue(sqlCom);
        org = sqliteHelper.queryValue(sqlOrg);
        comView.setText(com);
        orgView.setText(org);
        try {
            String url;
            // A null or empty headImg shows the bundled default image without any cache lookup or
            // download.
            if (user.getHeadImg() == null || user.getHeadImg().equals("")) {
                avatarView.setImageResource(R.mipmap.touxiang);
            } else {
                url = user.getHeadImg();
                // The cache key is the URL's hash code, and the same key is passed to downloadImage so
                // the loaded bitmap is found here next time.
                String key = "" + url.hashCode();
                Bitmap bitmap = imageLoader.loadCachedBitmap(key);
                if (bitmap != null) {
                    avatarView.setImageBitmap(bitmap);
                } else {
                    // The shared dialog is made once with setCancelable(false), so the user cannot
                    // cancel it; it closes when the handler receives a message or in onDestroy,
                    // and later downloads just show it again.
                    if (progressDialog == null) {
                        progressDialog = new LoadingDialog(context);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("正在获取头像，请稍后。");
                        progressDialog.show();
                    } else {
                        progressDialog.show();
                    }
                    // The reply arrives as message 1005 on handler, whose case for that code sets
                    // the bitmap as the avatar.
                    imageLoader.downloadImage(handler, "" + url.hashCode(), url, 1005);
                }

            }
        } catch (IOException e) {
            // If the cache read or download request throws IOException, a toast reports it and the
            // default image is put back.
            Toast.makeText(getActivity(), "获取头像失败。", Toast.LENGTH_LONG).show();
            avatarView.setImageResource(R.mipmap.touxiang);
        }
    }

    /**
     * These static accessors let the static MessageHandler reach instance fields of the fragment
     * it recovers from its weak reference.
     */
    public static LoadingDialog getProgressDialog() {
        return progressDialog;
    }

    public static ImageView getAvatarView(MineInfoFragment fragment) {
        return fragment.avatarView;
    }

    public static Context getAppContext(MineInfoFragment fragment) {
        return fragment.context;
    }

    public static SharedPreferences getPrefs(MineInfoFragment fragment) {

        return fragment.prefs;
    }

    public static TextView getTrainModeLabel(MineInfoFragment fragment) {
        return fragment.trainModeLabel;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every queued callback and message, so no result reaches this
        // fragment after destruction; the static reference is then cleared so the next instance
        // builds a new dialog.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
