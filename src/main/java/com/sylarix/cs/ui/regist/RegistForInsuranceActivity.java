/*
 * Drives an agent registration form: the user picks a channel, types an agent code, name and
 * phone, verifies those details with the server, requests an SMS code and then submits the
 * registration. Every server reply arrives as a Message on ActivityHandler, which dismisses the
 * shared loading dialog and then updates fields or views by msg.what. The verified flag links the
 * steps: it starts false, a verify reply or the A15 channel sets it, and edits to the agent code,
 * name or phone after verification clear it. The first six characters of the agent code are
 * matched against an organisation table that is loaded once from the server. onCreate must run
 * initViews before initData, because initData sends the channel request whose reply fills views.
 */
package com.sylarix.cs.ui.regist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.common.base.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiEndpoint;
import unnamed.TextSpinnerAdapter;
import unnamed.CommonUtil;
import unnamed.DeviceInfo;
import unnamed.LoadingDialog;
import unnamed.LogUtil2;
import unnamed.RegisterController;
import unnamed.ToastUtil;

/**
 * Serves as the click listener for all of its buttons; onClick picks the action from the clicked
 * view's id.
 */
public class RegistForInsuranceActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Set to this in initData and passed to the channel request.
	 */
	private Context activityContext;
	/** 选择生日 */
	private RelativeLayout birthdayButton;
	/**
	 * Filled only when the channel list reply (message 1011) arrives, with a "请选择" placeholder at
	 * position 0.
	 */
	private Spinner channelSpinner;
	/**
	 * Shown only while channel A11 is selected; hidden for the placeholder and for every other
	 * channel.
	 */
	private Spinner roleSpinner;
	/** 配合异步队列的集散地 */
	private ActivityHandler handler;

	private EditText verifyCodeEdit;
	private EditText passwordEdit;
	private EditText confirmPasswordEdit;
	private EditText nameEdit;
	private EditText birthdayEdit;
	private EditText idNumberEdit;
	private EditText phoneEdit;
	private EditText agentCodeEdit;
	private EditText saleCodeEdit;

	private TextView companyCodeView;

	private TextView orgCodeView;
	private TextView verifiedInfoView;

	/** “角色”也就是“岗位” */
	private TextView roleLabel;


	/**
	 * Parallel to orgValues: index i of each array describes the same organisation. Both stay
	 * empty until message 1001 stores the server table, and the agent code watcher uses that
	 * emptiness to decide whether to request the table.
	 */
	private String[] orgDisplay = new String[] {};
	private String[] orgValues = new String[] {};


	/**
	 * Holds "none" while the role placeholder is selected, "M" or "P" from the role spinner or the
	 * verify JSON, and "S" for channels other than A11.
	 */
	private String role = "";
	/**
	 * "" before any channel is chosen, "none" for the placeholder, otherwise an entry of the
	 * server's channel_value array.
	 */
	private String channelCode = "";
	/**
	 * Read from the device product property "ComCode" in initData and sent with both the SMS
	 * request and the registration.
	 */
	private String comCode = "";
	/**
	 * Set by updateOrgCode from a match, or cleared to "" when no organisation matches.
	 */
	private String orgCode = "";

	/** 出生日期默认值 */
	private String birthdayText = "";
	private String nameText = "";
	private String idNumberText = "";

	/**
	 * Kept equal to the checked radio button by the radio group listener, and also set directly by
	 * fillFromJson.
	 */
	private String sex = "男";

	/**
	 * Built during field initialization with this activity as its argument, so it exists before
	 * onCreate runs.
	 */
	private RegisterController registController = new RegisterController(this);
	/** UAA用的代码,当前页面业务员代理的机构 */
	private String agentCode = "";

	/**
	 * Count of leading agent-code characters used for the organisation match. For example,
	 * "12345678901234" is matched as "123456".
	 */
	private final static int KEY_LENGTH = 6;

	/**
	 * The register button refuses to proceed while this is false.
	 */
	private boolean verified;

	private RadioGroup sexGroup;

	private Button backButton;
	private Button verifyButton;

	// 获取验证码,注册按钮
	private Button getCodeButton;
	private Button registButton;
	private Button ocrButton;

	private TextSpinnerAdapter roleAdapter;
	private TextSpinnerAdapter channelAdapter;

	/**
	 * Static so that the static ActivityHandler can dismiss it when any reply arrives. onDestroy
	 * clears it.
	 */
	private static LoadingDialog registHelper;

	/**
	 * 验证按钮点击后，已经验证的控件状态更新显示
	 *
	 * @param verified
	 */
	private void updateVerifyView(boolean verified) {
		// Exactly one of the verify button and the "already verified" text is visible at any time.
		if (verified) {
			verifyButton.setVisibility(View.GONE);
			verifiedInfoView.setVisibility(View.VISIBLE);
		} else {
			verifyButton.setVisibility(View.VISIBLE);
			verifiedInfoView.setVisibility(View.GONE);
		}
	}

	/**
	 * 判断表单输入,弹出toast提示用户输入错误
	 *
	 * @return a msg if error, null if success
	 */
	private String validateInput() {
		// Checks run in a fixed order and the first failure is returned. If the name and the phone
		// are both empty, only the name message is shown.
		if ("".equals(nameEdit.getText().toString().trim())) {
			return "姓名为空";
		}

		String agentCode = agentCodeEdit.getText().toString().trim();
		if ("".equals(agentCode)) {
			return "代理人编号为空";
		} else if (agentCode.length() != 14) {
			return "工号输入错误";
		}

		String phoneNumber = phoneEdit.getText().toString().trim();
		if ("".equals(phoneNumber)) {
			return "电话号码为空";
		} else if (CommonUtil.isTestMode(phoneNumber)) {
			return "电话输入错误";
		}

		// Only "" and the placeholder "none" are refused here. A15 passes this check, but its
		// channel handler already hides the verify button.
		if ("".equals(channelCode) || "none".equals(channelCode)) {
			return "渠道为空";
		}
		return null;
	}

	/**
	 * 把查询结果填入表单
	 *
	 * @param json
	 */
	private void fillFromJson(String json) {
		// The form is marked verified before parsing, so a null or malformed reply still leaves
		// registration enabled.
		verified = true;
		updateVerifyView(true);

		// A null reply comes from message 3912 with arg1 9999. In that case the form is only
		// marked verified and no fields are filled.
		if (json == null) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			// 填充分公司代码	"公司"
			if (jsonObject.has("orgCode")) {
				// The server's org code is copied into agentCode as well, so updateOrgCode matches
				// on the full org value instead of the six-character prefix.
				String value = jsonObject.getString("orgCode");
				if (!"".equals(value)) {
					orgCode = value;
					agentCode = value;
					updateOrgCode();
				}
			}
			// 填充性别
			if (jsonObject.has("sex")) {
				String value = jsonObject.getString("sex");
				if (!"".equals(value)) {
					// "0" selects male and "1" selects female. Any other non-empty value leaves
					// the radio group and sex unchanged.
					if ("0".equals(value)) {
						sexGroup.check(R.id.radioMale);
						sex = "男";
					}
					if ("1".equals(value)) {
						sexGroup.check(R.id.radioFemale);
						sex = "女";
					}
				}
			}
			// 填充代理人编号
			if (jsonObject.has("agentCode")) {
				String value = jsonObject.getString("agentCode");
				if (!"".equals(value)) {
					agentCodeEdit.setText(value);
				}
			}
			// 填充电话
			if (jsonObject.has("phoneNo")) {
				String value = jsonObject.getString("phoneNo");
				if (!"".equals(value)) {
					phoneEdit.setText(value);
				}
			}
			// 填充姓名
			if (jsonObject.has("name")) {
				String value = jsonObject.getString("name");
				if (!"".equals(value)) {
					nameEdit.setText(value);
				}
			}

			// 选中角色
			if (jsonObject.has("role")) {
				String value = jsonObject.getString("role");
				if (!"".equals(value)) {
					// Spinner positions 1 and 2 correspond to "M" and "P" in initRoleSpinner's
					// list. Other role codes are stored in role, but the spinner selection is left
					// unchanged.
					role = value;
					// M-客户经理，P-保险规划师；第0项为“请选择”
					if ("M".equals(role)) {
						roleSpinner.setSelection(1);
					} else if ("P".equals(role)) {
						roleSpinner.setSelection(2);
					}
				}
			}
		} catch (JSONException e) {
			// A JSONException stops the remaining fields, while those already filled stay filled.
			// The watchers below are still attached.
			Toast.makeText(RegistForInsuranceActivity.this,
					"关键字段缺失值：" + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		// The watchers are attached only after the fields have been filled, so filling the name
		// and phone from the reply does not immediately clear verification.
		nameEdit.addTextChangedListener(textWatcher);
		phoneEdit.addTextChangedListener(textWatcher);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		saleCodeEdit = (EditText) findViewById(R.id.edt_saleCode);
		// 设置生日
		birthdayButton = (RelativeLayout) this
				.findViewById(R.id.birthday_spinner_btn);
		// The birthday row opens a date picker dialog handled in onClick.
		birthdayButton.setOnClickListener(this);

		companyCodeView = (TextView) findViewById(R.id.company_code);

		TextView companyNameView = (TextView) findViewById(R.id.edt_company_code);

		orgCodeView = (TextView) findViewById(R.id.edt_org_code);
		verifiedInfoView = (TextView) findViewById(R.id.tv_already_verify_info);

		channelSpinner = (Spinner) findViewById(R.id.edt_channel);
		roleSpinner = (Spinner) findViewById(R.id.edt_role);
		roleLabel = (TextView) findViewById(R.id.tv_role);
		nameEdit = (EditText) findViewById(R.id.edt_name);
		birthdayEdit = (EditText) findViewById(R.id.edt_birthday);
		idNumberEdit = (EditText) findViewById(R.id.edt_id_number);
		phoneEdit = (EditText) findViewById(R.id.edt_tel_number);
		verifyCodeEdit = (EditText) findViewById(R.id.edt_yanzhengma);
		passwordEdit = (EditText) findViewById(R.id.edt_password);
		confirmPasswordEdit = (EditText) findViewById(R.id.edt_confirm_password);
		getCodeButton = (Button) findViewById(R.id.btn_yanzhengma);
		registButton = (Button) findViewById(R.id.btn_regist);

		verifyButton = (Button) findViewById(R.id.btn_verify_info);
		ocrButton = (Button) findViewById(R.id.btn_OCR);
		backButton = (Button) findViewById(R.id.head_back);
		// 代理人编号变化时重新匹配机构
		agentCodeEdit = (EditText) findViewById(R.id.edt_operator);
		// The watcher records where each edit starts and what the text was, so afterTextChanged
		// can skip no-op changes and repeated prefix matches.
		agentCodeEdit.addTextChangedListener(new TextWatcher() {
			String previousText;
			int changeStart;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				LogUtil2.log("beforeTextChanged: ---" + s + "--" + start + "---"
						+ after);
				// changeStart is read by afterTextChanged to decide whether the six-character
				// prefix could have changed.
				changeStart = start;
				previousText = s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				LogUtil2.log("onTextChanged: ----" + s + "--" + start + "--"
						+ before + "---" + count);
			}

			@Override
			public void afterTextChanged(Editable s) {
				LogUtil2.log("afterTextChanged: ----before--" + previousText + "----"
						+ s.toString());
				// A setText with identical content fires the callbacks but changes nothing, so it
				// is ignored here.
				if (previousText.equals(s.toString())) {
					return;
				}
				// A real change invalidates an earlier verification. This applies only while the
				// channel is valid, so the automatic verification given to A15 survives edits.
				if (isVerified(RegistForInsuranceActivity.this) && isChannelValid()) {
					verified = false;
					updateVerifyView(verified);
				}
				// Codes shorter than six characters cannot give a prefix, so no organisation
				// lookup is attempted.
				if (s.toString().length() < 6) {
					return;
				}
				// changeStart != 6 skips edits that begin at offset 6. Those edits leave the
				// 6-character prefix unchanged, so the org match is not repeated.
				if (agentCodeEdit.getText().toString().length() >= KEY_LENGTH && changeStart != 6) {
					// When the table is missing, the prefix is stored first, because the 1001
					// handler calls updateOrgCode with whatever agentCode holds when the table
					// arrives.
					if (orgDisplay.length == 0 && orgValues.length == 0) {// 机构对照表尚未加载时先请求
						try {
							agentCode = String.valueOf(s.toString().subSequence(
									0, KEY_LENGTH));
							registController.requestOrgs(handler, "24001");
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						// When the table is present, the match runs at once. For example, typing
						// the sixth character of "123456…" starts at offset 5 and matches
						// "123456".
						agentCode = String.valueOf(s.toString().subSequence(0, KEY_LENGTH));
						updateOrgCode();
					}
				}
				if (agentCodeEdit.getText().toString().length() == 0) {
					orgCodeView.setText("");
				}
			}
		});

		sexGroup = (RadioGroup) findViewById(R.id.radioGroup_sex);
		maleButton = (RadioButton) findViewById(R.id.radioMale);
		femaleButton = (RadioButton) findViewById(R.id.radioFemale);

		// The agent code field loses focus on every sex change, and sex follows the checked
		// button: male gives "男", anything else gives "女".
		sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				getAgentCodeEdit(RegistForInsuranceActivity.this).clearFocus();
				if (checkedId == R.id.radioMale) {
					sex = "男";
				} else {
					sex = "女";
				}
			}
		});

		// 设置监听事件
		getCodeButton.setOnClickListener(this);
		registButton.setOnClickListener(this);
		ocrButton.setOnClickListener(this);
		verifyButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		// Leaving the name field shows a toast for an invalid non-empty name but does not block
		// input. The register button repeats this check.
		nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				if (!hasFocus) {
					String nameText =getNameEdit(RegistForInsuranceActivity.this).getText().toString()
							.trim();
					if ("".equals(nameText)) {
						return;
					}

					if (!CommonUtil.isValidName(nameText)) {
						ToastUtil.show(RegistForInsuranceActivity.this,"姓名输入错误");
					}
				}
			}

		});
	}

	private void initData() {
		activityContext = this;

		// The handler must exist before any request is sent, since every reply is posted to it.
		handler = new ActivityHandler(this);

		comCode = new DeviceInfo(this).getProductProperty("ComCode");

		// The reply arrives as message 1011, which builds the channel spinner.
		RegisterController.requestChannels(handler,activityContext);
	}

	/**
	 * 初始化角色Spinner
	 */
	private void initRoleSpinner() {

		// Position 0 is a placeholder. Positions 1 and 2 map through mapRole[position - 1], so
		// position 2 gives "P".
		List<String> display = new ArrayList<>();
		display.add("请选择");
		display.add("客户经理");
		display.add("保险规划师");

		final String[] mapRole = { "M", "P" };

		// The adapter is created once and reused. The method is called again on channel changes,
		// which re-attaches the adapter.
		if (roleAdapter == null) {
			roleAdapter = new TextSpinnerAdapter(this,
					android.R.layout.simple_spinner_item, display,
					companyCodeView);
		}
		roleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
		roleSpinner.setAdapter(roleAdapter);

		roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// The placeholder stores "none" rather than "", marking that no role was picked.
				if (position == 0) {
					role = "none";
				} else {
					role = mapRole[position - 1];
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * @return 渠道是否已选择。
	 */
	private boolean isChannelValid() {
		// Returns false for "", "none" and A15. The agent code watcher uses this, so edits do not
		// revoke the verification that A15 grants automatically.
		return !"".equals(channelCode) && !channelCode.equals("A15")
				&& !channelCode.equals("none");
	}

	private void doRegist(LoadingDialog dialog) {
		// Values are read without trimming, unlike validateInput, and are passed through to the
		// controller as typed.
		String username = nameEdit.getText().toString();
		String birthday = birthdayEdit.getText().toString();
		String identityNumber = idNumberEdit.getText().toString();
		String phoneNumber = phoneEdit.getText().toString();
		String verificationCode = verifyCodeEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		String agentCode = agentCodeEdit.getText().toString();
		String saleNumber = saleCodeEdit.getText().toString();

		String passwordConfirm = confirmPasswordEdit.getText().toString();
		String rccode = "";

		// Only channel A11 submits the role chosen in the spinner. Every other channel submits
		// "S".
		if (!channelCode.equals("A11")) {
			role = "S";
		}
		// The dialog and handler go to the controller. The next message the handler receives
		// dismisses the dialog, whatever its type.
		registController.validateAndRegister(saleNumber, rccode, username, birthday, identityNumber,
                phoneNumber, verificationCode, password, agentCode,
                passwordConfirm, comCode, orgCode, channelCode, sex, role,
                "", "", handler, dialog);
	}

	/**
	 * 用当前表单的机构和渠道编码，取得机构名
	 */
	private void updateOrgCode() {
		// 找出输入框代理人编号对应的分公司代码
		int orgCodeIndex = registController.matchCodeIndex(agentCode, orgValues);

		// An index of -1 means no match. Otherwise the same index selects the display name and the
		// stored code from the parallel arrays.
		if (orgCodeIndex != -1) {
			orgCodeView.setText(orgDisplay[orgCodeIndex]);
			orgCode = orgValues[orgCodeIndex];
		} else {
			orgCodeView.setText("");
			orgCode = "";
			Toast.makeText(RegistForInsuranceActivity.this,
					"请检查代理人代码是否输入正确！", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String result = "";
		// Request code 3 carries a scan result string in the "recogResult" extra. Other requests
		// or cancelled results are ignored.
		if (resultCode == Activity.RESULT_OK && requestCode == 3) {
			// 识别成功回调，身份证识别	
			result = data.getStringExtra("recogResult");
			if (result != null && !result.equals("")) {
				// The result is split on commas. The first field must begin with the two-character
				// label "姓名", or the scan counts as failed.
				String[] fields = result.split(",");
				String label = fields[0].substring(0, 2).toString();
				if (label.equals("姓名")) {// 表示成功扫描
					// Each field carries a fixed-width label that substring strips. For example,
					// "姓名:ABC" becomes "ABC". Fields 0, 1, 3, 4 and 5 are read, and the ID field
					// drops seven characters.
					final String scannedName = result.split(",")[0].substring(3);
					final String scannedSex = result.split(",")[1].substring(3);
					final String scannedBirthday = result.split(",")[3].substring(3);
					String scannedAddress = result.split(",")[4].substring(3);
					final String scannedIdNumber = result.split(",")[5].substring(7);
					String message = "名字：" + scannedName + "\n" + "性别：" + scannedSex + "\n" + "生日："
							+ scannedBirthday + "\n身份证号:" + scannedIdNumber + "\n" + "地址:" + scannedAddress;
					// Choosing "重新检测" only closes the dialog. "确定" copies the scanned name,
					// birthday, ID and sex into the form.
					new AlertDialog.Builder(this)
							.setTitle("信息确认")
							.setMessage(message)
							.setNegativeButton("重新检测",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									})
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											getNameEdit(RegistForInsuranceActivity.this).setEnabled(true);

											getIdNumberEdit(RegistForInsuranceActivity.this).setEnabled(true);

											getNameEdit(RegistForInsuranceActivity.this).setText(scannedName);
											getBirthdayEdit(RegistForInsuranceActivity.this).setText(scannedBirthday);
											getIdNumberEdit(RegistForInsuranceActivity.this).setText(scannedIdNumber);
											// Only the exact text "女" selects female; any other
											// scanned sex selects male.
											if (scannedSex.equals("女")) {
												getFemaleButton(RegistForInsuranceActivity.this).setChecked(true);
											} else {
												getMaleButton(RegistForInsuranceActivity.this).setChecked(true);
											}

										}
									}).show();

				} else {
					Toast.makeText(RegistForInsuranceActivity.this, "扫描失败，请重试！",
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The picker opens on today's date with the calendar view hidden, and only the positive
		// button writes a value.
		case R.id.birthday_spinner_btn: {// 生日弹框
			AlertDialog.Builder builder = new AlertDialog.Builder(
					RegistForInsuranceActivity.this);
			LinearLayout dateLayout = (LinearLayout) getLayoutInflater().inflate(
					R.layout.dialog_date, null);
			final DatePicker datePicker = (DatePicker) dateLayout
					.findViewById(R.id.dpPicker);
			datePicker.setCalendarViewShown(false);

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			datePicker.init(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), null);
			builder.setView(dateLayout);
			builder.setTitle("设置日期信息");
			builder.setPositiveButton("确  定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 为了防止只更新一个，加一个0
							StringBuffer date = new StringBuffer()
									.append(String.format("%d-%02d-%02d",
											datePicker.getYear(),
											datePicker.getMonth() + 1,
											datePicker.getDayOfMonth()));
							getBirthdayEdit(RegistForInsuranceActivity.this).setText(date);
							dialog.cancel();
						}
					});
			builder.setNegativeButton("取  消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			Dialog datedialog = builder.create();
			datedialog.show();
			break;
		}
		case R.id.btn_OCR: {
			SharedPreferences sp = getSharedPreferences("config",
					Context.MODE_PRIVATE);
			String type = sp.getString("ocr","");
			if (type.equals("wentong")) {
				break;
			}
			type.equals("ali");
			break;
		}

		case R.id.btn_regist: {// 注册提交

			// Registration requires a prior successful verification, or the A15 channel.
			if (!verified) {
				Toast.makeText(this, "请先验证信息", Toast.LENGTH_SHORT).show();
				break;
			}
			final String msg;
			// The confirmation summary includes a role line only for channel A11, matching which
			// channels submit a chosen role.
			if (!channelCode.equals("A11")) {
				msg = "公司代码：示例保险" + "\n" + "机构编码：" + orgCodeView.getText()
						+ "\n" + "代理人姓名：" + nameEdit.getText().toString()
						+ "\n" + "代理人代码:"
						+ agentCodeEdit.getText().toString() + "\n" + "性别:"
						+ sex + "\n" + "电话:"
						+ phoneEdit.getText().toString() + "\n" + "渠道编码:"
						+ channelSpinner.getSelectedItem();
			} else {
				msg = "公司代码：示例保险" + "\n" + "机构编码：" + orgCodeView.getText()
						+ "\n" + "代理人姓名：" + nameEdit.getText().toString()
						+ "\n" + "代理人代码:"
						+ agentCodeEdit.getText().toString() + "\n" + "性别:"
						+ sex + "\n" + "电话:"
						+ phoneEdit.getText().toString() + "\n" + "渠道编码:"
						+ channelSpinner.getSelectedItem() + "\n" + "角色选择:"
						+ roleSpinner.getSelectedItem();
			}

			// The name is rechecked here because validateInput only tests for emptiness.
			if (!CommonUtil.isValidName(nameEdit.getText().toString().trim())) {
				ToastUtil.show(RegistForInsuranceActivity.this, "姓名输入错误");
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(RegistForInsuranceActivity.this);
			builder.setTitle("信息确认").setMessage(msg)
					.setNegativeButton("重新输入", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							//在这里要提示正在注册
							registHelper = new LoadingDialog(RegistForInsuranceActivity.this);
							getRegistHelper().setMessage("正在注册，请稍后。。。");
							getRegistHelper().show();
							//点击确定后注册信息
							doRegist(getRegistHelper());
						}
					}).show();
			break;
		}
		case R.id.btn_verify_info:
			// Nothing reaches the server until validateInput passes. The form becomes verified
			// only when the handler later runs fillFromJson for message 3912.
			String error = validateInput();
			if (error != null) {
				Toast.makeText(RegistForInsuranceActivity.this, error,
						Toast.LENGTH_LONG).show();
				break;
			}
			String name = nameEdit.getText().toString().trim();
			String agentCode = agentCodeEdit.getText().toString().trim();
			String phoneNumber = phoneEdit.getText().toString().trim();

			registController.uaaRegister(this, handler, agentCode, channelCode, name, phoneNumber);
			break;
		case R.id.btn_yanzhengma:

			String phoneNumberForMessage = phoneEdit.getText().toString();

			// The phone is checked untrimmed and must be exactly 11 characters.
			if (phoneNumberForMessage == null || phoneNumberForMessage.equals("")) {
				Toast.makeText(RegistForInsuranceActivity.this, "请输入手机号！", Toast.LENGTH_LONG).show();

			} else if (phoneNumberForMessage.length() != 11) {
				Toast.makeText(RegistForInsuranceActivity.this, "请输入正确的手机号!",Toast.LENGTH_LONG).show();

			} else {
				try {
					// The countdown starts and the button is disabled before the request, so
					// repeated taps cannot send several requests. A JSONException only prints its
					// stack trace and leaves the countdown running.
					countDownTimer.start();
					getCodeButton.setEnabled(false);
					getCodeButton.setBackgroundResource(R.drawable.regist_button3);
					registController.requestPhoneInfo(ApiEndpoint.INTF_GETRIGISTVERIFICATION, handler, comCode, phoneNumberForMessage);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.head_back:
			finish();
			break;
		}
	}

	// 定时器
	CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

		public void onTick(long millisUntilFinished) {
			getCodeButton.setText(millisUntilFinished / 1000 + "s");
		}

		// Restores the button to its enabled state with the original label. The 2000 handler also
		// calls this directly.
		public void onFinish() {
			getCodeButton.setEnabled(true);
			getCodeButton.setBackgroundResource(R.drawable.regist_button2);
			getCodeButton.setText(getResources().getString(
					R.string.getVerificationCode));
		}

	};

	/**
	 * Holds the activity only weakly, so queued replies do not keep a closed screen in memory.
	 * Replies for a finishing activity are dropped.
	 */
	public static class ActivityHandler extends Handler {
		private final WeakReference<RegistForInsuranceActivity> activityRef;

		ActivityHandler(RegistForInsuranceActivity activity) {
			this.activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is dismissed before the activity check, so it closes even when
			// the reply is otherwise dropped.
			if (getRegistHelper() != null) {
				getRegistHelper().dismiss();
			}
			RegistForInsuranceActivity activity = activityRef == null ? null : activityRef.get();
			if (null == activity || activity.isFinishing()) {
				return;
			}
			super.handleMessage(msg);
			switch (msg.what) {
				case 1000: {

					HashMap<String, String[]> map = (HashMap<String, String[]>) msg.obj;
					String[] companyDisplay = map.get("display");
					String[] companyValues = map.get("value");
					break;
				}

				// Stores the organisation table and matches at once, using the prefix that the
				// agent code watcher saved while the table was loading.
				case 1001: {// 机构名称回调
					// 机构对照获取
					HashMap<String, String[]> map = (HashMap<String, String[]>) msg.obj;
					activity.orgDisplay = map.get("org_display");
					activity.orgValues = map.get("org_value");
					if (activity.orgValues != null && activity.orgValues.length != 0) {
						//初始化机构对照表，马上匹配一次
						activity.updateOrgCode();
					}
					break;
				}

				case 1011: {
					HashMap<String, String[]> map = (HashMap<String, String[]>) msg.obj;
					String[] channelDisplay = map.get("channel_display");
					final String[] channelValues = map.get("channel_value");

					// The placeholder shifts positions by one, so spinner position p maps to
					// channelValues[p - 1]. Position 1 gives channelValues[0].
					List<String> display = new ArrayList<>();
					display.add("请选择");
					display.addAll(Arrays.asList(channelDisplay));
					if (getChannelAdapter(activity) == null) {
						setChannelAdapter(activity, new TextSpinnerAdapter(activity,
								android.R.layout.simple_spinner_item, display,getCompanyCodeView(activity)));
					}
					getChannelAdapter(activity).setDropDownViewResource(android.R.layout.simple_spinner_item);
					getChannelSpinner(activity).setAdapter(getChannelAdapter(activity));
					getChannelSpinner(activity)
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

								@Override
								public void onItemSelected(AdapterView<?> parent, View view,
														   int pos, long id) {

									// Selecting the placeholder stores "none", rebuilds the role
									// spinner and hides the role controls. The verified flag is
									// left as it was.
									if (0 == pos) {
										activity.initRoleSpinner();
										setChannelCode(activity, "none");
										getRoleLabel(activity).setVisibility(View.GONE);
										getRoleSpinner(activity).setVisibility(View.GONE);
									} else {
										// Choosing any real channel resets verification, so a
										// verification done under another channel does not carry
										// over.
										getVerifyButton(activity).setVisibility(View.VISIBLE);
										getVerifiedInfoView(activity).setVisibility(View.GONE);
										setVerified(activity, false);
										setChannelCode(activity, channelValues[pos - 1]);
										if (getChannelCode(activity).equals("A11")) {
											getRoleLabel(activity).setVisibility(View.VISIBLE);
											getRoleSpinner(activity).setVisibility(View.VISIBLE);
										} else if ("A15".equals(getChannelCode(activity))) {
											setVerified(activity, true);
											getVerifyButton(activity).setVisibility(View.GONE);
											getRoleLabel(activity).setVisibility(View.GONE);
											getRoleSpinner(activity).setVisibility(View.GONE);
											getVerifiedInfoView(activity).setVisibility(View.GONE);
										} else {
											setRole(activity, "S");
											activity.initRoleSpinner();
											getRoleLabel(activity).setVisibility(View.GONE);
											getRoleSpinner(activity).setVisibility(View.GONE);
										}
									}
								}

								@Override
								public void onNothingSelected(AdapterView<?> parent) {
								}
							});
					break;
				}

				// A successful registration closes the screen after a toast.
				case 1002:
					Toast.makeText(activity, "注册成功,请十分钟后登陆!",
							Toast.LENGTH_LONG).show();
					activity.finish();
					break;
				// On confirmation, the name, birthday and ID fields are re-enabled and filled from
				// the stored texts.
				case 1100: {
					String message = msg.obj.toString();

					new AlertDialog.Builder(activity).setTitle("信息确认")
							.setMessage(message)
							.setNegativeButton("重新检测", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									getNameEdit(activity).setEnabled(true);
									getBirthdayEdit(activity).setEnabled(true);
									getIdNumberEdit(activity).setEnabled(true);
									getIdNumberEdit(activity).setTextSize(13f);
									getNameEdit(activity).setText(
											getNameText(activity));
									getBirthdayEdit(activity).setText(
											getBirthdayText(activity));
									getIdNumberEdit(activity).setText(
											getIdNumberText(activity));
								}
							}).show();
					break;
				}
				case 1101:// 扫描失败
					Toast.makeText(activity, "扫描失败！", Toast.LENGTH_LONG)
							.show();
					break;
				// When the server reports the phone as already registered, the countdown is
				// stopped. cancel does not call onFinish, so onFinish is called directly to
				// re-enable the button. The case then falls through to the error dialog.
				case 2000:
					if (msg.obj.toString().trim().equals("该手机号已经注册，无法再次注册") && getCountDownTimer(activity) != null) {
						getCountDownTimer(activity).cancel();
						getCountDownTimer(activity).onFinish();
					}
					// 继续弹出错误提示
				case 3000:
				case 4000: {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							activity);
					builder.setTitle(R.string.dialog_title_server_error)
							.setMessage(msg.obj.toString())
							.setPositiveButton("确定", null).create();
					builder.show();

					break;
				}
				case WHAT_SEND_SMS_SUCCESS:
					Toast.makeText(activity, "消息发送成功！", Toast.LENGTH_LONG).show();

					break;
				// A non-null body fills the form. A null body with arg1 9999 only marks it
				// verified. Any other null body changes nothing.
				case 3912:// 获取人员信息
					if (msg.obj != null) {
						activity.fillFromJson(msg.obj.toString());
					} else if (msg.arg1 == 9999) {
						activity.fillFromJson(null);
					}
					break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_register_insurance);

		// The views must exist before initData sends requests, since the replies update them.
		initViews();
		initData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The timer is cancelled so no later tick touches the views. The null check in the 2000
		// case covers the nulled reference.
		countDownTimer.cancel();
		countDownTimer = null;
		// Pending replies are removed so none are handled after the screen is destroyed.
		handler.removeCallbacksAndMessages(null);
		registHelper = null;
	}

	/**
	 * This and the following static methods forward to private fields and methods, so the nested
	 * handler and the listeners can reach them through an activity reference.
	 */
	public static LoadingDialog getRegistHelper() {
		return registHelper;
	}

	public static LoadingDialog setRegistHelper(LoadingDialog registHelper) {
		RegistForInsuranceActivity.registHelper = registHelper;
		return registHelper;
	}

	public static String[] getOrgValues(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.orgValues;
	}

	public static String[] setOrgValues(RegistForInsuranceActivity registForInsuranceActivity,
			String[] orgValues) {
		registForInsuranceActivity.orgValues = orgValues;
		return orgValues;
	}

	public static TextView getRoleLabel(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.roleLabel;
	}

	public static Spinner getRoleSpinner(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.roleSpinner;
	}

	public static Button getVerifyButton(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.verifyButton;
	}

	public static TextView getVerifiedInfoView(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.verifiedInfoView;
	}

	public static void updateVerifyView(RegistForInsuranceActivity registForInsuranceActivity,
			boolean verified) {
		registForInsuranceActivity.updateVerifyView(verified);
	}

	public static CountDownTimer getCountDownTimer(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.countDownTimer;
	}

	public static EditText getNameEdit(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.nameEdit;
	}

	public static EditText getBirthdayEdit(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.birthdayEdit;
	}

	public static EditText getIdNumberEdit(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.idNumberEdit;
	}

	public static TextView getCompanyCodeView(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.companyCodeView;
	}

	public static TextView getOrgCodeView(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.orgCodeView;
	}

	public static String getChannelCode(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.channelCode;
	}

	public static String setChannelCode(RegistForInsuranceActivity registForInsuranceActivity, String s) {
		registForInsuranceActivity.channelCode = s;
		return s;
	}


	public static RegisterController getService(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.registController;
	}

	public static Spinner getChannelSpinner(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.channelSpinner;
	}

	public static String setRole(RegistForInsuranceActivity registForInsuranceActivity, String s) {
		registForInsuranceActivity.role = s;
		return s;
	}

	public static boolean setVerified(RegistForInsuranceActivity registForInsuranceActivity, boolean flag) {
		registForInsuranceActivity.verified = flag;
		return flag;
	}

	public static boolean isVerified(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.verified;
	}

	public static String setAgentCode(RegistForInsuranceActivity registForInsuranceActivity, String s) {
		registForInsuranceActivity.agentCode = s;
		return s;
	}

	public static ActivityHandler getHandler(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.handler;
	}

	public static EditText getAgentCodeEdit(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.agentCodeEdit;
	}

	public static String[] getOrgDisplay(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.orgDisplay;
	}

	public static boolean isChannelValid(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.isChannelValid();
	}

	public static TextSpinnerAdapter getChannelAdapter(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.channelAdapter;
	}


	public static void initRoleSpinner(RegistForInsuranceActivity registForInsuranceActivity) {
		registForInsuranceActivity.initRoleSpinner();
	}

	public static TextSpinnerAdapter setChannelAdapter(RegistForInsuranceActivity registForInsuranceActivity,
			TextSpinnerAdapter channelAdapter) {
		registForInsuranceActivity.channelAdapter = channelAdapter;
		return channelAdapter;
	}

	public static String[] setOrgDisplay(RegistForInsuranceActivity registForInsuranceActivity,
			String[] orgDisplay) {
		registForInsuranceActivity.orgDisplay = orgDisplay;
		return orgDisplay;
	}

	public static String getNameText(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.nameText;
	}

	public static String getBirthdayText(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.birthdayText;
	}

	public static String getIdNumberText(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.idNumberText;
	}

	public static RadioButton getFemaleButton(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.femaleButton;
	}

	public static RadioButton getMaleButton(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.maleButton;
	}

	public static String setSex(RegistForInsuranceActivity registForInsuranceActivity, String s) {
		registForInsuranceActivity.sex = s;
		return s;
	}

	public static void doRegist(RegistForInsuranceActivity registForInsuranceActivity, LoadingDialog dialog) {
		registForInsuranceActivity.doRegist(dialog);
	}

	public static Button getCodeButton(RegistForInsuranceActivity registForInsuranceActivity) {
		return registForInsuranceActivity.getCodeButton;
	}

	public static void fillFromJson(RegistForInsuranceActivity registForInsuranceActivity, String jsonStr) {
		registForInsuranceActivity.fillFromJson(jsonStr);
	}

	public static void updateOrgCode(RegistForInsuranceActivity registForInsuranceActivity) {
		registForInsuranceActivity.updateOrgCode();
	}


	/**
	 * Assigned in initViews. The scan result dialog uses them to set the sex.
	 */
	private RadioButton maleButton;
	private RadioButton femaleButton;
	/**
	 * Message code for a successful SMS send, handled in ActivityHandler.
	 */
	private static final int WHAT_SEND_SMS_SUCCESS = 1500;

	/**
	 * Attached to the name and phone fields by fillFromJson. temporary holds the text before each
	 * edit, so that only real changes clear the verified state.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		String temporary = "";

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
			temporary = s.toString();

		}

		@Override
		public void afterTextChanged(Editable s) {
			String log = "afterTextChanged: ---a---" + temporary + "---"
					+ s.toString();
			if (temporary.equals(s.toString())) {
				return;
			}

			// Any real change to the name or phone after verification requires the user to verify
			// again.
			if (isVerified(RegistForInsuranceActivity.this)) {
				verified = false;
				updateVerifyView(verified);
			}
		}

	};

}
