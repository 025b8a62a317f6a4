/*
 * Shows a policy's product names, its policy holder (appnt) and its insured person, loaded for the
 * contId from the launching intent. onCreate must call initViews before initPresenter, because
 * loadDetails uses the contId and views that initViews sets. loadDetails runs three
 * PolicyDataHelper calls on IoScheduler.io() and binds each result on the main thread, in no fixed
 * order. When state is "L" or "R", ID-card images come through ImageLoader, whose downloads report
 * to WeakHandler with what 2400 (policy holder) or 2500 (insured); otherwise they come from a
 * local file. The check boxes show or hide each section, and tapping an image opens
 * BigImgActivity.
 */
package com.sylarix.cs.ui.watch.detail.tencent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.common.base.BaseActivity;
import com.sylarix.cs.ui.main.BigImgActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import unnamed.CommonUtil;
import unnamed.IoScheduler;
import unnamed.PersonInfo;
import unnamed.MainScheduler;
import unnamed.VideoStatus;
import unnamed.AppState;
import unnamed.Observable;
import unnamed.ImageLoader;
import unnamed.PolicyDataHelper;
import unnamed.LoadingDialog;

/**
 * 详细信息界面
 */
public class DetailInfoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout productInfoLayout;
    private LinearLayout insureInfoLayout;
    private LinearLayout insuredInfoLayout;
    private CheckBox appntCheck;
    private CheckBox insuredCheck;
    private CheckBox productCheck;
    private TextView addressView;
    private TextView birthdayView;
    private TextView certificateNoView;
    private TextView certificateTypeView;
    private TextView insureNameView;
    private TextView insureNoView;
    private TextView insureSexView;
    private TextView insuredAddressView;
    private TextView insuredBirthdayView;
    private TextView insuredCertificateNoView;
    private TextView insuredCertificateTypeView;
    private TextView insuredNameView;
    private TextView insuredSexView;
    private ImageView appntIdcardView;
    private ImageView insuredIdcardView;
    /**
     * Set only when an image path is present; onClick passes it to BigImgActivity as url, so it
     * can still be null when no image was bound.
     */
    private String appntImageUrl;
    private String insuredImageUrl;

    private ImageLoader imageLoader;
    /**
     * Static, so WeakHandler can dismiss it without an activity reference; WeakHandler sets it to
     * null and loadImage creates a new one when needed.
     */
    private static LoadingDialog loadingDialog;
    private WeakHandler handler;
    // 证件类型代码减4即为数组下标
    private String[] certificateTypes = {"身份证","户口簿","户籍证明","中国护照","台湾居民来往大陆通行证","港澳居民来往内地通行证"
            ,"外国公民护照","外国人永久居留证","军官证","其他","出生医学证明","港澳台居民居住证"};

    private String contId;
    private String state;
    private Intent previewIntent;
    private Button backButton;
    private Context activityContext;
    private PolicyDataHelper presenter = null;

    public static LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    /**
     * Returns the value it stores, so a caller can set the dialog and use it in one expression.
     */
    public static LoadingDialog setLoadingDialog(LoadingDialog loadingDialog) {
        DetailInfoActivity.loadingDialog = loadingDialog;
        return loadingDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_info);
        activityContext = this;
        initViews();
        initPresenter();
    }

    /**
     * 初始化presenter
     */
    private void initPresenter() {
        presenter = new PolicyDataHelper(activityContext);
        imageLoader = new ImageLoader(activityContext);
        handler = new WeakHandler(this);
        // One preview intent is reused; onClick overwrites its url and state extras before each
        // start.
        previewIntent = new Intent(activityContext, BigImgActivity.class);
        loadDetails();
    }

    private void loadDetails() {
        // The three loads are separate subscriptions, so their bind methods can run in any order;
        // each one uses only its own result and the state that initViews already set.
        Observable.just(contId).subscribeOn(IoScheduler.io()).map(s -> presenter.loadContStatus(s))
                .observeOn(MainScheduler.mainThread()).subscribe(videoStatus -> bindProductInfo(videoStatus));

        Observable.just(contId).subscribeOn(IoScheduler.io()).map(s -> presenter.buildAppntInfo(s))
                .observeOn(MainScheduler.mainThread()).subscribe(personInfo -> bindAppntInfo(personInfo));

        Observable.just(contId).subscribeOn(IoScheduler.io()).map(s -> presenter.buildInsuredInfo(s))
                .observeOn(MainScheduler.mainThread()).subscribe(personInfo -> bindInsuredInfo(personInfo));
    }

    /**
     * 绑定投保人信息
     */
    private void bindAppntInfo(PersonInfo appntInfo) {
        insureNameView.setText(appntInfo.getName());
        insureSexView.setText(appntInfo.getSex());
        birthdayView.setText(appntInfo.getBirthday());
        // The code must parse as an int from 4 to 15; for example, "13" gives index 9, "其他". A
        // non-numeric code throws NumberFormatException, and a code outside that range throws
        // ArrayIndexOutOfBoundsException.
        if (appntInfo.getIdType() != null && !appntInfo.getIdType().equals("")) {
            certificateTypeView.setText(certificateTypes[Integer.valueOf(appntInfo.getIdType()) - 4]);
        }
        certificateNoView.setText(appntInfo.getIdNo());

        addressView.setText(appntInfo.getAddress());
        String path = appntInfo.getPicPath();
        // For state "L" or "R" the path is passed to ImageLoader with its hashCode as the cache
        // key; for any other state it is read as a local file.
        if ("L".equals(state) || "R".equals(state)) {
            if (path != null && !path.equals("")) {
                appntImageUrl = path;
                loadImage(appntIdcardView, path, "" + path.hashCode(), 2400);
            } else {
                // A disabled view ignores taps, so no preview opens; WeakHandler enables the view
                // again when the 2400 download arrives.
                appntIdcardView.setEnabled(false);
            }
        } else {
            if (path != null && !path.equals("")) {
                Uri uri = getImageUri(path);
                if (uri != null) {
                    appntImageUrl = path;
                    appntIdcardView.setImageURI(uri);
                } else {
                    appntIdcardView.setVisibility(View.GONE);
                }

            } else {
                appntIdcardView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * A cached bitmap is shown at once. Otherwise the shared dialog is shown and the download
     * starts with what, which WeakHandler uses to pick the ImageView. An IOException is only
     * printed, and the view stays as it was.
     */
    private void loadImage(ImageView imageView, String path, String key, int what) {
        try {
            Bitmap bitmap = imageLoader.loadCachedBitmap(key);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                // A new dialog is created only after WeakHandler has cleared the old one, so two
                // pending downloads share one dialog and the first reply dismisses it.
                if (DetailInfoActivity.getLoadingDialog() == null) {
                    DetailInfoActivity.setLoadingDialog(new LoadingDialog(activityContext));
                }
                DetailInfoActivity.getLoadingDialog().setCancelable(false);
                DetailInfoActivity.getLoadingDialog().setMessage("正在获取图片，请稍后。");
                DetailInfoActivity.getLoadingDialog().show();
                imageLoader.downloadImage(handler, key, path, what);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定被保人信息
     */
    private void bindInsuredInfo(PersonInfo insuredInfo) {
        // A null name means there is no insured person. Unchecking the box runs its listener,
        // which hides the insured section, and disabling the box keeps the section hidden.
        if (insuredInfo.getName() == null) {
            insuredCheck.setChecked(false);
            insuredCheck.setEnabled(false);
        } else {
            insuredNameView.setText(insuredInfo.getName());
            insuredSexView.setText(insuredInfo.getSex());
            insuredBirthdayView.setText(insuredInfo.getBirthday());
            if (insuredInfo.getIdType() != null && !insuredInfo.getIdType().equals("")) {
                insuredCertificateTypeView.setText(certificateTypes[Integer.valueOf(insuredInfo.getIdType()) - 4]);
            }
            insuredCertificateNoView.setText(insuredInfo.getIdNo());
            insuredAddressView.setText(insuredInfo.getAddress());
            String path = insuredInfo.getPicPath();
            // Same handling as for the policy holder, except that what 2500 sends the download to
            // insuredIdcardView.
            if ("L".equals(state) || "R".equals(state)) {
                if (path != null && !path.equals("")) {
                    insuredImageUrl = path;
                    loadImage(insuredIdcardView, path, "" + path.hashCode(), 2500);

                } else {
                    insuredIdcardView.setEnabled(false);
                }
            } else {
                if (path != null && !path.equals("")) {
                    Uri uri = getImageUri(path);
                    if (uri != null) {
                        insuredImageUrl = path;
                        insuredIdcardView.setImageURI(uri);
                    } else {
                        insuredIdcardView.setVisibility(View.GONE);
                    }
                } else {
                    insuredIdcardView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 绑定保险产品信息
     */
    private void bindProductInfo(VideoStatus policyData) {
        insureNoView.setText(policyData.getContNo());
        showProductNames(policyData.getProductNames());
    }

    /**
     * 展示产品名称
     */
    private void showProductNames(String s) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Example: "A,B" adds two rows, A and then B; "A" adds one row. The rows are added after
        // whatever productInfoLayout already holds.
        if (s.contains(",")) {
            String[] productNames = s.split(",");
            for (int i = 0; i < productNames.length; i++) {
                addProductNameView(productNames[i], layoutParams);
            }
        } else {
            addProductNameView(s, layoutParams);
        }
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        Intent intent = getIntent();
        contId = intent.getStringExtra("contid");
        state = intent.getStringExtra("state");
        // Copies contId into the static AppState.contId, which keeps the value from the most
        // recently opened detail screen.
        AppState.contId = contId;
        productInfoLayout = (LinearLayout) findViewById(R.id.ll_product_info);
        insureInfoLayout = (LinearLayout) findViewById(R.id.ll_insure_info);
        insuredInfoLayout = (LinearLayout) findViewById(R.id.ll_insured_info);
        addressView = (TextView) findViewById(R.id.tv_detail_info_address);
        birthdayView = (TextView) findViewById(R.id.tv_detail_info_birthday);
        certificateNoView = (TextView) findViewById(R.id.tv_detail_info_certificate_no);
        certificateTypeView = (TextView) findViewById(R.id.tv_detail_info_certificate_type);
        insureNameView = (TextView) findViewById(R.id.tv_detail_info_insure_name);
        insureNoView = (TextView) findViewById(R.id.tv_detail_info_insure_no);
        insureSexView = (TextView) findViewById(R.id.tv_detail_info_insure_sex);
        appntIdcardView = (ImageView) findViewById(R.id.iv_appnt_idcard);
        appntCheck = (CheckBox) findViewById(R.id.cb_detail_info_appnt);
        insuredCheck = (CheckBox) findViewById(R.id.cb_detail_info_insured);
        productCheck = (CheckBox) findViewById(R.id.cb_detail_info_product);
        insuredAddressView = (TextView) findViewById(R.id.tv_detail_info_insured_address);
        insuredBirthdayView = (TextView) findViewById(R.id.tv_detail_info_insured_birthday);
        insuredCertificateNoView = (TextView) findViewById(R.id.tv_detail_info_insured_certificate_no);
        insuredCertificateTypeView = (TextView) findViewById(R.id.tv_detail_info_insured_certificate_type);
        insuredNameView = (TextView) findViewById(R.id.tv_detail_info_insured_name);
        insuredSexView = (TextView) findViewById(R.id.tv_detail_info_insured_sex);
        insuredIdcardView = (ImageView) findViewById(R.id.iv_insured_idcard);
        backButton = (Button) findViewById(R.id.me_head_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each box controls one section: productCheck the product names, insuredCheck the insured
        // person and appntCheck the policy holder.
        productCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    productInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    productInfoLayout.setVisibility(View.GONE);
                }
            }
        });
        insuredCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    insuredInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    insuredInfoLayout.setVisibility(View.GONE);
                }
            }
        });
        appntCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    insureInfoLayout.setVisibility(View.VISIBLE);
                } else {
                    insureInfoLayout.setVisibility(View.GONE);
                }
            }
        });
        insuredIdcardView.setOnClickListener(this);
        appntIdcardView.setOnClickListener(this);
    }

    /**
     * 添加产品名称view
     */
    private void addProductNameView(String productName, RelativeLayout.LayoutParams layoutParams) {
        // The row is inflated without a parent, so the given layout params are set on it before it
        // is added.
        View view = View.inflate(activityContext, R.layout.item_detail_info_product_name, null);
        view.setLayoutParams(layoutParams);
        TextView productNameView = (TextView) view.findViewById(R.id.tv_item_product_name);
        productInfoLayout.addView(view);
        productNameView.setText(productName);
    }


    /**
     * When the plain file is absent but path + ".d" exists, CommonUtil.restoreFile is called with
     * the ".d" path. The returned Uri is parsed from the plain path, not the ".d" one.
     */
    private Uri getImageUri(String path) {
        File file = new File(path);
        File disguisedFile = new File(path + ".d");
        if (!file.exists()) {
            if (disguisedFile.exists()) {
                CommonUtil.restoreFile(path + ".d");
            }
        } else {
            if (!file.exists() && !disguisedFile.exists()) {
                return null;
            }
        }
        return Uri.parse(path);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_head_back:
                finish();
                break;
            case R.id.iv_insured_idcard:
                // Both image taps share previewIntent and replace its url and state each time, so
                // the preview shows the image that was tapped last.
                previewIntent.putExtra("url", insuredImageUrl);
                previewIntent.putExtra("state", state);
                startActivity(previewIntent);

                break;
            case R.id.iv_appnt_idcard:
                previewIntent.putExtra("url", appntImageUrl);
                previewIntent.putExtra("state", state);
                startActivity(previewIntent);
                break;
        }
    }


    /**
     * Holds the activity only through a weak reference, so a pending download message doesn't keep
     * a closed screen in memory; messages for a collected or finishing activity are dropped.
     */
    private static class WeakHandler extends Handler {
        private final WeakReference<DetailInfoActivity> activityRef;

        public WeakHandler(DetailInfoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The shared dialog is dismissed and cleared before the activity check, so it closes
            // even when the message is then dropped.
            if (DetailInfoActivity.getLoadingDialog() != null && DetailInfoActivity.getLoadingDialog().isShowing()) {
                DetailInfoActivity.getLoadingDialog().dismiss();
                DetailInfoActivity.setLoadingDialog(null);
            }
            DetailInfoActivity activity = activityRef == null ? null : activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case 2000:  // 接口返回错误
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.dialog_title_server_error).setMessage(msg.obj.toString()).setPositiveButton("确定", null).create();
                    builder.show();
                    break;
                // 2500 and 2400 are the what values that loadImage passed for the insured person
                // and the policy holder. msg.obj is the downloaded Bitmap, and the view is enabled
                // again so it can be tapped.
                case 2500: {
                    activity.insuredIdcardView.setEnabled(true);
                    Bitmap bitmap = (Bitmap) msg.obj;
                    activity.insuredIdcardView.setImageBitmap(bitmap);
                    break;
                }
                case 2400: {
                    activity.appntIdcardView.setEnabled(true);
                    Bitmap bitmap = (Bitmap) msg.obj;
                    activity.appntIdcardView.setImageBitmap(bitmap);
                    break;
                }
                // 3000 and 4000 both show the text of msg.obj as a long toast.
                case 3000:
                case 4000:
                    Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_LONG)
                            .show();
            }

        }
    }

}
