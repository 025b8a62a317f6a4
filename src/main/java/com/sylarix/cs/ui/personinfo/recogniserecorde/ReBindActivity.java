/*
 * Edits the list of 16-digit policy numbers bound to the current contract. initData loads the
 * stored number string for AppState.contId, splits it with PolicyPresenter and shows one deletable
 * row per number. Numbers are added by scanning (the capture screen returns under request 100) or
 * by typing them twice in two dialogs, with duplicates refused by addUnique. Closing joins the
 * list and sends it with the visit flag and risk type to updateBusiNum; resultHandler then applies
 * it locally and finishes with RESULT_OK, or finishes with RESULT_CANCELED on an error code.
 */
package com.sylarix.cs.ui.personinfo.recogniserecorde;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity2;
import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.common.base.BaseActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import unnamed.AppState;
import unnamed.CommonUtil;
import unnamed.ContractInfo;
import unnamed.PolicyPresenter;
import unnamed.SqlQueryHelper;

/**
 * 功能描述： 更改投保单号
 */
public class ReBindActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Container holding one inflated row per number; rows and policyNumbers are kept in step by
     * the add and delete paths.
     */
    public LinearLayout businessNumLayout;
    public ImageView closeButton;
    public Intent intent = null;
    public Button addButton;

    public Context activityContext = null;
    /**
     * Stored number string of the contract as loaded, passed to updateBusiNum as the old value; it
     * stays null when no stored number was found.
     */
    public String policyKey;
    /**
     * Working list shown on screen; initData replaces it with the list parsed from the stored
     * string.
     */
    public List<String> policyNumbers = new ArrayList<String>();
    public PolicyPresenter policyHelper = null;
    /**
     * Set when closing and read by resultHandler on success, so both must be set before the update
     * request is sent.
     */
    public String currentPolicyNo;
    public boolean isDone;

    /**
     * Built once, on the first manual entry, and shared by both input dialogs.
     */
    public DigitsKeyListener digitsListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rebind);
        initViews();
        initData();
    }

    public final void initViews() {
        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);
        businessNumLayout = (LinearLayout) findViewById(R.id.ll_business_num);
        ImageView scanImage = (ImageView) findViewById(R.id.iv_dlt_saomiao);
        scanImage.setOnClickListener(this);
        addButton = (Button) findViewById(R.id.iv_dlt_add_bussinessNum);
        addButton.setOnClickListener(this);
    }

    public final void initData() {
        activityContext = this;
        policyHelper = new PolicyPresenter(activityContext, null, null);

        // Only a non-empty contract id in AppState leads to loading; otherwise the screen starts
        // with an empty list.
        if (AppState.contId != null && !AppState.contId.equals("")) {
            ContractInfo contractInfo = new ContractInfo();
            contractInfo.setContId(AppState.contId);
            // load() must succeed and the stored number must be non-empty before it is split into
            // rows.
            if (contractInfo.load() && contractInfo.getBusiNum() != null && !contractInfo.getBusiNum().equals("")) {
                policyKey = contractInfo.getBusiNum();
                policyNumbers = policyHelper.splitList(policyKey);
                for (Iterator iterator = policyNumbers.iterator(); iterator.hasNext(); ) {
                    String policyNo = (String) iterator.next();
                    addBusinessNumView(policyNo);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100, the scanner, is handled; a cancelled scan shows nothing.
        if (resultCode == RESULT_OK) {
            String extra = null;
            switch (requestCode) {
                case 100:
                    if (data != null) {
                        extra = data.getExtras().getString("result");
                        // The scanned text must be exactly 16 digits; e.g. a 15-character code
                        // gets the "不足16位" toast and is not added.
                        if (extra.length() < 16) {
                            Toast.makeText(activityContext, "投保单号不足16位。", Toast.LENGTH_SHORT).show();
                        } else if (extra.length() > 16) {
                            Toast.makeText(activityContext, "投保单号大于16位。", Toast.LENGTH_SHORT).show();
                        } else if (!CommonUtil.isAllDigits(extra)) {
                            Toast.makeText(activityContext, "投保单号必须为数字", Toast.LENGTH_SHORT).show();
                        } else {
                            // When addUnique returns false the number counts as already listed and
                            // no row is added.
                            if (policyHelper.addUnique(policyNumbers, extra)) {
                                addBusinessNumView(extra);
                            } else {
                                Toast.makeText(activityContext, "投保单号重复", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;
            }
        }
    }

    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The close button was disabled while the update ran; every reply re-enables it,
            // unknown codes included.
            closeButton.setEnabled(true);
            switch (msg.what) {
                case 1000:
                    // On success the new numbers and the visit flag are applied locally before the
                    // screen finishes with RESULT_OK.
                    policyHelper.rebindPolicyNo(currentPolicyNo, isDone);
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 2000:
                case 3000:
                case 4000:
                    // Error replies finish with RESULT_CANCELED; the server text is shown only
                    // when present.
                    if (msg.obj != null) {
                        Toast.makeText(getActivityContext(ReBindActivity.this), msg.obj.toString(), Toast.LENGTH_LONG).show();
                    }
                    setResult(RESULT_CANCELED);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Static accessors used from the anonymous dialog listeners below.
     */
    public static Context getActivityContext(final ReBindActivity activity) {
        return activity.activityContext;
    }

    public static List getPolicyNumbers(final ReBindActivity activity) {
        return activity.policyNumbers;
    }

    public static PolicyPresenter getPolicyHelper(final ReBindActivity activity) {
        return activity.policyHelper;
    }

    public static void addPolicyNoView(final ReBindActivity activity, final String policyNo) {
        activity.addBusinessNumView(policyNo);
    }

    public static LinearLayout getLl_business_num(final ReBindActivity activity) {
        return activity.businessNumLayout;
    }

    public static ImageView getIv_close(final ReBindActivity activity) {
        return activity.closeButton;
    }

    public static String getPolicyNo(final ReBindActivity activity) {
        return activity.currentPolicyNo;
    }

    public static boolean isDone(final ReBindActivity activity) {
        return activity.isDone;
    }

    /**
     * 添加一行投保单号
     */
    public final void addBusinessNumView(String businessNum) {
        // Each row is inflated without a parent, then added to the container with wrap-content
        // size.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        final RelativeLayout itemView = (RelativeLayout) getLayoutInflater().inflate(R.layout.main_first_item_list, null);
        final TextView numView = (TextView) itemView.findViewById(R.id.buisness_num);
        final Button deleteButton = (Button) itemView.findViewById(R.id.btn_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes by the row's text, so the first equal entry in the list is dropped along
                // with the row.
                policyNumbers.remove(numView.getText().toString());
                businessNumLayout.removeView(itemView);
            }
        });
        businessNumLayout.addView(itemView, layoutParams);
        numView.setText(businessNum);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dlt_saomiao:
                // Scanning is refused while the list holds 10 numbers; the manual path below makes
                // the same check.
                if (policyNumbers.size() == 10) {
                    Toast.makeText(this, "投保单号最多录取10条", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    intent = new Intent(activityContext, CaptureActivity2.class);
                    intent.putExtra("type", "1");
                    startActivityForResult(intent, 100);
                }
                break;
            case R.id.iv_dlt_add_bussinessNum:
                if (policyNumbers.size() == 10) {
                    Toast.makeText(activityContext, "投保单号最多录取10条", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (digitsListener == null) {
                    // API 26 and up use the Locale constructor; both variants accept only the
                    // characters in digits_for_businum and report TYPE_CLASS_TEXT as the input
                    // type.
                    if (Build.VERSION.SDK_INT >= 26) {
                        digitsListener = new DigitsKeyListener(Locale.CHINESE) {
                            @Override
                            public char[] getAcceptedChars() {
                                return getString(R.string.digits_for_businum).toCharArray();
                            }

                            @Override
                            public int getInputType() {
                                return InputType.TYPE_CLASS_TEXT;
                            }
                        };
                    } else {
                        digitsListener = new DigitsKeyListener() {
                            @Override
                            public char[] getAcceptedChars() {
                                return getString(R.string.digits_for_businum).toCharArray();
                            }

                            @Override
                            public int getInputType() {
                                return InputType.TYPE_CLASS_TEXT;
                            }
                        };
                    }
                }

                final EditText editText = new EditText(activityContext);
                // At most 16 characters can be typed; the key listener limits which ones.
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                editText.setKeyListener(digitsListener);

                AlertDialog.Builder inputDialog = new AlertDialog.Builder(activityContext);
                inputDialog.setTitle(R.string.input_appnt_num).setIcon(R.mipmap.ic_launcher).setView(editText).setNegativeButton("取消", null);

                inputDialog.setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final String firstEntry = editText.getText().toString();
                        // The first entry must be exactly 16 digits; otherwise a toast is shown
                        // and the confirmation dialog never opens.
                        if (firstEntry.equals("") || firstEntry.length() != 16 || !CommonUtil.isAllDigits(firstEntry)) {
                            Toast.makeText(getActivityContext(ReBindActivity.this), "投保单号输入错误。", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        final EditText etConfirmBusinessNum = new EditText(getActivityContext(ReBindActivity.this));
                        etConfirmBusinessNum.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                        etConfirmBusinessNum.setKeyListener(digitsListener);

                        AlertDialog.Builder inputDialog = new AlertDialog.Builder(getActivityContext(ReBindActivity.this));
                        inputDialog.setTitle("请再次输入投保单号")
                                .setIcon(R.mipmap.ic_launcher)
                                .setView(etConfirmBusinessNum)
                                .setNegativeButton("取消", null);

                        inputDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String secondEntry = etConfirmBusinessNum.getText().toString();
                                // The second entry must match the first exactly; e.g. entries
                                // ending in 0001 and 0010 give the mismatch toast and nothing is
                                // added.
                                if (firstEntry.equals(secondEntry)) {
                                    if (getPolicyHelper(ReBindActivity.this).addUnique(getPolicyNumbers(ReBindActivity.this), firstEntry)) {
                                        addPolicyNoView(ReBindActivity.this, firstEntry);
                                    } else {
                                        Toast.makeText(getActivityContext(ReBindActivity.this), "投保单号重复", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    ((Activity) getActivityContext(ReBindActivity.this)).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivityContext(ReBindActivity.this), "两次输入的投保单号不一致！",
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                        });
                        inputDialog.show();
                    }
                });
                inputDialog.show();
                break;
            case R.id.iv_close:
                // Disabled to block repeat taps while the update runs; resultHandler re-enables
                // it.
                closeButton.setEnabled(false);

                // 查询保单是否回访和保单险种
                SqlQueryHelper queryHelper = new SqlQueryHelper();
                // Both values are read from the lscont row of the contract id held in AppState.
                String isDone = queryHelper.queryValue("select isdone from lscont where contid='" +
                        AppState.contId + "'");
                String riskType = queryHelper.queryValue("select risktype from lscont where contid='" + AppState.contId + "'");
                // A missing risk type is sent as an empty string.
                if (riskType == null || "".equals(riskType)) {
                    riskType = "";
                }
                // The isdone flag is true only when the stored value is "P". The code calls equals
                // on the query result, so it assumes queryValue never returns null.
                if (!isDone.equals("") && isDone.equals("P")) {
                    this.isDone = true;
                } else {
                    this.isDone = false;
                }

                // 取得页面上的投保单号，合并为一个字符串
                currentPolicyNo = policyHelper.joinList(policyNumbers);
                // An empty join means no numbers remain; the close button is re-enabled so the
                // user can add one and try again.
                if ("".equals(currentPolicyNo)) {
                    closeButton.setEnabled(true);
                    Toast.makeText(activityContext, "投保单号不能为空，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Sends the old and new number strings with the risk type; the reply comes back to
                // resultHandler.
                policyHelper.updateBusiNum(policyKey, currentPolicyNo, riskType, this, resultHandler);
                break;
        }
    }

}
