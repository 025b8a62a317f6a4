/*
 * Shows the signed-in user's profile (certificate, issue date, practice organisation, name, sex,
 * ID number and head image) and offers logout, code scanning and starting a new recording.
 * onCreateView binds the views and creates the presenter, and onActivityCreated later registers
 * with EventBus and runs initialize, which fills the views, so views must be bound before any text
 * is shown. Asynchronous results come back through WeakHandler as messages keyed by their what
 * code. A scan reply of type 1000 can post a "sendMessages" event, which getMessage answers by
 * opening the recording screen. The Contexts and the loading dialog are static and shared by every
 * instance.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity2;
import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.common.base.BaseActivity;
import com.sylarix.cs.login.LoginActivity;
import com.sylarix.cs.ui.main.BigImgActivity;
import com.sylarix.cs.ui.main.MainActivity;
import com.sylarix.cs.ui.main.RecogniseRecordeActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonInfoFragment extends BaseFragment implements View.OnClickListener {
    public TextView certNoText;
    public TextView exitText;
    public TextView idNoText;
    public TextView issueDateText;
    public TextView nameText;
    public PolicyPresenter presenter;
    public TextView practiceText;
    public TextView sexText;
    public LinearLayout codeLayout;
    public LinearLayout enteringLayout;
    public static Context appContext;
    public static Context viewContext;
    public ImageLoader imageLoader;
    public static LoadingDialog progressDialog;
    public ImageView headImage;
    public PracticeInfo practiceInfo = new PracticeInfo();
    public UserInfo personInfo = new UserInfo();
    public WeakHandler handler;

    /**
     * Runs on the main thread, because of ThreadMode.MAIN, for each posted MessageEvent2. Only the
     * text "sendMessages", posted by the handler's case 1000, starts the recording screen with
     * isZXing set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMessage(MessageEvent2 event) {
        if (event.getText().equals("sendMessages")) {
            Intent intent = new Intent();
            intent.putExtra("isZXing", true);
            intent.setClass(appContext, RecogniseRecordeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The session is cleared and tasks are cancelled before the login screen starts and the host
     * finishes. The casts require the host activity to be a BaseActivity.
     */
    public final void logout() {
        ((BaseActivity) getActivity()).clearSession();
        ((BaseActivity) getActivity()).cancelAllTasks();
        startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();
    }

    /**
     * Fills the views only when imageLoader.isReady accepts the two info objects held in the
     * fields. Otherwise the views keep their layout defaults.
     */
    public final void loadPersonInfo() {
        if (imageLoader.isReady(personInfo, practiceInfo)) {
            showInfo(personInfo, practiceInfo);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration is paired with the unregister in onDestroy. Without it, getMessage never
        // receives the event posted after a scan.
        EventBus.getDefault().register(this);
        initialize();
        getActivity();
        getFragmentManager();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked before the request code, so result code 1 from any launched activity replaces
        // the "watch" entry in AppState.fragments with a new WatchFragment and switches the host
        // to it.
        if (resultCode == 1) {
            AppState.fragments.put("watch", new WatchFragment());
            ((MainActivity) getActivity()).switchFragment("watch");
            ((MainActivity) getActivity()).icon_Update("watch");
        }
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 200 is the request code used when starting the scanner from ll_code. The scanned
            // text is read from the "result" extra and passed to the presenter along with this
            // fragment's handler, which then receives the reply.
            case 200:
                if (data == null)
                    return;
                Bundle bundle = data.getExtras();
                String scanResult = bundle.getString("result");

                try {
                    presenter.submitScanResult(scanResult, handler, this.getActivity());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // The scanner is started with type "1" and request code 200, which onActivityResult
            // handles. ClickGuard is given 2000 here, while the other buttons use its no-argument
            // form.
            case R.id.tv_exit:// 注销
                logout();
                break;
            case R.id.ll_code:
                if (!ClickGuard.isAllowed(2000)) return;
                intent = new Intent(appContext, CaptureActivity2.class);
                intent.putExtra("type", "1");
                startActivityForResult(intent, 200);
                break;
            case R.id.ll_entering:
                if (!ClickGuard.isAllowed()) return;
                intent = new Intent(appContext, RecogniseRecordeActivity.class);
                intent.putExtra("isPractice", false);
                intent.putExtra("role", AppState.role);
                intent.putExtra("AUDIO_OR_NOT", false);
                // The e-home keys and the contract in AppState are blanked before starting a fresh
                // recording; the login's access token stays, or every later request fails.
                AppState.contId = "";
                AppState.ticket = "";
                AppState.ehomeId = "";
                AppState.ehomeCode = "";
                // Request code 100 has no case in onActivityResult, so only the result-code-1
                // branch there reacts when this screen returns.
                startActivityForResult(intent, 100);
                break;
            case R.id.im_userHead://查看大图
                if (!ClickGuard.isAllowed()) return;
                // Builds a fresh UserInfo from AppState.userId instead of using the personInfo
                // field. The full-size image opens only when that record is valid.
                UserInfo userInfo = new UserInfo();
                userInfo.load(AppState.userId);
                if (userInfo.isValid()) {
                    Intent imageIntent = new Intent(appContext, BigImgActivity.class);
                    imageIntent.putExtra("url", userInfo.getHeadImg());
                    startActivity(imageIntent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_person_info, container, false);

        bindViews(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing null clears every pending callback and message, so no download or scan reply
        // reaches the handler after destruction. This relies on initialize having created the
        // handler.
        handler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // The dialog is static, so it is nulled to let the next instance build a new one with its
        // own context.
        progressDialog = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Reflectively sets the support Fragment's private mChildFragmentManager field to null on
        // detach. If the field is absent or cannot be written, the checked exception is rethrown
        // unchecked, so detaching fails loudly.
        Field childFragmentManager = null;
        try {
            childFragmentManager = Fragment.class
                    .getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public final void bindViews(View view) {
        // Writes the static viewContext that the presenter below and the handler's case 1000 use.
        this.viewContext = view.getContext();
        codeLayout = (LinearLayout) view.findViewById(R.id.ll_code);
        enteringLayout = (LinearLayout) view.findViewById(R.id.ll_entering);
        codeLayout.setOnClickListener(this);
        enteringLayout.setOnClickListener(this);
        TextView isTrainMode = (TextView) view.findViewById(R.id.tv_is_train_mode);
        certNoText = (TextView) view.findViewById(R.id.tv_personinfo_zgzshm);
        exitText = (TextView) view.findViewById(R.id.tv_exit);
        issueDateText = (TextView) view.findViewById(R.id.tv_personinfo_fzrq);
        practiceText = (TextView) view.findViewById(R.id.tv_personinfo_cyqy);
        sexText = (TextView) view.findViewById(R.id.tv_personinfo_sex);
        idNoText = (TextView) view.findViewById(R.id.tv_personinfo_idno);
        nameText = (TextView) view.findViewById(R.id.tv_personinfo_name);
        headImage = (ImageView) view.findViewById(R.id.im_userHead);
        headImage.setOnClickListener(this);
        exitText.setOnClickListener(this);

        // The presenter is built here in onCreateView, so it exists before any scan result can
        // arrive.
        presenter = new PolicyPresenter(viewContext, null, null);
    }


    public final void initialize() {
        // The static appContext set here is used to launch every activity and to build dialogs and
        // toasts, including those from the handler.
        appContext = getActivity();
        imageLoader = new ImageLoader(this.getActivity());
        handler = new WeakHandler(this);
        loadPersonInfo();
    }

    public final void showInfo(UserInfo info, PracticeInfo practiceInfo) {
        certNoText.setText(getResources().getString(R.string.personinfo_zgzshm) + info.getIsecNo());
        issueDateText.setText(getResources().getString(R.string.personinfo_fzrq) + info.getIsecDate());
        practiceText.setText(getResources().getString(R.string.personinfo_cyqy) + practiceInfo.getOrgName());
        nameText.setText(getResources().getString(R.string.personinfo_name) + info.getName());

        // Only "0" and "1" add a sex value. Any other value, including null, shows the label
        // alone, and the constant-first equals avoids a null dereference.
        String sex = info.getSex();
        if ("0".equals(sex)) {
            sexText.setText(getResources().getString(R.string.personinfo_sex) + "男");
        } else if ("1".equals(sex)) {
            sexText.setText(getResources().getString(R.string.personinfo_sex) + "女");
        } else {
            sexText.setText(getResources().getString(R.string.personinfo_sex));
        }
        idNoText.setText(getResources().getString(R.string.personinfo_idno) + info.getIdNo());
        try {
            // A null or empty URL shows the bundled default avatar without touching the cache or
            // the network.
            if (info.getHeadImg() == null || info.getHeadImg().equals("")) {
                headImage.setImageResource(R.mipmap.touxiang);
            } else {
                // Cache key is the URL's hashCode as a decimal string; downloadImage uses the same
                // key.
                String key = "" + info.getHeadImg().hashCode();
                Bitmap cached = imageLoader.loadCachedBitmap(key);
                if (cached != null) {
                    headImage.setImageBitmap(cached);
                } else {
                    // On a cache miss the shared dialog is created once and then reused. It stays
                    // up until the handler receives its next message of any kind.
                    if (null == progressDialog) {
                        progressDialog = new LoadingDialog(appContext);
                        progressDialog.setCancelable(false);
                        progressDialog.setMessage("正在获取头像，请稍后。");
                        progressDialog.show();
                    } else {
                        progressDialog.show();
                    }
                    String imageKey = "" + info.getHeadImg().hashCode();
                    // The 1005 passed here is the what code that the handler's case 1005 uses to
                    // put the downloaded bitmap into headImage.
                    imageLoader.downloadImage(handler, imageKey, info.getHeadImg(), 1005);
                }
            }
        } catch (IOException e) {
            // Either the cache read or the download start can throw IOException, and both fall
            // back to the default avatar.
            Toast.makeText(appContext, "获取头像失败。", Toast.LENGTH_LONG).show();
            headImage.setImageResource(R.mipmap.touxiang);
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getViewContext() {
        return viewContext;
    }

    /**
     * Holds the fragment weakly so pending messages do not keep it alive. Every message first
     * dismisses the shared dialog, then is dropped when the fragment has been collected, is
     * detached or its activity is finishing.
     */
    public static class WeakHandler extends Handler {
        public final WeakReference<PersonInfoFragment> fragmentRef;

        public WeakHandler(PersonInfoFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (null != getProgressDialog()) {
                getProgressDialog().dismiss();
            }
            PersonInfoFragment fragment = null == fragmentRef ?
                    null : fragmentRef.get();
            if (null == fragment) {
                return;
            } else if (null == fragment.getActivity()) {
                return;
            } else if (fragment.getActivity().isFinishing()) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                // msg.obj is a JSON string whose data.jumpTermn picks the action. For "kinescope"
                // the policy is saved with the static viewContext and then "sendMessages" is
                // posted, which getMessage turns into the recording screen. The other two
                // recognised values do nothing.
                case 1000:
                    String jsonStr = (String) msg.obj;
                    try {
                        JSONObject jsonObject = new JSONObject(jsonStr);
                        String jumpTarget = jsonObject.getJSONObject("data").getString("jumpTermn");
                        if (jumpTarget.equals("kinescope")) {
                            PolicySaver.savePolicy(getViewContext(), jsonObject);
                            EventBus.getDefault().post(new MessageEvent2("sendMessages"));
                        } else if (jumpTarget.equals("warrantyStatu")) {
                        } else if (jumpTarget.equals("warrantyDetail")) {
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 1003:
                    // msg.obj must be a JSONObject, which is handed to AccountApi's update dialog
                    // together with the fragment's activity.
                    new AccountApi().showUpdateDialog((JSONObject) msg.obj, fragment.getActivity());
                    break;
                case 1005:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    PersonInfoFragment.getHeadImage(fragment)
                            .setImageBitmap(bitmap);
                    break;
                case 2000:
                    // Builds the alert from the static appContext, not from the weakly held
                    // fragment, and shows msg.obj's text.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(PersonInfoFragment
                            .getAppContext());
                    dialog.setTitle(R.string.dialog_title_server_error)
                            .setMessage(msg.obj.toString())
                            .setPositiveButton("确定", null)
                            .create();
                    dialog.show();
                    break;
                case 3000:
                // Both codes show msg.obj's text as a long toast.
                case 4000:
                    Toast.makeText(PersonInfoFragment.getAppContext(),
                            msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }
    }

    public static LoadingDialog getProgressDialog() {
        return progressDialog;
    }

    public static ImageLoader getImageLoader(PersonInfoFragment fragment) {
        return fragment.imageLoader;
    }

    public static ImageView getHeadImage(PersonInfoFragment fragment) {
        return fragment.headImage;
    }

}
