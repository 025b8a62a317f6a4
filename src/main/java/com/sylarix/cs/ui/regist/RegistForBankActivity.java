/*
 * Runs a registration screen for bank-channel agents: it binds the form views, loads a bank list
 * and an organisation list through RegisterController, and sends the collected form after a
 * confirmation dialog. Results come back either through the RegisterView callbacks or as Message
 * codes posted to the nested MessageHandler, which dismisses the shared loading dialog and then
 * updates the activity. Typing six or more characters in the operator field looks up the matching
 * organisation, and fetches the organisation arrays first while they are still empty. Child
 * screens return either a bank choice (request 520) or recognised ID-card text (request 3) through
 * onActivityResult. onCreate runs initViews before initPresenters, and onDestroy stops the
 * verification timer and drops pending messages.
 */
package com.sylarix.cs.ui.regist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.common.base.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

import unnamed.ApiEndpoint;
import unnamed.CommonUtil;
import unnamed.DeviceInfo;
import unnamed.LoadingDialog;
import unnamed.LogUtil2;
import unnamed.RegisterController;
import unnamed.RegisterView;
import unnamed.ToastUtil;

/**
 * 注册Activity
 */
public class RegistForBankActivity extends BaseActivity implements OnClickListener,RegisterView {
    /**
     * Holds the manager-code rows that addManagerRow adds at run time.
     */
    public LinearLayout managerCodeLayout;

    /**
     * Parallel arrays filled by message 1001, where one index gives a display name and its value.
     * They start empty so the operator watcher can tell that nothing is loaded yet and send a
     * request.
     */
    public String[] orgDisplayNames = new String[0];
    public String[] orgValues = new String[0];

    public Button addManagerButton;
    public EditText saleCodeField;
    public EditText bankField;
    public EditText siteField;
    public TextView orgCodeView;
    public EditText channelField;
    public EditText nameField;
    public EditText birthdayField;
    public EditText idNumberField;
    public EditText telField;
    public EditText verifyCodeField;
    public EditText passwordField;
    public EditText confirmPasswordField;
    public RadioGroup sexGroup;
    public RadioButton maleRadio;
    public RadioButton femaleRadio;
    public Button verifyButton;
    public Button registButton;
    public EditText operatorField;
    public Button ocrButton;
    public Button backButton;
    public RelativeLayout birthdayButton;
    public RelativeLayout bankButton;

    /**
     * comCode is read from the device product property "ComCode" in initPresenters. doRegister
     * overwrites riskCode with "A16". agentCode holds the organisation value chosen by
     * applyAgentSelection and is sent as the org code.
     */
    public String riskCode = "";
    public String comCode = "";
    public String agentCode = "";
    /**
     * Written back into the name, birthday and ID fields when the user confirms a message 1100
     * dialog.
     */
    public String originalBirthday = "";
    public String originalName = "";
    public String originalIdNumber = "";
    /**
     * Kept in step with the sex radio group by its change listener and sent as the agent type.
     */
    public String gender = "男";
    /**
     * Holds the first six characters of the operator field, used as the key matched against
     * orgValues.
     */
    public String searchKey = "";
    public MessageHandler handler;
    public RegisterController dataPresenter;

    /**
     * Static so that MessageHandler, which reaches the activity only through a weak reference, can
     * still dismiss it; onDestroy clears it.
     */
    public static LoadingDialog registerTask;

    /**
     * managerCodeFields tracks the EditText of each visible manager row; managerCodeValues
     * collects the texts gathered by collectManagerCodes.
     */
    public List<EditText> managerCodeFields = new ArrayList<EditText>();
    public List<String> managerCodeValues = new ArrayList<String>();

    /**
     * Set only from the bank picker result (request 520), and null until a bank is chosen.
     */
    public String bankCode;
    /**
     * Three parallel lists, supplied by setBankLists and passed as they are to BankActivity.
     */
    public ArrayList<String> bankNames = new ArrayList<String>();
    public ArrayList<String> bankNamesAlt = new ArrayList<String>();
    public ArrayList<String> bankCodes = new ArrayList<String>();
    /**
     * Items for the add-manager dialog; index 0 stands for manual entry and gives an empty row.
     */
    public String[] managerCodeOptions = new String[]{"手动输入"};

    /**
     * Holds the activity only through a WeakReference, so a pending message cannot keep a closed
     * activity in memory. Each message is dropped once the activity is gone or finishing.
     */
    public static class MessageHandler extends Handler {
        public final WeakReference<RegistForBankActivity> activityRef;

        public MessageHandler(RegistForBankActivity activity) {
            this.activityRef = new WeakReference<RegistForBankActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            // Runs before the activity checks, so the registration loading dialog closes on any
            // reply, whatever its code.
            if (registerTask != null) {
                registerTask.dismiss();
            }
            final RegistForBankActivity activity = activityRef == null ? null : activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                // Code 2000 carries a server message in obj, which is always shown in an error
                // dialog.
                case 2000:
                    /**
                     * 如果手机号已经注册，则，终止倒计时
                     */
                    if (msg.obj.toString().trim()
                            .equals("该手机号已经注册，无法再次注册")) {
                        // CountDownTimer.cancel does not call onFinish, so onFinish is called
                        // directly to re-enable and relabel the verification button at once
                        // instead of waiting out the 60 seconds.
                        if (activity.verifyTimer != null) {
                            activity.verifyTimer.cancel();
                            activity.verifyTimer.onFinish();
                        }
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            activity);
                    //定义标题
                    builder.setTitle(R.string.dialog_title_server_error);
                    //定义按钮
                    builder.setMessage(msg.obj.toString()).setPositiveButton("确定",
                            null).create();
                    builder.show();
                    break;
                // Codes 3000 and 4000 share the same plain error dialog, built from obj.
                case 3000:
                case 4000:
                    AlertDialog.Builder errorBuilder = new AlertDialog.Builder(
                            activity);
                    //定义标题
                    errorBuilder.setTitle(R.string.dialog_title_server_error);
                    //定义按钮
                    errorBuilder.setMessage(msg.obj.toString()).setPositiveButton("确定",
                            null).create();
                    errorBuilder.show();
                    break;
                // A successful registration shows a toast and closes the screen.
                case 1002:

                    Toast.makeText(activity, "注册成功,请十分钟后登陆!", Toast.LENGTH_LONG)
                            .show();
                    activity.finish();
                    break;

                /**
                 * 机构信息
                 */
                case 1001:
                    // obj must be a map holding "org_display" and "org_value" arrays of equal
                    // length. A missing or empty value array leaves the organisation display as it
                    // is.
                    HashMap<String, String[]> orgsMap = (HashMap<String, String[]>) msg.obj;
                    activity.orgDisplayNames = orgsMap
                            .get("org_display");
                    activity.orgValues = orgsMap.get("org_value");
                    if (activity.orgValues == null
                            || activity.orgValues.length == 0) {
                        return;
                    }
                    // Applies the stored searchKey now that the arrays exist, which completes the
                    // lookup started in the operator watcher.
                    activity.applyAgentSelection();
                    break;

                case 1500:
                    Toast.makeText(activity, "消息发送成功！", Toast.LENGTH_LONG).show();
                    break;

                /**
                 * OCR相关
                 */
                case 1101:
                    Toast.makeText(activity, "扫描失败！", Toast.LENGTH_LONG).show();
                    break;
                // obj holds readable text. Confirming re-enables the identity fields and refills
                // them from the original* fields; the negative button only closes the dialog.
                case 1100:
                    String message = msg.obj.toString();
                    AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(activity);
                    confirmBuilder.setTitle("信息确认").setMessage(message)
                            .setNegativeButton("重新检测", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.nameField.setEnabled(true);
                            activity.birthdayField.setEnabled(true);
                            activity.idNumberField.setEnabled(true);
                            activity.idNumberField.setTextSize(13);

                            activity.nameField.setText(activity.originalName);
                            activity.birthdayField.setText(activity.originalBirthday);
                            activity.idNumberField.setText(activity.originalIdNumber);
                        }
                    }).show();
                    break;
            }
        }
    }

    /**
     * Finds every form view and wires the click and change listeners. It must run after
     * setContentView and before any listener can fire, because the listeners read the fields
     * assigned here.
     */
    public final void initViews() {
        saleCodeField = (EditText) findViewById(R.id.edt_saleCode);
        managerCodeLayout = (LinearLayout) findViewById(R.id.ll_manager_code);
        addManagerButton = (Button) findViewById(R.id.iv_dlt_add_manager_code);
        addManagerButton.setOnClickListener(this);
        birthdayButton = (RelativeLayout) findViewById(R.id.birthday_spinner_btn);
        birthdayButton.setOnClickListener(this);
        bankField = (EditText) findViewById(R.id.edt_bank);
        bankField.setOnClickListener(this);
        bankButton = (RelativeLayout) findViewById(R.id.btn_bank);
        bankButton.setOnClickListener(this);
        TextView comCodeLabel = (TextView) findViewById(R.id.company_code);
        TextView comCodeText = (TextView) findViewById(R.id.edt_company_code);
        orgCodeView = (TextView) findViewById(R.id.edt_org_code);
        channelField = (EditText) findViewById(R.id.edt_channel);
        channelField.setText("银行");
        nameField = (EditText) findViewById(R.id.edt_name);
        birthdayField = (EditText) findViewById(R.id.edt_birthday);
        idNumberField = (EditText) findViewById(R.id.edt_id_number);
        telField = (EditText) findViewById(R.id.edt_tel_number);
        verifyCodeField = (EditText) findViewById(R.id.edt_yanzhengma);
        passwordField = (EditText) findViewById(R.id.edt_password);
        confirmPasswordField = (EditText) findViewById(R.id.edt_confirm_password);
        verifyButton = (Button) findViewById(R.id.btn_yanzhengma);
        registButton = (Button) findViewById(R.id.btn_regist);
        ocrButton = (Button) findViewById(R.id.btn_OCR);
        backButton = (Button) findViewById(R.id.head_back);
        siteField = (EditText) findViewById(R.id.edt_site);
        // Checks the name only when the field loses focus. An empty name is skipped silently;
        // otherwise matchesNamePattern decides, and a toast reports a mismatch without clearing
        // the text.
        nameField.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // 失去焦点的处理
                    String name = nameField.getText().toString().trim();
                    if ("".equals(name)) {
                        return;
                    }

                    if (!matchesNamePattern(name)) {
                        ToastUtil.show(RegistForBankActivity.this, "姓名输入错误");
                        return;
                    }
                }
            }
        });
        operatorField = (EditText) findViewById(R.id.edt_operator);
        // Watches the operator code and finds its organisation once six characters are present.
        operatorField.addTextChangedListener(new TextWatcher() {
            private int changeStart;
            private CharSequence previousText;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before,
                                          int count) {
                // Records where the edit starts and the text before it, for the checks in
                // afterTextChanged.
                changeStart = start;
                previousText = s;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                LogUtil2.debug("afterTextChanged: ----before--" + previousText + "----"
                        + editable.toString());
                // Skips events that leave the text unchanged.
                if (previousText.equals(editable.toString())) {
                    return;
                }
                if (editable.toString().length() < 6) {
                    return;
                }

                // The changeStart != 6 test skips an edit that starts at index 6, such as typing
                // the seventh character, because the six-character key stays the same. Example:
                // typing "123456" inserts the sixth character at index 5, so the lookup runs;
                // adding a seventh at index 6 does not run it.
                if (operatorField.getText().toString().length() >= 6
                        && changeStart != 6) {
                    // If both arrays are empty, nothing is loaded yet: the key is stored, the org
                    // list is requested, and the 1001 reply later calls applyAgentSelection.
                    // Otherwise the match runs at once.
                    if (orgDisplayNames.length == 0 && orgValues.length == 0) {
                        try {
                            searchKey = String
                                    .valueOf(editable.toString().subSequence(0, 6));
                            dataPresenter.requestOrgs(handler, "24001");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        searchKey = String
                                .valueOf(editable.toString().subSequence(0, 6));
                        applyAgentSelection();
                    }
                }

                if (operatorField.getText().toString().length() == 0) {
                    orgCodeView.setText("");
                }
            }
        });

        sexGroup = (RadioGroup) findViewById(R.id.radioGroup_sex);
        maleRadio = (RadioButton) findViewById(R.id.radioMale);
        femaleRadio = (RadioButton) findViewById(R.id.radioFemale);
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Clears focus from the operator field when the sex changes. gender follows the
                // checked button, and any id other than radioMale counts as female.
                operatorField.clearFocus();
                if (checkedId == R.id.radioMale) {
                    gender = "男";
                } else {
                    gender = "女";
                }
            }
        });

        verifyButton.setOnClickListener(this);
        registButton.setOnClickListener(this);
        ocrButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * Creates the controller and handler that the listeners and callbacks depend on, reads the
     * company code, and starts loading the bank list, which arrives through setBankLists.
     */
    public final void initPresenters() {
        dataPresenter = new RegisterController(this, this);
        handler = new MessageHandler(this);

        comCode = new DeviceInfo(RegistForBankActivity.this).getProductProperty("ComCode");

        /**加载银行**/
        dataPresenter.loadBankList();
    }

    /**
     * 请求验证的计时器
     */
    public CountDownTimer verifyTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onFinish() {
            // Returns the button to a state where a code can be requested; MessageHandler also
            // calls this directly on code 2000.
            verifyButton.setEnabled(true);
            verifyButton.setBackgroundResource(R.drawable.regist_button2);
            verifyButton.setText(getResources().getString(
                    R.string.getVerificationCode));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            verifyButton.setText(millisUntilFinished / 1000 + "s");
        }
    };

    @Override
    public void dismissLoading() {

    }

    @Override
    public void showError(Throwable throwable) {
        Toast.makeText(this, throwable.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * RegisterView callback that replaces the three lists with the ones given; the bank picker
     * depends on them matching by index.
     */
    @Override
    public void setBankLists(ArrayList<String> bankNameList, ArrayList<String> bankCodeList, ArrayList<String> bankUNameList) {
        this.bankNames = bankNameList;
        this.bankCodes = bankCodeList;
        this.bankNamesAlt = bankUNameList;
    }

    /**
     * RegisterView callback that shows the message in a dialog with the server-error title.
     */
    @Override
    public void showServerError(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_server_error)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .create();
        builder.show();
    }

    /**
     * Inflates one manager row, adds it to the layout and to managerCodeFields, and prefills it.
     * The row's delete button removes the same EditText from the list and the row from the layout,
     * so the list always matches the visible rows.
     */
    public final void addManagerRow(String managerCode) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        final RelativeLayout managerRow = (RelativeLayout) getLayoutInflater().inflate(
                R.layout.register_manager_item, null);
        final EditText managerField = (EditText) managerRow.findViewById(R.id.et_manager_code);
        ImageView imgButton = (ImageView) managerRow.findViewById(R.id.btn_delete);
        imgButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                managerCodeFields.remove(managerField);
                managerCodeLayout.removeView(managerRow);
            }
        });
        managerCodeLayout.addView(managerRow, params);
        managerCodeFields.add(managerField);
        managerField.setText(managerCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3:
                    // The recognition text is comma-separated. The code expects at least six
                    // fields: name, sex, birthday and address each carry a three-character label
                    // prefix, and the ID number carries a seven-character prefix. The third field
                    // is not read. A first field that does not start with "姓名" counts as a failed
                    // scan.
                    String results = data.getStringExtra("recogResult");
                    if (results != null && !results.equals("")) {
                        String[] fields = results.split(",");
                        if (fields[0].substring(0, 2).toString().equals("姓名")) {
                            final String name = fields[0].substring(3);
                            String sex = fields[1].substring(3);
                            final String birthday = fields[3].substring(3);
                            String address = fields[4].substring(3);
                            final String idNumber = fields[5].substring(7);
                            StringBuffer sb = new StringBuffer();
                            sb.append("名字：" + name + "\n");
                            sb.append("性别：" + sex + "\n");
                            sb.append("生日：" + birthday + "\n");
                            sb.append("身份证号:" + idNumber + "\n");
                            sb.append("地址:" + address);
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    RegistForBankActivity.this);
                            builder.setTitle("信息确认").setMessage(sb.toString())
                                    .setNegativeButton("重新检测", new DialogInterface.OnClickListener() {

                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // On confirmation, fills the identity fields. It checks the
                                    // female radio only for "女" and the male radio for any other
                                    // value, and the group listener then updates gender.
                                    nameField.setEnabled(true);
                                    idNumberField.setEnabled(true);
                                    nameField.setText(name);
                                    birthdayField.setText(birthday);
                                    idNumberField.setText(idNumber);
                                    if (sex.equals("女")) {
                                        femaleRadio.setChecked(true);
                                    } else {
                                        maleRadio.setChecked(true);
                                    }
                                }
                            }).show();
                        } else {
                            Toast.makeText(RegistForBankActivity.this, "扫描失败，请重试！", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                case 520://银行界面返回
                    // The bank picker returns the display name and the code as extras; only the
                    // code is sent at registration.
                    bankField.setText(data.getStringExtra("bankName"));
                    bankCode = data.getStringExtra("bankCode");
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            // Shows a date dialog that opens on today. DatePicker months are zero-based, hence the
            // +1. Example: year 1990, month 4, day 7 becomes "1990-05-07".
            case R.id.birthday_spinner_btn:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LinearLayout linerlayout = (LinearLayout) getLayoutInflater().inflate(
                        R.layout.dialog_date, null);
                final DatePicker datePicker = (DatePicker) linerlayout.findViewById(R.id.dpPicker);
                datePicker.setCalendarViewShown(false);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                datePicker.init(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH), null);
                builder.setView(linerlayout);//类型为View
                builder.setTitle("设置日期信息");
                builder.setPositiveButton("确  定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                StringBuffer sb = new StringBuffer();
                                sb.append(String.format("%d-%02d-%02d",
                                        datePicker.getYear(),
                                        datePicker.getMonth() + 1,
                                        datePicker.getDayOfMonth()));
                                birthdayField.setText(sb);
                                dialog.cancel();
                            }
                        });
                builder.setNegativeButton("取  消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.cancel();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
                break;
            case R.id.edt_bank:
            case R.id.btn_bank:
                // With no bank list yet, it requests the list again and asks the user to retry.
                // The picker opens only on a later tap, after setBankLists has filled the lists.
                if(bankNames.size()!=0){
                    intent = new Intent();
                    intent.setClass(RegistForBankActivity.this, BankActivity.class);
                    intent.putStringArrayListExtra("bankNameList", bankNames);
                    intent.putStringArrayListExtra("bankCodeList", bankCodes);
                    intent.putStringArrayListExtra("bankNameUList", bankNamesAlt);
                    startActivityForResult(intent, 520);
                }else{
                    dataPresenter.loadBankList();
                    ToastUtil.show(RegistForBankActivity.this, "正在获取银行列表，请稍后再试");
                }
                break;
            case R.id.btn_OCR:
                SharedPreferences preferences = getSharedPreferences("config",
                        RegistForBankActivity.MODE_PRIVATE);
                String ocr = preferences.getString("ocr", "");
                // 两种OCR方式均不执行任何操作
                if (ocr.equals("wentong")) {
                } else if(ocr.equals("ali")){
                }
                break;
            case R.id.btn_regist:
                // Builds a summary of the entered data and asks for confirmation before anything
                // is sent.
                collectManagerCodes();

                String nameResult = validateName();
                StringBuffer sb = new StringBuffer();
                sb.append("公司代码：");
                sb.append("示例保险" + "\n");
                sb.append("机构编码：");
                sb.append(orgCodeView.getText().toString() + "\n");
                sb.append("代理人姓名：");
                sb.append(nameField.getText().toString() + "\n");
                sb.append("代理人代码:");
                sb.append(operatorField.getText().toString() + "\n");
                sb.append("性别:");
                sb.append(gender + "\n");
                sb.append("电话:");
                sb.append(telField.getText().toString() + "\n");
                sb.append("渠道编码:");
                sb.append(channelField.getText().toString() + "\n");
                sb.append("银行:");
                sb.append(bankField.getText().toString() + "\n");
                sb.append("网点编码:");
                sb.append(siteField.getText().toString());

                AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this);
                confirmBuilder.setTitle("信息确认").setMessage(sb.toString())
                        .setNegativeButton("重新输入", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Stores the loading dialog in the static registerTask so MessageHandler
                        // can dismiss it when the server replies.
                        registerTask = new LoadingDialog(RegistForBankActivity.this);
                        registerTask.setMessage("正在注册，请稍后。。。");
                        registerTask.show();
                        doRegister(registerTask);
                    }
                }).show();
                break;
            case R.id.btn_yanzhengma:
                // A code request needs exactly 11 characters. The countdown starts and the button
                // is disabled before the request is sent, and the reply comes back as a message to
                // handler.
                String phoneNum = telField.getText().toString();
                if (phoneNum != null && !phoneNum.equals("")) {
                    if (phoneNum.length() == 11) {
                        try {
                            verifyTimer.start();
                            verifyButton.setEnabled(false);
                            verifyButton
                                    .setBackgroundResource(R.drawable.regist_button3);
                            dataPresenter.requestPhoneInfo(ApiEndpoint.INTF_GETRIGISTVERIFICATION, handler, comCode, phoneNum);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(this, "请输入正确的手机号!",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, "请输入手机号！",
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.head_back:
                finish();
                break;
            case R.id.iv_dlt_add_manager_code:
                // Offers managerCodeOptions. Index 0 adds an empty row, and any other choice adds
                // a row prefilled with that option's text.
                new AlertDialog.Builder(this)
                        .setTitle("请选择客户经理工号")
                        .setItems(managerCodeOptions, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    addManagerRow("");
                                } else {
                                    addManagerRow(managerCodeOptions[which]);
                                }
                                dialog.dismiss();
                            }
                        }).show();
                break;
        }
    }

    /**
     * Accepts either Chinese-character names, optionally split into parts by a middle dot, or a
     * Latin form. The Latin form starts with letters or digits, may contain spaces, dots, middle
     * dots, hyphens and parentheses, and must end with a letter. Example: "张三" and "Li Ming"
     * match; "李明1" and "John1" do not.
     */
    public final boolean matchesNamePattern(String name) {
        String regex = "^(?:[\\u4e00-\\u9fa5]+)(?:·[\\u4e00-\\u9fa5]+)*$|^[a-zA-Z0-9]+\\s?[\\.·\\-\\ ()a-zA-Z]*[a-zA-Z]+$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(name);
        return matcher.matches();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews runs before initPresenters, since neither the handler nor the controller is
        // used until a listener fires.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_bank);
        initViews();
        initPresenters();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its callbacks cannot touch views after destruction, and removes
        // every pending message and callback from the handler.
        verifyTimer.cancel();
        verifyTimer = null;
        handler.removeCallbacksAndMessages(null);
        registerTask = null;
    }

    /**
     * 回填代理人代码
     */
    public final void applyAgentSelection() {
        // matchCodeIndex receives the six-character searchKey, and -1 means no match. No match
        // clears the shown org and agentCode and prompts the user; a match shows the display name
        // and stores the value at the same index.
        int matchedIndex = dataPresenter.matchCodeIndex(searchKey, orgValues);
        if (matchedIndex != -1) {
            orgCodeView.setText(orgDisplayNames[matchedIndex]);
            agentCode = orgValues[matchedIndex];
        } else {
            orgCodeView.setText("");
            agentCode = "";
            Toast.makeText(this, "请检查代理人代码是否输入正确！", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 收集经理工号
     */
    public final String collectManagerCodes() {
        // Passes each visible row's text to CommonUtil.addIfAbsent on managerCodeValues, then
        // returns CommonUtil.joinWithComma of that list.
        for (EditText field : managerCodeFields) {
            CommonUtil.addIfAbsent(managerCodeValues, field.getText().toString());
        }
        return CommonUtil.joinWithComma(managerCodeValues);
    }

    /**
     * 校验姓名输入
     */
    public final String validateName() {
        // Returns an error message for a name that CommonUtil.isValidName rejects, and an empty
        // string otherwise.
        String name = nameField.getText().toString().trim();
        if (!CommonUtil.isValidName(name)) {
            return "姓名输入错误";
        }
        return "";
    }

    /**
     * Gathers the form into one validateAndRegister call. The controller reports back through
     * handler and is given the loading dialog.
     */
    public final void doRegister(LoadingDialog progressDialog) {
        String managerCode = collectManagerCodes();
        String name = nameField.getText().toString();
        String birthday = birthdayField.getText().toString();
        String idNumber = idNumberField.getText().toString();
        String phoneNumber = telField.getText().toString();
        String verificationCode = verifyCodeField.getText().toString();
        String password = passwordField.getText().toString();
        // The operator field text is sent as the channel code, and the organisation value matched
        // from it (agentCode) is sent as the org code.
        String channelCode = operatorField.getText().toString();
        String saleCode = saleCodeField.getText().toString();
        String passwordConfirm = confirmPasswordField.getText().toString();
        String orgCode = agentCode;
        riskCode = "A16";
        // gender is sent as the agent type, and the category is always "B".
        String agentType = gender;
        String agentCategory = "B";
        // Local copy of the field, null if no bank was picked.
        String bankCode = this.bankCode;
        String site = siteField.getText().toString();

        dataPresenter.validateAndRegister(saleCode, managerCode, name, birthday,
                idNumber, phoneNumber, verificationCode, password,
                channelCode, passwordConfirm, comCode, orgCode, "A16", agentType, agentCategory, bankCode,site,
                handler, progressDialog);
    }
}
