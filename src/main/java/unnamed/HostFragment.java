/*
 * Runs the data-entry screen of an insurance recording case: applicant and insured identity, up to
 * ten 16-digit application numbers, up to ten products, and for offline sales a bank, site code
 * and manager number. onCreateView binds views through initViews, then onActivityCreated runs
 * initData, which restores stored rows and decides whether editing is locked. onClick validates
 * input, opens pickers or other activities and saves through a PolicyPresenter, whose results
 * return through onActivityResult and the ImportCallback methods. The handler turns asynchronous
 * replies into dialogs, ending in the speed choice that starts the video fragment. State is shared
 * through fields, statics of AppState and RecogniseRecordeActivity, and the "config" preferences.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity2;
import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.ui.main.RecogniseRecordeActivity;
import com.sylarix.cs.ui.personinfo.recogniserecorde.InformationEditText;
import com.sylarix.cs.ui.personinfo.recogniserecorde.product.ProductActivity;
import com.sylarix.cs.ui.regist.BankActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as the click listener for every bound view and as the ImportCallback for bank-list,
 * manager-list and error replies, so user input funnels into onClick and server replies into the
 * callback methods below.
 */
public class HostFragment extends Fragment implements View.OnClickListener, ImportCallback {
    public static final String TAG = HostFragment.class.getSimpleName();

    /**
     * Three lists kept parallel by index: a bank's name, initials and code share one position.
     * showFiles replaces all three by reference, and the bank picker forwards them unchanged to
     * BankActivity; an empty name list means no bank data has arrived yet.
     */
    public ArrayList<String> bankNames = new ArrayList<String>(), bankInitials = new ArrayList<String>(), bankCodes = new ArrayList<String>();
    public DatePicker datePicker;

    public Context context = null;
    public Intent scanIntent = null;
    public Bitmap cachedBitmap;

    public EditText companyEdit = null;
    public Button addBusinessNumBtn, addProductBtn, bankSelectBtn, managerSelectBtn, headBackBtn, addBeiBtn, extendAppntBtn, cancelBeiBtn, saveAppntBtn, saveInsuranceBtn, tiaoguo;
    /**
     * Starts at 0 and is what both back paths, the header button and the hardware back key, pass
     * to setResult together with the "back" extra.
     */
    public int resultCode = 0;

    public PaperConfirmDialog paperDialog;
    public AlertDialog.Builder dateDialogBuilder;
    public LoadingDialog loadingDialog;
    public RelativeLayout companySpinnerBtn, idTypeLayout, idTypeBeiLayout, birthdayLayout, birthdayBeiLayout, managerCodeLayout, bankLayout, sexLayout, sexBeiLayout;
    public InformationEditText idNumEdit, nameEdit, sexEdit, birthdayEdit, addressEdit, idNumBeiEdit, nameBeiEdit, sexBeiEdit, birthdayBeiEdit, addressBeiEdit, idTypeEdit, idTypeBeiEdit;
    public EditText relationEdit, managerCodeEdit, bankEdit, siteCodeEdit;
    public ImageView photoImage, photoBeiImage, scanImage, recordImage;
    public LinearLayout productLayout, businessNumLayout, beiLayout, siteCodeLayout;
    public PolicyPresenter dataHelper = null;

    public FragmentManager fragmentManager;
    public TextView trainModeText, selfText;
    public SharedPreferences prefs;

    /**
     * Static, so every instance shares the last product lists received by the handler; the handler
     * overwrites both arrays on each product reply before filtering them.
     */
    public static String[] displayList = new String[]{};
    public static String[] valueList = new String[]{};
    /**
     * Array copy of managerCodes rebuilt in showFolders, because AlertDialog.setItems needs a
     * String array; the manager picker writes managerItems[which] into the manager field.
     */
    public String[] managerItems;
    public boolean recordFinished;
    public boolean managerLoadedFlag = false;// 是否请求过客户经理工号列表标志位 true:请求过 false：未请求过
    public ArrayList<String> managerCodes = new ArrayList<>(); //客户经理工号列表

    /**
     * Keeps only bank data. The three arguments are stored as references, so later changes made by
     * the caller to those lists show up here and in the bank picker.
     */
    @Override
    public void showFiles(ArrayList<String> names, ArrayList<String> codes, ArrayList<String> initials) {
        //这里只接受银行数据
        bankNames = names;
        bankCodes = codes;
        bankInitials = initials;
    }

    /**
     * Receives manager numbers; only codes is used and names is ignored. Clearing
     * managerLoadedFlag means that if the list came back empty, tapping the manager field asks for
     * a valid site code instead of re-sending the request.
     */
    @Override
    public void showFolders(ArrayList<String> names, ArrayList<String> codes) {
        managerCodes = codes;
        String[] result = new String[managerCodes.size()];
        for (int i = 0; i < managerCodes.size(); i++) {
            result[i] = managerCodes.get(i);
        }
        managerItems = result;
        //把是否加载过管理人员设置成false，以便可以再次查询
        managerLoadedFlag = false;
    }

    /*
        回调，接受请求工号的异常信息
     */
    @Override
    public void onError(Throwable e) {
        // loadingDialog is null after onDestroy, so the null check keeps a late error from
        // crashing. The flag reset makes an empty-list tap on the manager field ask for the site
        // code rather than request again.
        if (HostFragment.this.loadingDialog != null) HostFragment.this.loadingDialog.dismiss();
        //重置请求标志位，以便可以再次请求
        managerLoadedFlag = false;
        Toast.makeText(this.context, e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /*
        回调，请求客户经理工号的异常信息返回之后执行的代码
     */
    @Override
    public void showError(String message) {
        if (HostFragment.this.loadingDialog != null) HostFragment.this.loadingDialog.dismiss();
        //重置请求标志位，以便可以再次请求
        managerLoadedFlag = false;

        // Unlike onError, which only toasts, a server-side message is shown in a modal dialog with
        // one confirm button that has no listener.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
        alertDialog.setTitle(R.string.dialog_title_server_error).setMessage(message).setPositiveButton("确定",
                null).create();
        alertDialog.show();
    }

    public void onSessionClosed() {
    }

    /**
     * 连续点击过滤，1秒内的重复点击忽略
     */
    private static final int TIME_INTERVAL = 1000;
    /**
     * Time of the last accepted click in milliseconds; 0 means no click has been accepted yet.
     */
    public long lastClickTime = 0;

    /**
     * Returns true to drop a click that falls within TIME_INTERVAL of the last accepted one. Only
     * accepted clicks move lastClickTime, so a burst of taps cannot keep stretching the window.
     * Example: accepted at 5000 ms, a tap at 5800 returns true and keeps 5000; a tap at 6001 is
     * 1001 ms later, returns false and records 6001. Only the add-product button calls it.
     */
    public final boolean isRapidClick() {
        if (lastClickTime == 0) {
            lastClickTime = System.currentTimeMillis();
            return false;
        }
        long now = System.currentTimeMillis();

        if (now - lastClickTime > TIME_INTERVAL) {
            lastClickTime = now;
            return false;
        } else {
            return true;
        }
    }

    /**
     * Last application number accepted from the scanner or the two-step entry dialog; businessNums
     * holds the full list, capped at ten by both add paths, and numbers entered on this screen are
     * exactly 16 digits.
     */
    public String contNo = null;//投保单号
    public List<String> businessNums = new ArrayList<>(); //投保单列表
    public List<String> productIds = new ArrayList<>(); //险种
    public List<String> productNames = new ArrayList<>(); //险种名称
    /**
     * Code of the chosen bank, set from BankActivity's result or from the stored contract, and
     * passed with the bank name to saveContract.
     */
    public String bankCode = "";

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }

    /**
     * Display names for the identity-document picker. Position i pairs with idTypeCodes[i], so a
     * stored numeric code maps back to its name as idTypes[code - 4].
     */
    public String[] idTypes = new String[]{"身份证", "户口簿", "户籍证明", "中国护照", "台湾居民来往大陆通行证",
            "港澳居民来往内地通行证", "外国公民护照", "外国人永久居留证", "军官证", "其他", "出生医学证明", "港澳台居民居住证"};
    public String[] relations = new String[]{"祖父母", "雇主", "子女", "外祖父母", "雇员", "朋友",
            "孙子女", "外孙子女", "兄弟姐妹", "岳父母", "监护人", "被监护人", "本人", "公婆",
            "父母", "女婿", "亲属", "配偶", "儿媳"};
    public HashMap<String, String> relationCodeMap;
    /**
     * Codes "4" to "15" in the same order as idTypes. Example: picking the fourth entry stores
     * "7"; restoring "7" reads idTypes[7 - 4], which is that same fourth entry.
     */
    public String[] idTypeCodes = new String[]{"4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15"};
    /**
     * Nineteen single-letter relation codes, one per relations entry, skipping "O";
     * buildRelationMap and the relation picker both depend on the two arrays having the same
     * length and order.
     */
    public String[] letters = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "P", "Q", "R", "S", "T"};
    /**
     * idTypeCode and idTypeBeiCode stay "0" until a type is picked or restored, and the photo
     * buttons refuse to go on while the code is "0". An empty relationCode blocks recording.
     */
    public String idTypeCode = "0", idTypeBeiCode = "0", relationCode = "";
    public String recordType = "", insureType;
    public String recordId, recordPath;
    public Boolean isPractice = false;
    /**
     * skipScan starts from RecogniseRecordeActivity.isPractice and is toggled by the skip button
     * or set by the scan button; while it is false and the activity's workType is empty, the photo
     * and record buttons only show a hint. scanDone is set once the paper list is confirmed.
     */
    public boolean skipScan, scanDone;

    /**
     * Fills the form from arguments, the stored contract for AppState.contId, applicant and
     * insured rows, and the user's sales type. It then decides whether editing is allowed. It must
     * run after initViews, because every view field is dereferenced here.
     */
    public final void initData(){
        // context is the hosting activity; the entry dialog later casts it to Activity to call
        // runOnUiThread.
        context = this.getActivity();

        // The work_type argument is only a first value: a stored contract's operation replaces it,
        // and the channel check below reduces it to "Y" or "I".
        Bundle customerBundle = getArguments();
        if (customerBundle != null){
            recordType =  customerBundle.getString("work_type","");
        }
        // Practice mode starts with scanning already skipped, so the skip button is drawn in its
        // active style from the start.
        skipScan = RecogniseRecordeActivity.isPractice;
        if (skipScan){
            tiaoguo.setBackgroundResource(R.drawable.blue_circle_ego_solid);
            tiaoguo.setTextColor(getResources().getColor(com.drarara.cmskit.R.color.white));
        }

        // The company field gets a fixed default name and code tag; a non-empty company reply in
        // the handler replaces both with its first entry. The tag is what onClick sends as comCode
        // and what fetchData dereferences.
        dataHelper = new PolicyPresenter(this.context, this, this);
        companyEdit.setText("示例保险");
        companyEdit.setTag("24001");

        // Banks are requested at start-up so the picker usually has data by the time it is tapped;
        // the bank picker asks again if the list is still empty.
        dataHelper.loadBankList();
        buildRelationMap();

        // A saved contract is restored only when AppState.contId is set and ContractInfo.load
        // succeeds; otherwise the lists stay empty and the form starts blank.
        if (AppState.contId != null && !AppState.contId.equals("")) {
            ContractInfo cont = new ContractInfo();
            if (cont.load(AppState.contId)) {
                if (cont.getBusiNum() != null && !cont.getBusiNum().equals("")){
                    // Restored numbers go through appendBusinessNumRow, which only draws the row,
                    // unlike addBusinessNumber, which also calls ensureContract and
                    // rebindPolicyNo.
                    businessNums =  dataHelper.splitList(cont.getBusiNum());
                    for (String businessNum : businessNums) {
                        appendBusinessNumRow(businessNum);
                    }
                    AppState.businessNums = cont.getBusiNum();
                }

                if (cont.getRiskTypeDesc() != null && !cont.getRiskTypeDesc().equals("")){
                    // Codes and names are split from two separate stored strings and paired by
                    // index; the loop reads productNames.get(i) for every code, so the names must
                    // split into at least as many parts.
                    productIds = dataHelper.splitList(cont.getRiskType());
                    productNames = dataHelper.splitList(cont.getRiskTypeDesc());
                    for (int i = 0; i < productIds.size(); i++) {
                        addProductView(productNames.get(i), productIds.get(i), true);
                    }

                    AppState.businessNums = cont.getBusiNum();
                }


                managerCodeEdit.setText(cont.getProperson());
                bankEdit.setText(cont.getBankName());
                bankCode = cont.getBankCode();
                siteCodeEdit.setText(cont.getBankNetwork());
                recordType = cont.getOperation();
                // recordFinished, which locks the form and disables every row's delete button, is
                // set only for a contract with status "0" whose local video flag is 1.
                if (cont.getStatus().equals("0")){
                    int videoLocalFlag = PolicyDataHelper.getVideoLocalFlag(AppState.contId);
                    recordFinished = videoLocalFlag == 1 ? true : false;
                }
            }
        }

        // Applicant entries arrive in a fixed order: name, sex, birthday, address, ID number, ID
        // type code. A null or empty entry leaves its view unchanged.
        String[] appntInfos = dataHelper.getAppntInfo(AppState.contId);
        if (appntInfos != null && !appntInfos.toString().equals("")) {
            if (appntInfos[0] != null && !appntInfos[0].equals("")) {
                nameEdit.setText(appntInfos[0]);
            }
            if (appntInfos[1] != null && !appntInfos[1].equals("")) {
                sexEdit.setText(appntInfos[1]);
            }
            if (appntInfos[2] != null && !appntInfos[2].equals("")) {
                birthdayEdit.setText(appntInfos[2]);
            }
            if (appntInfos[3] != null && !appntInfos[3].equals("")) {
                addressEdit.setText(appntInfos[3]);
            }
            if (appntInfos[4] != null && !appntInfos[4].equals("")) {
                idNumEdit.setText(appntInfos[4]);
            }
            // The code "J" is treated as "15", the last entry. Other codes are parsed as numbers,
            // so "7" shows idTypes[3]. A non-numeric code stays in idTypeCode as given while the
            // displayed type is cleared.
            if (appntInfos[5] != null && !appntInfos[5].equals("")) {
                if ("J".equals(appntInfos[5])) {
                    idTypeCode = 15 + "";
                    idTypeEdit.setText(idTypes[ Integer.valueOf(idTypeCode ) - 4]);
                } else {
                    idTypeCode = appntInfos[5];
                    try {
                        idTypeEdit.setText(idTypes[Integer.valueOf(appntInfos[5]) - 4]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        idTypeEdit.setText("");
                    }
                }
            }
        }

        String[] insuredInfos = dataHelper.getInsuredInfo(AppState.contId);
        // The insured section is shown unless the array prints as exactly six nulls. Here an entry
        // is skipped when it is null or the text "null", whereas the applicant block skips empty
        // strings.
        if (insuredInfos != null && !Arrays.deepToString(insuredInfos).equals("[null, null, null, null, null, null]")) {
            beiLayout.setVisibility(View.VISIBLE);
            if (insuredInfos[0] != null && !insuredInfos[0].equals("null")) {
                nameBeiEdit.setText(insuredInfos[0]);
            }
            if (insuredInfos[1] != null && !insuredInfos[1].equals("null")) {
                sexBeiEdit.setText(insuredInfos[1]);
            }
            if (insuredInfos[2] != null && !insuredInfos[2].equals("null")) {
                birthdayBeiEdit.setText(insuredInfos[2]);
            }
            if (insuredInfos[3] != null && !insuredInfos[3].equals("null")) {
                addressBeiEdit.setText(insuredInfos[3]);
            }
            if (insuredInfos[4] != null && !insuredInfos[4].equals("null")) {
                idNumBeiEdit.setText(insuredInfos[4]);
            }
            if (insuredInfos[5] != null && !insuredInfos[5].equals("null")) {
                // Same code-to-name mapping as for the applicant, kept in idTypeBeiCode for the
                // insured save.
                if ("J".equals(insuredInfos[5])) {
                    idTypeBeiCode = 15 + "";
                    idTypeBeiEdit.setText(idTypes[ Integer.valueOf(idTypeBeiCode ) - 4]);
                } else {
                    idTypeBeiCode = insuredInfos[5];
                    try {
                        idTypeBeiEdit.setText(idTypes[Integer.valueOf(insuredInfos[5]) - 4]);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        idTypeBeiEdit.setText("");
                    }
                }
            }
            // Entry 6 is the relation letter; the map turns it back into its name. Example: "M" is
            // the thirteenth letter and shows relations[12]. A letter not in the map yields null
            // from get.
            if (insuredInfos[6] != null && !insuredInfos[6].equals("null")) {
                if (relationCodeMap != null) {
                    relationEdit.setText(relationCodeMap.get(insuredInfos[6]));
                    relationCode = insuredInfos[6];
                }
            }
        }

        // getArguments() is dereferenced without a check here and in initViews, so the fragment
        // must be created with an arguments Bundle.
        isPractice = this.getArguments().getBoolean("isPractice", false); //练习模式
        UserInfo userInfo = new UserInfo();
        userInfo.setUserId(AppState.userId);
        userInfo.load();

        insureType = userInfo.getChannel(); //加载销售员类型

        // Channel "B" or an operation of "Y" means an offline sale: the manager, bank and
        // site-code rows are shown and become required before recording. Anything else becomes "I"
        // with those rows hidden. disableEditing below can still force "I".
        if ("B".equals(insureType) || "Y".equals(recordType)){ //线下操作
            recordType = "Y";
            managerCodeLayout.setVisibility(View.VISIBLE);
            bankLayout.setVisibility(View.VISIBLE);
            siteCodeLayout.setVisibility(View.VISIBLE);
        }else {
            recordType = "I";
            managerCodeLayout.setVisibility(View.GONE);
            bankLayout.setVisibility(View.GONE);
            siteCodeLayout.setVisibility(View.GONE);
        }

        SqlQueryHelper sqlQueryHelper = new SqlQueryHelper();
        // contId is concatenated into the SQL text, so its quotes are doubled first; a null contId
        // ends up in the query as the text null inside the quotes.
        String isEHomeQuery = "SELECT IsEhome FROM LSContExp WHERE ContId = '" + escapeSql(AppState.contId) + "'";
        String isSelfInsuranceQuery = "SELECT SelfInsure FROM LSContExp WHERE ContId = '" + escapeSql(AppState.contId) + "'";
        String isEHome = sqlQueryHelper.queryValue(isEHomeQuery);
        String isSelfInsurance = sqlQueryHelper.queryValue(isSelfInsuranceQuery);
        if (isSelfInsurance != null && !"".equals(isSelfInsurance)) {
            isSelfInsurance.toUpperCase();
        }
        // eHomeMode was first read from the isEHome argument in initViews; it is now replaced by
        // whether the contract's IsEhome column holds any non-empty value, while zxingMode keeps
        // its argument value.
        eHomeMode = !(isEHome == null || "".equals(isEHome));

        // Any of the three states locks the form. Only when none holds do the text fields
        // themselves get click listeners that open the pickers; the surrounding layouts got
        // listeners in initViews, and disableEditing disables those layouts.
        if (eHomeMode || zxingMode || recordFinished) {
            this.disableEditing();
        }

        if (!eHomeMode && !zxingMode && !recordFinished) {
            idTypeEdit.setOnClickListener(this);
            idTypeBeiEdit.setOnClickListener(this);
            sexEdit.setOnClickListener(this);
            sexBeiEdit.setOnClickListener(this);
            birthdayEdit.setOnClickListener(this);
            birthdayBeiEdit.setOnClickListener(this);
        }

        // The self-insured label is shown only when the SelfInsure value equals "Y" exactly; null
        // or empty hides it.
        selfText.setVisibility("Y".equals(isSelfInsurance) ? View.VISIBLE : View.GONE);
    }

    // 对拼接进SQL语句的值转义单引号
    private static String escapeSql(String value) {
        // Doubles each single quote so the value stays one SQL string literal: "a'b" becomes
        // "a''b". null is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Maps each relation letter to its display name for restoring a stored code; the picker goes
     * the other way using the same index into both arrays.
     */
    public final void buildRelationMap() {
        relationCodeMap = new HashMap<String, String>();
        for (int i = 0; i < relations.length; i++) {
            relationCodeMap.put(letters[i], relations[i]);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_recognise, container, false);
        // Views are bound here, before onActivityCreated runs initData, which writes into them.
        initViews(view, savedInstanceState);

        return view;
    }

    public void initViews(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both mode flags come from arguments first; initData later overwrites eHomeMode from the
        // database.
        eHomeMode = this.getArguments().getBoolean("isEHome", false);
        zxingMode = this.getArguments().getBoolean("isZXing", false);
        managerSelectBtn = ((Button) view.findViewById(R.id.btn_select_manager));
        managerSelectBtn.setOnClickListener(this);
        managerCodeLayout = (RelativeLayout) view.findViewById(R.id.rl_manager_code);
        bankLayout = (RelativeLayout) view.findViewById(R.id.rl_select_bank);
        bankLayout.setOnClickListener(this);
        siteCodeLayout = (LinearLayout) view.findViewById(R.id.ll_site_code);
        bankSelectBtn = (Button) view.findViewById(R.id.btn_select_bank);
        bankSelectBtn.setOnClickListener(this);
        addProductBtn = (Button) view.findViewById(R.id.btn_dlt_add_product);
        addProductBtn.setOnClickListener(this);
        relationEdit = (EditText) view.findViewById(R.id.recognizee_relation);
        relationEdit.setOnClickListener(this);
        managerCodeEdit = (EditText) view.findViewById(R.id.et_manager_code);
        managerCodeEdit.setOnClickListener(this);
        bankEdit = (EditText) view.findViewById(R.id.et_bank);
        bankEdit.setOnClickListener(this);
        siteCodeEdit = (EditText) view.findViewById(R.id.et_site_code);
        idTypeLayout = (RelativeLayout) view.findViewById(R.id.select_id_type);
        idTypeLayout.setOnClickListener(this);
        idTypeBeiLayout = (RelativeLayout) view.findViewById(R.id.select_id_type_bei);
        idTypeBeiLayout.setOnClickListener(this);
        idTypeEdit = (InformationEditText) view.findViewById(R.id.tv_id_type);
        idTypeBeiEdit = (InformationEditText) view.findViewById(R.id.tv_id_type_bei);
        productLayout = (LinearLayout) view.findViewById(R.id.ll_product);
        businessNumLayout = (LinearLayout) view.findViewById(R.id.ll_business_num);
        sexLayout = (RelativeLayout) view.findViewById(R.id.select_sex);
        sexLayout.setOnClickListener(this);
        sexBeiLayout = (RelativeLayout) view.findViewById(R.id.select_sex_bei);
        sexBeiLayout.setOnClickListener(this);
        extendAppntBtn = ((Button) view.findViewById(R.id.btn_extend_appnt));
        extendAppntBtn.setOnClickListener(this);
        birthdayBeiLayout = (RelativeLayout)view.findViewById(R.id.btn_birthday_bei);
        birthdayBeiLayout.setOnClickListener(this);
        saveAppntBtn = ((Button) view.findViewById(R.id.btn_save_appnt));
        saveAppntBtn.setOnClickListener(this);
        saveInsuranceBtn = (Button) view.findViewById(R.id.btn_save_insurance);
        saveInsuranceBtn.setOnClickListener(this);
        birthdayLayout = (RelativeLayout) view.findViewById(R.id.btn_birthday);
        birthdayLayout.setOnClickListener(this);
        trainModeText = (TextView) view.findViewById(R.id.tv_is_train_mode);
        selfText = (TextView) view.findViewById(R.id.tv_is_self);
        // Besides setting the label, this call loads prefs, which the header back button later
        // uses to switch training mode off.
        updateTrainModeVisibility(trainModeText);
        photoImage = (ImageView) view.findViewById(R.id.iv_dlt_paizhao);
        photoImage.setOnClickListener(this);
        photoBeiImage = (ImageView) view.findViewById(R.id.iv_dlt_paizhao_bei);
        photoBeiImage.setOnClickListener(this);
        idNumEdit = (InformationEditText) view.findViewById(R.id.tv_idNum);
        nameEdit = (InformationEditText) view.findViewById(R.id.tv_name);
        sexEdit = (InformationEditText) view.findViewById(R.id.tv_sex);
        birthdayEdit = (InformationEditText) view.findViewById(R.id.tv_birthday);
        addressEdit = (InformationEditText) view.findViewById(R.id.tv_address);

        idNumBeiEdit = (InformationEditText) view.findViewById(R.id.tv_idNum_bei);
        nameBeiEdit = (InformationEditText) view.findViewById(R.id.tv_name_bei);
        sexBeiEdit = (InformationEditText) view.findViewById(R.id.tv_sex_bei);
        birthdayBeiEdit = (InformationEditText) view.findViewById(R.id.tv_birthday_bei);
        addressBeiEdit = (InformationEditText) view.findViewById(R.id.tv_address_bei);

        recordImage = ((ImageView) view.findViewById(R.id.iv_dlt_luxiang));
        recordImage.setOnClickListener(this);
        scanImage = ((ImageView) view.findViewById(R.id.iv_dlt_saomiao));
        scanImage.setOnClickListener(this);
        tiaoguo = (Button) view.findViewById(R.id.iv_dlt_tiaoguo);
        tiaoguo.setOnClickListener(this);
        addBusinessNumBtn = (Button) view.findViewById(R.id.iv_dlt_add_bussinessNum);
        addBusinessNumBtn.setOnClickListener(this);

        companySpinnerBtn = (RelativeLayout) view.findViewById(R.id.company_spinner_btn);
        companySpinnerBtn.setOnClickListener(this);

        companyEdit = (EditText) view.findViewById(R.id.company_spinner_et);

        // Transactions from this activity-level manager place the video fragment into
        // R.id.fragment_content_q.
        fragmentManager = getActivity().getSupportFragmentManager();

        headBackBtn = (Button) view.findViewById(R.id.recognise_head_back);
        headBackBtn.setOnClickListener(this);

        addBeiBtn = (Button) view.findViewById(R.id.btn_add_bei);
        addBeiBtn.setOnClickListener(this);
        beiLayout = (LinearLayout) view.findViewById(R.id.ll_bei);
        LinearLayout selectCompany = (LinearLayout) view.findViewById(R.id.select_company);

        cancelBeiBtn = (Button) view.findViewById(R.id.cancel_bei);
        cancelBeiBtn.setOnClickListener(this);
        // Shown during recording setup and by fetchData; onDestroy nulls it, which is why the
        // callbacks and handler check for null and fetchData recreates it.
        loadingDialog = new LoadingDialog(getActivity());

        siteCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Requests the manager list each time the site code reaches exactly 14 characters
                // and marks a request as made; shorter or longer codes do nothing, and each new
                // 14-character edit requests again.
                if (siteCodeEdit.getText().length() == 14) {
                    dataHelper.loadManagerList(s.toString());
                    managerLoadedFlag = true;
                }
            }
        });
    }

    /*
    根据本地的训练模式设置训练word是否显示

     */
    public final void updateTrainModeVisibility(TextView trainModeT) {
        // INVISIBLE keeps the label's space in the layout, so the form does not shift when
        // training mode changes.
        prefs = getActivity().getSharedPreferences("config", Context.MODE_PRIVATE);

        Boolean isTrainMode = prefs.getBoolean("isTrainMode", false);
        if (isTrainMode) {
            trainModeT.setVisibility(View.VISIBLE);
        } else {
            trainModeT.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK is ignored, including a cancelled scan, product or bank
        // choice.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 100, 1 and 520 match this class's calls to the QR scanner, ProductActivity and
                // BankActivity; 1411 copies an image returned in data, and 1400 shows the image at
                // the already known recordPath.
                case 1411:
                    saveCapturedImage(data);
                    break;
                case 1400:
                    showRecordedImage();

                    break;
                case 100:// 扫描二维码后返回
                    if (data != null) {
                        // A scanned number must be exactly 16 characters, all digits and not yet
                        // listed. Example: a 15-character result is rejected as too short and
                        // nothing is added; a new 16-digit one is added through addBusinessNumber.
                        this.contNo = data.getExtras().getString("result");
                        if (this.contNo.length() < 16) {
                            Toast.makeText(this.context, "投保单号不足16位。", Toast.LENGTH_SHORT).show();
                        } else if (this.contNo.length() > 16) {
                            Toast.makeText(this.context, "投保单号大于16位。", Toast.LENGTH_SHORT).show();
                        } else if (CommonUtil.isAllDigits(this.contNo)) {
                            if (dataHelper.addUnique(businessNums, this.contNo)) {
                                addBusinessNumber(this.contNo);
                            } else {
                                Toast.makeText(this.context, "投保单号重复", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this.context, "投保单号必须为数字", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case 1:
                    String riskname = data.getStringExtra("riskName");
                    String riskcode = data.getStringExtra("riskCode");
                    // 布局管理器
                    RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // 产品条目布局
                    final RelativeLayout product_layout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.main_third_item, null);
                    // Builds the row for the chosen product. Its delete button removes the code by
                    // the row's tag and the name captured here, then removes the row from the
                    // layout.
                    final TextView product_name = (TextView) product_layout.findViewById(R.id.product_name);
                    Button delete = (Button) product_layout.findViewById(R.id.btn_delete);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            productIds.remove(product_name.getTag().toString());
                            dataHelper.joinList(productIds);
                            productNames.remove(riskname);
                            productLayout.removeView(product_layout);
                        }
                    });
                    // Only a code that addUnique accepts gets its row shown and its name appended;
                    // a duplicate leaves both lists and the layout unchanged.
                    if (dataHelper.addUnique(productIds, riskcode)) {
                        product_name.setText(riskname);
                        product_name.setTag(riskcode);
                        productNames.add(riskname);
                        productLayout.addView(product_layout, mParams);
                    } else {
                        Toast.makeText(context, "产品不能重复选择。", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // The bank result carries a display name for the field and a code kept in bankCode
                // for saveContract.
                case 520:
                    //银行数据
                    bankEdit.setText(data.getStringExtra("bankName"));
                    bankCode = data.getStringExtra("bankCode");
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Read before the switch because several cases need them; a missing company tag becomes an
        // empty comCode.
        String appntIdtype = idTypeEdit.getText().toString();
        Object comCodeTag = companyEdit.getTag();
        String companyCode = comCodeTag != null ? comCodeTag.toString() : "";

        switch (v.getId()) {
            //弹出投保人出生日期选择框
            case R.id.tv_birthday:
            case R.id.btn_birthday:
                dateDialogBuilder = new AlertDialog.Builder(
                        getActivity());
                // 获取布局
                LinearLayout dateLayout = (LinearLayout) getActivity()
                        .getLayoutInflater()
                        .inflate(R.layout.dialog_date, null);
                datePicker = (DatePicker) dateLayout
                        .findViewById(R.id.dpPicker);
                // Dates after today cannot be picked. The dialog opens at the current birthday:
                // "1990-05-07" becomes updateDate(1990, 4, 7) because Calendar months start at 0.
                // Empty or unparsable text throws ParseException, which is caught, and the picker
                // opens at today.
                datePicker.setMaxDate(new Date().getTime());
                datePicker.setCalendarViewShown(false);
                Calendar cal = Calendar.getInstance();
                try {
                    if (birthdayEdit.getText() == null) {
                        cal.setTimeInMillis(System.currentTimeMillis());
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date date = sdf.parse(birthdayEdit.getText().toString());
                        cal.setTime(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                datePicker.updateDate(cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                dateDialogBuilder.setView(dateLayout);
                dateDialogBuilder.setTitle("设置日期信息");
                dateDialogBuilder.setPositiveButton("确  定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Adds 1 back to the zero-based month and pads month and day, so
                                // the picker's (1990, 4, 7) is written as "1990-05-07", the same
                                // format parsed when the dialog opens.
                                StringBuffer dateSb = new StringBuffer();
                                dateSb.append(String.format("%d-%02d-%02d",
                                        datePicker.getYear(),
                                        datePicker.getMonth() + 1,
                                        datePicker.getDayOfMonth()));
                                birthdayEdit.setText(dateSb.toString());
                                dialog.cancel();
                            }
                        });
                dateDialogBuilder.setNegativeButton("取  消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        });
                AlertDialog dateDialog = dateDialogBuilder.create();
                dateDialog.show();
                break;

            case R.id.btn_birthday_bei:
            case R.id.tv_birthday_bei:
                dateDialogBuilder = new AlertDialog.Builder(
                        getActivity());
                // 获取布局
                LinearLayout dateLayoutBei = (LinearLayout) getActivity()
                        .getLayoutInflater()
                        .inflate(R.layout.dialog_date, null);
                // Both date dialogs store their picker in the same field, and each confirm
                // callback reads whatever picker the field holds at click time.
                datePicker = (DatePicker) dateLayoutBei
                        .findViewById(R.id.dpPicker);
                datePicker.setMaxDate(new Date().getTime());
                datePicker.setCalendarViewShown(false);
                Calendar calBei = Calendar.getInstance();
                try {
                    if (birthdayBeiEdit.getText() == null) {
                        calBei.setTimeInMillis(System.currentTimeMillis());
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                        Date dateBei = sdf.parse(birthdayBeiEdit.getText().toString());
                        calBei.setTime(dateBei);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                datePicker.updateDate(calBei.get(Calendar.YEAR),
                        calBei.get(Calendar.MONTH), calBei.get(Calendar.DAY_OF_MONTH));
                dateDialogBuilder.setView(dateLayoutBei);
                dateDialogBuilder.setTitle("设置日期信息");
                dateDialogBuilder.setPositiveButton("确  定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                StringBuffer dateSb = new StringBuffer();
                                dateSb.append(String.format("%d-%02d-%02d",
                                        datePicker.getYear(),
                                        datePicker.getMonth() + 1,
                                        datePicker.getDayOfMonth()));
                                birthdayBeiEdit.setText(dateSb);
                                dialog.cancel();
                            }
                        });
                dateDialogBuilder.setNegativeButton("取  消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        });
                AlertDialog dateDialogBei = dateDialogBuilder.create();
                dateDialogBei.show();
                break;

            case R.id.btn_dlt_add_product:
                // Repeated taps within a second are dropped. Ten products is the limit, and with
                // an empty company field a hint is shown instead; otherwise ProductActivity opens
                // with the company code.
                if (isRapidClick()) return;
                if (productIds.size() == 10) {
                    Toast.makeText(this.context, "产品最多添加10条。", Toast.LENGTH_SHORT).show();
                } else if (companyEdit.getText().toString().trim().equals("")) {
                    addProductBtn.setClickable(true);
                    ToastUtil.show(context, "正在获取保险公司", Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(getActivity(), ProductActivity.class);
                    intent.putExtra("comCode", companyCode);
                    startActivityForResult(intent, 1);
                }
                break;
            // Copies the applicant's fields, displayed ID type, type code and cached photo if any
            // into the insured section, then clears both sections' change marks, so a later
            // insured save can reuse the applicant's ID image instead of a new scan.
            case R.id.btn_extend_appnt:
                //获取当前的投保人数据填充被保人
                idNumBeiEdit.setText(idNumEdit.getText().toString());
                nameBeiEdit.setText(nameEdit.getText().toString());
                addressBeiEdit.setText(addressEdit.getText().toString());
                sexBeiEdit.setText(sexEdit.getText().toString());
                birthdayBeiEdit.setText(birthdayEdit.getText().toString());
                idTypeBeiEdit.setText(appntIdtype);
                if (cachedBitmap != null)
                    photoBeiImage.setImageBitmap(cachedBitmap);

                // isFinishOrNot sends the insured save down its reuse branch; clearing isZXing and
                // isAudioOrNot removes any earlier demand to recopy or rescan.
                RecogniseRecordeActivity.isFinishOrNot = true;
                RecogniseRecordeActivity.isZXing = false;
                RecogniseRecordeActivity.isAudioOrNot = false;
                idTypeBeiCode = idTypeCode;

                //初始化修改标志位
                nameEdit.setHasChange(false);
                birthdayEdit.setHasChange(false);
                addressEdit.setHasChange(false);
                idNumEdit.setHasChange(false);
                sexEdit.setHasChange(false);
                idTypeEdit.setHasChange(false);

                nameBeiEdit.setHasChange(false);
                birthdayBeiEdit.setHasChange(false);
                addressBeiEdit.setHasChange(false);
                idNumBeiEdit.setHasChange(false);
                sexBeiEdit.setHasChange(false);
                idTypeBeiEdit.setHasChange(false);
                break;
            case R.id.btn_save_appnt:
                // Checks run in order and the first failure shows one toast: all six fields
                // filled, a valid name, the birth-certificate rule, then for the three listed ID
                // types a 15- or 18-character number consistent with birthday and sex. Each break
                // leaves the switch without saving.
                if (nameEdit.getText().toString().trim().equals("") || sexEdit.getText().toString().equals("") || birthdayEdit.getText().toString()
                        .equals("") || addressEdit.getText().toString().trim().equals("") ||
                        idNumEdit.getText().toString().trim().equals("") || appntIdtype.equals("")) {
                    Toast.makeText(this.context, "请完善投保人信息", Toast.LENGTH_SHORT).show();
                } else if (!CommonUtil.isValidName(nameEdit.getText().toString())) {
                    Toast.makeText(this.context, "姓名输入错误", Toast.LENGTH_SHORT).show();
                } else {
                    if ("出生医学证明".equals(appntIdtype)) {
                        String checkBirthResult = validateBirthCertificate(birthdayEdit.getText().toString().trim(),
                                idNumEdit.getText().toString());
                        if (!"success".equals(checkBirthResult)) {
                            Toast.makeText(this.context, checkBirthResult, Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    if ((appntIdtype.equals("身份证")) || (appntIdtype.equals("户口簿")) || (appntIdtype.equals("港澳台居民居住证"))) {
                        if (idNumEdit.length() != 18 && idNumEdit.length() != 15) {
                            Toast.makeText(this.context, "请输入完整的投保人证件号。", Toast.LENGTH_SHORT).show();
                            break;
                        } else if (!new IdCardValidator().isValidIdCard(idNumEdit.getText().toString().trim(),
                                birthdayEdit.getText().toString().trim(),
                                sexEdit.getText().toString().trim())) {
                            Toast.makeText(this.context, "证件号码不正确！请检查证件中的出生日期、性别是否与输入相符",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    // Saving also needs an applicant ID image on file; scanType is set to "A"
                    // before saveRecord writes the applicant.
                    if (dataHelper.hasScanFile("A")) {
                        AppState.scanType = "A";
                        PolicyPresenter.saveRecord(this.context, nameEdit.getText().toString(),
                                sexEdit.getText().toString(), birthdayEdit.getText().toString(),
                                addressEdit.getText().toString(), idNumEdit.getText().toString(),
                                idTypeCode, AppState.contId, relationCode);
                        Toast.makeText(this.context, "保存成功。", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this.context, "请录入投保人身份证图像信息。", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.btn_save_insurance:
                // Same checks as the applicant save, except the ID-number check runs before the
                // birth-certificate rule.
                String insuredIDtype = idTypeBeiEdit.getText().toString();
                if (nameBeiEdit.getText().toString().trim().equals("") || sexBeiEdit.getText().toString().equals("") || birthdayBeiEdit.getText().toString()
                        .equals("") || addressBeiEdit.getText().toString().trim().equals("") ||
                        idNumBeiEdit.getText().toString().trim().equals("") || insuredIDtype.equals("")) {
                    Toast.makeText(this.context, "请完善被保人信息", Toast.LENGTH_SHORT).show();
                } else if (!CommonUtil.isValidName(nameBeiEdit.getText().toString())) {
                    Toast.makeText(this.context, "姓名输入错误", Toast.LENGTH_SHORT).show();
                } else {
                    if ((insuredIDtype.equals("身份证")) || (insuredIDtype.equals("户口簿")) || (insuredIDtype.equals("港澳台居民居住证"))) {
                        if (idNumBeiEdit.length() != 18 && idNumBeiEdit.length() != 15) {
                            Toast.makeText(this.context, "请输入完整的被保人证件号。", Toast.LENGTH_SHORT).show();
                            break;
                        } else if (!new IdCardValidator().isValidIdCard(idNumBeiEdit.getText().toString().trim(),
                                birthdayBeiEdit.getText().toString().trim(),
                                sexBeiEdit.getText().toString().trim())) {
                            Toast.makeText(this.context, "证件号码号码不正确！请检查证件中的出生日期、性别是否与输入相符",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    if (insuredIDtype.equals("出生医学证明")) {
                        //校验被保险人的年龄
                        String checkBirthResult = validateBirthCertificate(birthdayBeiEdit.getText().toString().trim(),
                                idNumBeiEdit.getText().toString());
                        if (!"success".equals(checkBirthResult)) {
                            Toast.makeText(this.context, checkBirthResult, Toast.LENGTH_SHORT).show();
                            break;
                        }
                    }
                    // After the copy button, this branch decides whether the copy still holds.
                    // Changed applicant fields, or an applicant photo taken since, set isZXing and
                    // ask for a new copy or scan; changed insured fields set isAudioOrNot and ask
                    // for a rescan. Both flags stay set until the copy button or a new insured
                    // photo clears them.
                    if (RecogniseRecordeActivity.isFinishOrNot) {
                        if (isAppntDirty() || RecogniseRecordeActivity.isZXing) {
                            RecogniseRecordeActivity.isZXing = true;
                            Toast.makeText(this.context, "投保人信息有改变,被保人信息需重新同步或重新扫描", Toast.LENGTH_SHORT).show();
                        } else if (isInsuredDirty() || RecogniseRecordeActivity.isAudioOrNot) {
                            RecogniseRecordeActivity.isAudioOrNot = true;
                            Toast.makeText(this.context, "被保人信息有改变重新扫描", Toast.LENGTH_SHORT).show();
                        } else {
                            // When the copy holds, any existing insured ID image file is deleted
                            // and the applicant's image file id is saved for the insured before
                            // the record is written; with no applicant image id on file nothing is
                            // saved.
                            String imagepath = "";
                            SqlQueryHelper helper = new SqlQueryHelper();
                            imagepath = helper.queryValue("select filepath from LSRecord  where ContId='" +
                                    escapeSql(AppState.contId) + "' and OperationType = 'IIDPic'");
                            // queryValue() is assumed to return non-null here. The imageid check below
                            // does test for null.
                            if (!imagepath.equals("")) {
                                //删除原有证件影像件
                                File file = new File(imagepath);
                                file.delete();
                            }
                            //获取路径保存
                            String imageid = helper.queryValue("select fileid from LSRecord  where ContId='" +
                                    escapeSql(AppState.contId) + "' and OperationType = 'AIDPic'");
                            if (imageid != null && !imageid.equals("")) {
                                AppState.scanType = "I";
                                dataHelper.saveIdPhoto(imageid);
                                PolicyPresenter.saveRecord(this.context, nameBeiEdit.getText().toString(),
                                        sexBeiEdit.getText().toString(), birthdayBeiEdit.getText().toString(),
                                        addressBeiEdit.getText().toString(), idNumBeiEdit.getText().toString(),
                                        idTypeBeiCode, AppState.contId, relationCode);
                                Toast.makeText(this.context, "保存成功", Toast.LENGTH_LONG).show();
                            } else
                                Toast.makeText(this.context, "请录入投保人身份证图像信息。", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        // Without a copy the insured needs an own ID image; ensureContract runs
                        // before saveRecord writes the insured.
                        if (dataHelper.hasScanFile("I")) {
                            AppState.scanType = "I";
                            dataHelper.ensureContract(isPractice, recordType);
                            PolicyPresenter.saveRecord(this.context, nameBeiEdit.getText().toString(),
                                    sexBeiEdit.getText().toString(), birthdayBeiEdit.getText().toString(),
                                    addressBeiEdit.getText().toString(), idNumBeiEdit.getText().toString(),
                                    idTypeBeiCode, AppState.contId, relationCode);
                            Toast.makeText(this.context, "保存成功。", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this.context, "请录入被保人身份证图像信息。", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case R.id.select_id_type:
            case R.id.tv_id_type:
                AlertDialog.Builder builderIdType = new AlertDialog.Builder(
                        getActivity());
                builderIdType.setTitle("请选择证件类型").setItems(idTypes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The picked position sets both the displayed name and the code,
                                // so the first entry stores "4".
                                idTypeEdit.setText(idTypes[which]);
                                idTypeCode = idTypeCodes[which];
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.select_id_type_bei:
            case R.id.tv_id_type_bei:
                AlertDialog.Builder builderIdTypeBei = new AlertDialog.Builder(
                        getActivity());
                builderIdTypeBei.setTitle("请选择证件类型").setItems(idTypes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                idTypeBeiEdit.setText(idTypes[which]);
                                idTypeBeiCode = idTypeCodes[which];
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.select_sex:
            case R.id.tv_sex:
                AlertDialog.Builder builderSex = new AlertDialog.Builder(
                        getActivity());
                builderSex.setTitle("请选择性别").setItems(new String[]{"男", "女"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    sexEdit.setText("男");
                                } else {
                                    sexEdit.setText("女");
                                }
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.select_sex_bei:
            case R.id.tv_sex_bei:
                AlertDialog.Builder builderBeiSex = new AlertDialog.Builder(
                        getActivity());
                builderBeiSex.setTitle("请选择性别").setItems(
                        new String[]{"男", "女"},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    sexBeiEdit.setText("男");
                                } else {
                                    sexBeiEdit.setText("女");
                                }
                                dialog.dismiss();
                            }
                        }).show();
                break;
            case R.id.iv_dlt_paizhao:
                // With an empty workType a photo is refused until scanning has been done or
                // skipped. A type code still at "0" means no ID type was chosen and stops here;
                // otherwise fetchRecordPaths fills recordId and recordPath for showRecordedImage.
                if ("".equals(RecogniseRecordeActivity.workType) && !skipScan) {
                    Toast.makeText(context, "如要跳过扫描请点击扫描并记得补充扫描", Toast.LENGTH_LONG).show();
                    break;
                }
                AppState.scanType = "A";
                if(idTypeCode.equals("0")){
                    Toast.makeText(this.context, "请先选择证件类型", Toast.LENGTH_LONG).show();
                }else{
                    // Paths are fetched only when contId is non-empty after ensureContract.
                    dataHelper.ensureContract(isPractice, recordType);
                    if (AppState.contId != null && !AppState.contId.equals("")) {
                        fetchRecordPaths();
                    }
                }
                break;
            case R.id.iv_dlt_paizhao_bei:
                if ("".equals(RecogniseRecordeActivity.workType) && !skipScan) {
                    Toast.makeText(context, "如要跳过扫描请点击扫描并记得补充扫描", Toast.LENGTH_LONG).show();
                    break;
                }
                AppState.scanType = "I";
                if(idTypeBeiCode.equals("0")){
                    Toast.makeText(this.context, "请先选择证件类型", Toast.LENGTH_LONG).show();
                }else{
                    dataHelper.ensureContract(isPractice, recordType);
                    if (AppState.contId != null && !AppState.contId.equals("")) {
                        fetchRecordPaths();
                    }
                }
                break;
            case R.id.iv_dlt_saomiao:
                // 扫描添加投保单号
                if (businessNums.size() == 10) {
                    Toast.makeText(this.context, "投保单号最多录制10条", Toast.LENGTH_SHORT).show();
                } else {
                    // Opening the scanner counts as having scanned, which lifts the scan-first
                    // hint on the photo and record buttons even if the scan is then cancelled.
                    skipScan = true;
                    scanIntent = new Intent(this.context, CaptureActivity2.class);
                    scanIntent.putExtra("type", "0");
                    startActivityForResult(scanIntent, 100);
                }
                break;
            //跳过按钮
            case R.id.iv_dlt_tiaoguo:
                // Toggles skipScan and swaps the button between its active blue style and the
                // plain orange one.
                if (!skipScan){
                    skipScan = true;
                    tiaoguo.setBackgroundResource(R.drawable.blue_circle_ego_solid);
                    tiaoguo.setTextColor(getResources().getColor(com.drarara.cmskit.R.color.white));
                }else {
                    skipScan = false;
                    tiaoguo.setBackgroundResource(R.drawable.orange_circle_ego);
                    tiaoguo.setTextColor(getResources().getColor(com.drarara.cmskit.R.color.orange));
                }
                break;
            case R.id.iv_dlt_add_bussinessNum:
                if (businessNums.size() == 10) {
                    Toast.makeText(this.context, "投保单号最多录制10条", Toast.LENGTH_SHORT).show();
                } else {
                    // Manual entry takes two dialogs: the first accepts exactly 16 digits, the
                    // second must repeat it; only a matching number not yet listed is added. Both
                    // fields are limited to 16 characters.
                    final EditText contNoEdit = new EditText(context);
                    contNoEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    contNoEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                    // Created once and shared by both entry fields; it limits typing to the
                    // characters of R.string.digits_for_businum. From API 26 the Locale
                    // constructor is used, below it the no-argument one.
                    if (digitsListener == null) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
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
                    contNoEdit.setKeyListener(digitsListener);

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setTitle(R.string.input_appnt_num).setIcon(R.mipmap.ic_launcher).setView(contNoEdit).setNegativeButton("取消",
                            null);
                    alertDialog.setPositiveButton("下一步", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String contNoOne = contNoEdit.getText().toString();
                            // The first entry must be exactly 16 digits. Only then is the
                            // confirmation dialog shown.
                            if (contNoOne.equals("") || contNoOne.length() != 16 || !CommonUtil.isAllDigits(contNoOne)) {
                                Toast.makeText(context, "投保单号输入错误。", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            final EditText contNoConfirmEdit = new EditText(context);
                            contNoConfirmEdit.setKeyListener(digitsListener);
                            contNoConfirmEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                            alertDialog.setTitle("请再次输入投保单号").setIcon(R.mipmap.ic_launcher).setView(contNoConfirmEdit).setNegativeButton("取消", null);
                            alertDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    final String contNoTwo = contNoConfirmEdit.getText().toString();
                                    // A mismatch shows a toast and adds nothing; a repeated number
                                    // is refused as a duplicate.
                                    if (contNoOne.equals(contNoTwo)) {
                                        if (dataHelper.addUnique(businessNums, contNoOne)) {
                                            // 如果保单号有效则添加保单号
                                            contNo = contNoTwo;
                                            addBusinessNumber(contNo);
                                            return;
                                        } else {
                                            Toast.makeText(context, "投保单号重复", Toast.LENGTH_SHORT).show();
                                            return;
                                        }
                                    } else {
                                        ((Activity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, "两次输入的投保单号不一致！", Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    }
                                }
                            });

                            alertDialog.show();

                        }
                    });
                    alertDialog.show();
                }
                break;
            case R.id.iv_dlt_luxiang:
                // Recording starts only after a fixed sequence of checks, each stopping with a
                // toast: scanning done or skipped, at least one application number, applicant and
                // insured rows in the database, ID images, offline fields, a relation, a company
                // and products, and at least 200 MB of storage.
                if ("".equals(RecogniseRecordeActivity.workType) && !skipScan){
                    Toast.makeText(context, "如要跳过扫描请点击扫描并记得补充扫描", Toast.LENGTH_LONG).show();
                } else if(businessNums.size() < 1){
                    Toast.makeText(this.context, "请录入投保单号", Toast.LENGTH_SHORT).show();
                }else{
                    SqlQueryHelper helper = new SqlQueryHelper();
                    String appntno = helper.queryValue("select appntno from lsappnt where contno ='" +
                            escapeSql(AppState.contId) + "'");
                    // queryValue results are compared with both the empty string and the text
                    // "null" before counting as present.
                    if(!appntno.equals("")&& !appntno.equals("null")) {
                        String insuredno = helper.queryValue("select insuredno from lsinsured where contno ='" +
                                escapeSql(AppState.contId) + "'");
                        if(!insuredno.equals("")&& !insuredno.equals("null")){
                            // In eHomeMode or zxingMode only an applicant image without an insured
                            // image blocks recording; otherwise both images are required,
                            // applicant checked first.
                            if (eHomeMode || zxingMode){
                                if (dataHelper.hasScanFile("A")
                                        && !dataHelper.hasScanFile("I")) {
                                    Toast.makeText(this.context, "请录入被保人身份证图像信息并保存。", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }else{
                                if (!dataHelper.hasScanFile("A")) {
                                    Toast.makeText(this.context, "请录入投保人身份证图像信息并保存。", Toast.LENGTH_SHORT).show();
                                    break;
                                }else if(!dataHelper.hasScanFile("I")){
                                    Toast.makeText(this.context, "请录入被保人身份证图像信息并保存。", Toast.LENGTH_SHORT).show();
                                    break;
                                }
                            }
                                // Offline sales need site code, bank and manager number, checked
                                // in that order.
                                if (insureType.equals("B") || recordType.equals("Y")) { //线下操作
                                    if (siteCodeEdit.getText().toString().equals("")) {
                                        Toast.makeText(this.context, "请输入网点编码", Toast.LENGTH_LONG).show();
                                        break;
                                    } else if (bankEdit.getText().toString().equals("")) {
                                        Toast.makeText(this.context, "请选择银行", Toast.LENGTH_LONG).show();
                                        break;
                                    } else if (managerCodeEdit.getText().toString().equals("")) {
                                        Toast.makeText(this.context, "请输入客户经理工号", Toast.LENGTH_LONG).show();
                                        break;
                                    }
                                }

                                if ("".equals(relationCode)){
                                    Toast.makeText(this.context, "请选择投被保人关系", Toast.LENGTH_LONG).show();
                                }else{
                                    // A company tag and at least one product are required; below
                                    // 200 MB free the dialog only warns and recording does not
                                    // start.
                                    if (comCodeTag != null && productIds.size() != 0) {
                                        // 判断SD剩余容量
                                        if (CommonUtil.getAvailableStorageMb(context) < 200) {
                                            new AlertDialog.Builder(context).setTitle(R.string.dialog_alert).setMessage("SD剩余容量小于200MB，请对SD卡进行清理").setPositiveButton("确定",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                        }
                                                    }).show();
                                        } else {
                                            // The loading dialog cannot be cancelled and stays
                                            // until a handler message dismisses it.
                                            HostFragment.this.loadingDialog.setCancelable(false);
                                            HostFragment.this.loadingDialog.setMessage("正在初始化，请稍后。。。");
                                            HostFragment.this.loadingDialog.show();
                                            // This local string shadows the productIds list field,
                                            // which is why the list is reached through
                                            // HostFragment.this.
                                            String productIds = dataHelper.joinList(HostFragment.this.productIds);
                                            dataHelper.saveContract(companyCode, productIds, isPractice,
                                                    managerCodeEdit.getText().toString(),
                                                    bankEdit.getText().toString(),
                                                    bankCode,
                                                    siteCodeEdit.getText().toString(),
                                                    recordType, dataHelper.joinList(productNames));
                                            try {
                                                // The record button is disabled once the paper
                                                // request is sent; the handler's error cases and the
                                                // decline path in showPaperConfirm make it usable
                                                // again.
                                                dataHelper.fetchPapers(HostFragment.this.handler, context, dataHelper.joinList(HostFragment.this.productIds), eHomeMode);
                                                recordImage.setClickable(false);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }else{
                                        Toast.makeText(getActivity(), "请选择保险公司及险种类型",Toast.LENGTH_SHORT).show();
                                    }
                                }
                        }else {
                            Toast.makeText(this.context, "请进行被保人身份验证", Toast.LENGTH_LONG).show();
                        }
                }else {
                        Toast.makeText(this.context, "请进行身份验证", Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.id.btn_select_bank:
            case R.id.et_bank:
                // With no banks loaded yet it requests the list again and shows a retry hint
                // instead of opening an empty picker.
                if (bankNames.size() != 0) {
                    Intent intent = new Intent();
                    intent.setClass(this.context, BankActivity.class);
                    intent.putStringArrayListExtra("bankNameList", bankNames);
                    intent.putStringArrayListExtra("bankCodeList", bankCodes);
                    intent.putStringArrayListExtra("bankNameUList", bankInitials);
                    startActivityForResult(intent, 520);
                } else {
                    dataHelper.loadBankList();
                    ToastUtil.show(context, "正在获取银行列表，请稍后再试");
                }
                break;
            case R.id.btn_select_manager:
            case R.id.et_manager_code: // 选择客户经理工号
                // An empty manager list with the flag clear means no 14-character site code has
                // triggered a request; with the flag set, the request is repeated for the current
                // site code.
                if (managerCodes.size() == 0) {
                    if (!managerLoadedFlag) {
                        ToastUtil.show(context, "请先输入正确的网点编码");
                    } else {
                        //已请求过但列表为空，重新请求
                        dataHelper.loadManagerList(siteCodeEdit.getText().toString());
                        ToastUtil.show(context, "正在请求，请稍后重试");
                    }
                } else {
                    new AlertDialog.Builder(this.context).setTitle("请选择客户经理工号")
                            .setItems(managerItems, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    managerCodeEdit.setText(managerItems[which]);
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
                break;
            case R.id.btn_add_bei:
                beiLayout.setVisibility(View.VISIBLE);
                break;
            // Hiding the insured section also clears its text fields and deletes the stored
            // insured row for the contract.
            case R.id.cancel_bei:
                beiLayout.setVisibility(View.GONE);
                clearInsuredFields();
                PolicyPresenter.deleteInsured(AppState.contId);
                break;
            // Returns "back" = "0" to the caller, resets the activity's static mode flags and
            // switches training mode off before finishing.
            case R.id.recognise_head_back:
                new SqlQueryHelper();

                Intent data = new Intent();
                data.putExtra("back", "0");
                this.getActivity().setResult(this.resultCode, data);
                RecogniseRecordeActivity.isPractice = false;
                RecogniseRecordeActivity.isEHome = false;
                RecogniseRecordeActivity.workType = "";
                //把训练模式关闭
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("isTrainMode", false);
                editor.apply();
                this.getActivity().finish();
                break;
            case R.id.recognizee_relation:
                AlertDialog.Builder builderrelation = new AlertDialog.Builder(getActivity());
                builderrelation.setTitle("请选择投被保人关系")
                        .setItems(relations, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The picked position gives both the shown name and the letter
                                // code, which is saved right away through saveRelation.
                                relationEdit.setText(relations[which]);
                                relationCode = letters[which];
                                dataHelper.saveRelation(relationCode);

                                dialog.dismiss();
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }

    /**
     * Clears only the insured text fields; idTypeBeiCode and relationCode keep their values.
     */
    public final void clearInsuredFields() {
        addressBeiEdit.setText("");
        birthdayBeiEdit.setText("");
        nameBeiEdit.setText("");
        idNumBeiEdit.setText("");
        idTypeBeiEdit.setText("");
        sexBeiEdit.setText("");
    }

    /**
     * Created on first use in the manual-entry case and reused afterwards.
     */
    public DigitsKeyListener digitsListener;

    /**
     * True when any applicant field reports a change since its mark was last cleared with
     * setHasChange(false), as the copy button does.
     */
    public final boolean isAppntDirty() {
        return nameEdit.isChanged() || idNumEdit.isChanged() || sexEdit.isChanged() || addressEdit.isChanged() || birthdayEdit.isChanged() || idTypeEdit.isChanged();
    }

    public final boolean isInsuredDirty() {
        return nameBeiEdit.isChanged() || idNumBeiEdit.isChanged() || sexBeiEdit.isChanged() || addressBeiEdit.isChanged() || birthdayBeiEdit.isChanged() || idTypeBeiEdit.isChanged();
    }

    /**
     * Used for numbers entered on this screen: ensureContract runs first, a non-digit value is
     * refused, then a row is added and the whole list is rebound through setBusinessNumLabel.
     */
    public final void addBusinessNumber(String contNo) {
        dataHelper.ensureContract(isPractice, recordType);

        // 布局管理器
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (!CommonUtil.isAllDigits(contNo)) {
            Toast.makeText(getContext(), "保单号输入有误", Toast.LENGTH_SHORT).show();
            return;
        }

        final RelativeLayout business_num_layout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.main_first_item, null);
        final TextView buisness_num = (TextView) business_num_layout.findViewById(R.id.buisness_num);
        Button delete = (Button) business_num_layout.findViewById(R.id.btn_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 电子投保、扫码或已录制完成时不能删除
                if (eHomeMode || zxingMode || recordFinished) return;
                // Deleting removes the number by its displayed text and rebinds the remaining
                // list; in eHomeMode, zxingMode or a finished recording the button does nothing.
                businessNums.remove(buisness_num.getText().toString());
                PolicyPresenter.rebindPolicyNo(dataHelper.joinList(businessNums), isPractice);
                businessNumLayout.removeView(business_num_layout);
            }
        });
        businessNumLayout.addView(business_num_layout, mParams);

        setBusinessNumLabel(buisness_num, contNo);
    }

    /**
     * Shows the number and sends the joined businessNums to rebindPolicyNo, so the number must
     * already be in the list when this runs.
     */
    public final void setBusinessNumLabel(TextView label, String contNo) {
        label.setText(contNo);
        PolicyPresenter.rebindPolicyNo(dataHelper.joinList(businessNums), isPractice);
    }

    /**
     * Same row as addBusinessNumber but without ensureContract or a rebind, for numbers restored
     * from the stored contract.
     */
    public final void appendBusinessNumRow(String businessNum) {
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        final RelativeLayout business_num_layout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.main_first_item, null);
        final TextView buisness_num = (TextView) business_num_layout.findViewById(R.id.buisness_num);
        Button delete = (Button) business_num_layout.findViewById(R.id.btn_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 电子投保、扫码或已录制完成时不能删除
                if (eHomeMode || zxingMode || recordFinished) return;
                businessNums.remove(buisness_num.getText().toString());
                PolicyPresenter.rebindPolicyNo(dataHelper.joinList(businessNums), isPractice);
                businessNumLayout.removeView(business_num_layout);
            }
        });
        businessNumLayout.addView(business_num_layout, mParams);
        buisness_num.setText(businessNum);
    }

    /**
     * Draws a restored product row; unlike the add paths it does not touch productIds or
     * productNames, which initData has already filled.
     */
    public final void addProductView(String display, String value, boolean fromCache) {
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        final RelativeLayout product_layout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.main_third_item, null);
        final TextView product_name = (TextView) product_layout.findViewById(R.id.product_name);
        Button delete = (Button) product_layout.findViewById(R.id.btn_delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the name is removed by the row's trimmed text rather than by a captured
                // value.
                if (recordFinished || eHomeMode || zxingMode) return;
                productIds.remove(product_name.getTag().toString());
                dataHelper.joinList(productIds);
                productNames.remove(product_name.getText().toString().trim());
                productLayout.removeView(product_layout);
            }
        });
        product_name.setText(display);
        product_name.setTag(value);
        productLayout.addView(product_layout, mParams);
    }

    /**
     * Does nothing unless fetchRecordPaths or saveCapturedImage has set both recordId and
     * recordPath.
     */
    public final void showRecordedImage() {
        if (recordId != null && !recordId.equals("null") && recordPath != null && !recordPath.equals("null")) {
            // CommonUtil.compressBitmapFile turns the file into the bitmap shown; replaceScanFile
            // records the same id and path.
            Bitmap scaledBitmap = CommonUtil.compressBitmapFile(recordPath);
            dataHelper.replaceScanFile(recordId, recordPath);
            // scanType decides which side the image belongs to: an insured image clears both
            // resync flags, while an applicant image sets isZXing, so an earlier copy to the
            // insured must be redone or rescanned before the insured save succeeds.
            if (AppState.scanType.equals("I")) {
                RecogniseRecordeActivity.isZXing = false;
                RecogniseRecordeActivity.isAudioOrNot = false;
                photoBeiImage.setImageBitmap(scaledBitmap);
            } else {
                photoImage.setImageBitmap(scaledBitmap);
                RecogniseRecordeActivity.isZXing = true;
            }

            Toast.makeText(context, "图像录制完成，请保存！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the returned file to <external storage>/VideoRecorder/<contNo>/<uuid>.jpg. Any
     * failure is logged and clears recordPath, so showRecordedImage then does nothing.
     */
    public final void saveCapturedImage(Intent data) {
        Uri imageUri = data.getData();
        try {
            // One fresh UUID serves as both recordId and the file name.
            UUID uuid = UUID.randomUUID();
            this.recordId = uuid.toString();
            String imgFileName = uuid + ".jpg";
            StringBuilder sb = new StringBuilder();
            sb.append(CommonUtil.getExternalStoragePath());
            sb.append(File.separator);
            sb.append("VideoRecorder");
            sb.append(File.separator);
            sb.append(AppState.contId);
            sb.append(File.separator);
            // filePath is the directory and recordPath the full file: contId "C1" gives
            // <external>/VideoRecorder/C1/<uuid>.jpg. createFile prepares the target before the
            // copy.
            String filePath = sb.toString();
            sb.append(imgFileName);
            this.recordPath = sb.toString();
            CommonUtil.createFile(filePath, imgFileName);
            CommonUtil.copyFile(CommonUtil.getFileFromUri(imageUri, this.getContext()), new File(recordPath));
        } catch (Exception ex) {
            ex.printStackTrace();
            this.recordPath = null;
        }

        showRecordedImage();
    }

    /**
     * Either flag locks the form, disables row deletion, changes the ID-image check before
     * recording and selects the mode string passed to the video fragment.
     */
    public boolean eHomeMode;
    public boolean zxingMode;

    public final void showSpeedDialog() {
        // The chosen option sets the fragment's arguments: self-speaking passes false with "0",
        // the other two pass true with "8" or "6"; any other id only dismisses the dialog.
        final SpeedSelectDialog speedDialog = new SpeedSelectDialog();
        speedDialog.setOnSpeedControlListener(res -> {
            speedDialog.setSelectedSpeed(res);
            switch (res) {
                case R.id.tv_self_speak:
                    showVideoRecord(false, "0");
                    break;
                case R.id.tv_speed_high:
                    showVideoRecord(true, "8");
                    break;
                case R.id.tv_speed_medium:
                    showVideoRecord(true, "6");
                    break;
                default:
                    break;
            }
            speedDialog.dismiss();
        });
        // While the dialog reports state true the record button is not clickable.
        speedDialog.setOnStateChanged(state -> {
            recordImage.setClickable(!state);
        });
        speedDialog.show(getFragmentManager(), "SPEED");
    }

    public final void showVideoRecord(boolean isSpeakSpeed, String speed) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        Fragment recordVideo = null;
        // recordVideo is created only when the "video" preference is "tencent"; else nothing is shown.
        if (context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("video", "").equals("tencent")) {
            recordVideo = new RecordVideoFragment();
        } else {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("FINISH_OR_NOT", false);
        bundle.putBoolean("AUDIO_OR_NOT", isSpeakSpeed);
        bundle.putString("AUDIO_SPEACH_SPEED", speed);
        // eHomeMode wins over zxingMode when both are set; the fragment receives the mode as one
        // of three strings under "isEHome".
        if (eHomeMode) {
            bundle.putString("isEHome", "isEHome");
        } else if (zxingMode) {
            bundle.putString("isEHome", "isZXing");
        } else {
            bundle.putString("isEHome", "ordinary");
        }

        recordVideo.setArguments(bundle);
        fragmentTransaction.replace(R.id.fragment_content_q, recordVideo, "RecordVideoFragment");
        fragmentTransaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending messages so a late reply cannot touch views or dialogs of a destroyed
        // fragment.
        handler.removeCallbacksAndMessages(null);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // 通过反射清空子FragmentManager
        try {
            // Clears the support Fragment's private child manager field by reflection; if the
            // field does not exist, detaching throws RuntimeException.
            Field declaredField = Fragment.class.getDeclaredField("mChildFragmentManager");
            declaredField.setAccessible(true);
            declaredField.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The root view takes focus so its key listener receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Acts on the release of back with the same result and static resets as the header
                // button, but leaves the training-mode preference unchanged. Returning false lets
                // the event reach other handlers too.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    Intent data = new Intent();
                    data.putExtra("back", "0");
                    getActivity().setResult(resultCode, data);
                    RecogniseRecordeActivity.isPractice = false;
                    RecogniseRecordeActivity.isEHome = false;
                    RecogniseRecordeActivity.workType = "";
                    getActivity().finish();
                }
                return false;
            }
        });
    }

    public final void showProductChooser(final String[] products, final String[] productCodes) {
        // The row is inflated before the choice and added only when addUnique accepts the picked
        // code. Both the list and the not-found alert re-enable the add button when they close.
        if (products.length > 0) {
            // 布局管理器
            RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // 产品条目布局
            final RelativeLayout product_layout = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.main_third_item, null);
            final TextView product_name = (TextView) product_layout.findViewById(R.id.product_name);
            Button delete = (Button) product_layout.findViewById(R.id.btn_delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (eHomeMode || zxingMode || recordFinished) return;
                    productIds.remove(product_name.getTag().toString());
                    dataHelper.joinList(productIds);
                    productNames.remove(product_name.getText().toString());
                    productLayout.removeView(product_layout);
                }
            });

            new AlertDialog.Builder(this.getActivity()).setTitle("请选择").setItems(products, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dataHelper.addUnique(productIds, productCodes[which])) {
                        product_name.setText(products[which]);
                        product_name.setTag(productCodes[which]);
                        productNames.add(products[which]);
                        productLayout.addView(product_layout, mParams);
                    } else {
                        Toast.makeText(context, "产品不能重复选择。", Toast.LENGTH_SHORT).show();
                    }
                }
            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    addProductBtn.setClickable(true);
                }
            }).create().show();
        } else {
            new AlertDialog.Builder(this.getActivity()).setTitle(R.string.dialog_alert).setMessage("未找到该产品！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    addProductBtn.setClickable(true);
                }
            }).create().show();
        }
    }

    public final void showPaperConfirm(JSONArray jsonArray) {
        // Each JSON entry is read as a string; a JSONException means no dialog is shown.
        ArrayList<String> content = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                content.add(jsonArray.getString(i));
            }
            paperDialog = new PaperConfirmDialog();
            Bundle args = new Bundle();
            args.putStringArrayList("list", content);
            paperDialog.setArguments(args);
            paperDialog.setConfirmCallback(new PaperConfirmDialog.ConfirmCallback() {
                @Override
                public void onConfirm(boolean confirm) {
                    // Confirming marks scanDone and calls fetchData; declining re-attaches the
                    // record listener, and setOnClickListener also makes the view clickable again
                    // after it was disabled.
                    if (confirm) {
                        scanDone = true;
                        fetchData();
                    } else {
                        Toast.makeText(getContext(), "请确认全部信息", Toast.LENGTH_SHORT).show();
                        recordImage.setOnClickListener(HostFragment.this::onClick);
                    }
                    paperDialog.dismiss();
                }
            });
            paperDialog.show(getFragmentManager(), "paper");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Static accessors for the shared product lists; the setters return their argument.
     */
    public static String[] getDisplayList() {
        return displayList;
    }

    public static String[] getValueList() {
        return valueList;
    }

    public static String[] setDisplayList(String[] displayList) {
        HostFragment.displayList = displayList;
        return displayList;
    }

    public static String[] setValueList(String[] valueList) {
        HostFragment.valueList = valueList;
        return valueList;
    }

    public final void fetchRecordPaths() {
        // captureImage's result gives the record id at index 0 and the path at index 1;
        // showRecordedImage ignores them if either is null or "null".
        String[] recordInfo = dataHelper.captureImage();
        recordId = recordInfo[0];
        recordPath = recordInfo[1];
    }

    /**
     * Page number of the last list reply handled in the handler, taken from msg.arg1.
     */
    public int pageNo;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread constructing
     * the fragment. Every message first dismisses the loading dialog.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (HostFragment.this.loadingDialog != null) HostFragment.this.loadingDialog.dismiss();
            super.handleMessage(msg);
            switch (msg.what) {
                // Server errors re-enable the add and record buttons and show msg.obj in a dialog.
                case 2000:
                    addProductBtn.setClickable(true);
                    recordImage.setClickable(true);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                    alertDialog.setTitle(R.string.dialog_title_server_error)
                            .setMessage(msg.obj.toString())
                            .setPositiveButton("确定", null).create();
                    alertDialog.show();
                    break;
                // These two codes re-enable the same buttons and show msg.obj in a long toast.
                case 3000:
                case 4000:
                    addProductBtn.setClickable(true);
                    recordImage.setClickable(true);
                    Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                // The reply is a map of parallel arrays; each index of wordId becomes one
                // MessageItem, and the finished list goes to AppState.itemList before the speed
                // dialog opens.
                case 1008:
                    HashMap result = (HashMap) msg.obj;
                    List<MessageItem> messageItems = new ArrayList<>();
                    pageNo = msg.arg1;
                    String[] wordId = (String[]) result.get("wordId");
                    String[] title = (String[]) result.get("title");
                    String[] content = (String[]) result.get("content");
                    String[] order = (String[]) result.get("order");
                    String[] runtime = (String[]) result.get("runTime");
                    String[] isRead = (String[]) result.get("isRead");

                    for (int i = 0, l = wordId.length; i < l; i++) {
                        MessageItem item = new MessageItem();
                        item.setWordId(wordId[i]);
                        item.setTitle(title[i]);
                        item.setContent(content[i]);
                        item.setOrder(order[i]);
                        item.setIsRead(isRead[i]);
                        messageItems.add(item);
                    }
                    AppState.itemList = messageItems;
                    showSpeedDialog();
                    break;
                // The static lists are overwritten, filtered with an empty filter, then offered
                // through showProductChooser.
                case 1007:
                    HashMap productList = (HashMap) msg.obj;
                    displayList = (String[]) productList.get("display");
                    valueList = (String[]) productList.get("value");
                    HashMap filterResult = dataHelper.filterResults(displayList, valueList, "");
                    showProductChooser((String[]) filterResult.get("displayResult"), (String[]) filterResult.get("valueResult"));
                    break;
                // The first company replaces the default name and code; an empty list keeps the
                // default.
                case 1006:
                    HashMap companyList = (HashMap) msg.obj;
                    String[] companyDisplayList = (String[]) companyList.get("display");
                    String[] companyValueList = (String[]) companyList.get("value");
                    if (companyDisplayList.length != 0) {
                        companyEdit.setText(companyDisplayList[0]);
                        companyEdit.setTag(companyValueList[0]);
                    }
                    break;
                // The paper list goes to showPaperConfirm, whose confirmation leads on to
                // fetchData.
                case 2600:
                    JSONArray list = (JSONArray) msg.obj;
                    showPaperConfirm(list);
                    break;
                // Re-enables recording and shows the rerecording failure text.
                case 1012:
                    recordImage.setClickable(true);
                    AlertDialog.Builder alertDialog_scanTypeException = new AlertDialog.Builder(context);
                    alertDialog_scanTypeException.setTitle(R.string.dialog_title_server_error)
                            .setMessage(getResources().getString(R.string.fail_rerecording))
                            .setPositiveButton("确定", null).create();
                    alertDialog_scanTypeException.show();
                    break;
                default:
                    break;
            }
        }
    };

    public final void fetchData() {
        // onDestroy may have nulled the dialog, so it is recreated here.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage("正在获取数据");
        loadingDialog.show();

        // The company tag must be non-null here; initData sets it and the company reply only
        // replaces it.
        String comCode = companyEdit.getTag().toString();
        String products = dataHelper.joinList(productIds);
        try {
            PolicyPresenter.fetchWordList(handler, AppState.contId, context);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes both identity sections read-only and disables adding numbers, products or an insured
     * person. It also forces recordType to "I" and hides the offline rows, overriding the channel
     * decision initData makes just before calling it.
     */
    public final void disableEditing() {
        nameEdit.setFocusable(false);
        sexEdit.setFocusable(false);
        birthdayEdit.setFocusable(false);
        birthdayEdit.setClickable(false);
        addressEdit.setFocusable(false);
        idNumEdit.setFocusable(false);
        idTypeEdit.setFocusable(false);
        idTypeEdit.setClickable(false);
        nameBeiEdit.setFocusable(false);
        sexBeiEdit.setFocusable(false);
        birthdayBeiEdit.setFocusable(false);
        addressBeiEdit.setFocusable(false);
        idNumBeiEdit.setFocusable(false);
        idTypeBeiEdit.setFocusable(false);
        idTypeBeiEdit.setClickable(false);
        relationEdit.setClickable(false);
        relationEdit.setEnabled(false);
        addBusinessNumBtn.setEnabled(false);
        scanImage.setEnabled(false);
        addBeiBtn.setEnabled(false);
        cancelBeiBtn.setEnabled(false);
        addProductBtn.setEnabled(false);
        extendAppntBtn.setEnabled(false);
        birthdayLayout.setEnabled(false);
        idTypeLayout.setEnabled(false);
        sexLayout.setEnabled(false);
        sexBeiLayout.setEnabled(false);
        idTypeBeiLayout.setEnabled(false);
        birthdayBeiLayout.setEnabled(false);

        recordType = "I";
        managerCodeLayout.setVisibility(View.GONE);
        bankLayout.setVisibility(View.GONE);
        siteCodeLayout.setVisibility(View.GONE);
    }

    /**
     * Returns an error text, or "success", which both callers compare against. The age rule is
     * checked first, then an ID number of exactly 10 characters.
     */
    public final String validateBirthCertificate(String birthDay, String idCard) {
        if (!CommonUtil.isWithinThreeYears(birthDay)) {
            return "投保人年龄不符合选择出生医学证明作为有效证件";
        } else if (idCard.length() != 10) {
            return "证件号码格式有误,请重新填写";
        } else {
            return "success";
        }
    }
}
