/*
 * Lets the user choose between two registration screens, RegistForInsuranceActivity and
 * RegistForBankActivity, by tapping one of two layouts; these layouts and the back button all go
 * through the single onClick.
 */
package com.sylarix.cs.ui.regist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.common.base.BaseActivity;

import unnamed.ClickGuard;

/**
 * 选择注册渠道
 */
public class SelectChannelActivity extends BaseActivity implements View.OnClickListener {
    private Button backButton;
    private RelativeLayout insuranceManLayout;//保险代理人
    private RelativeLayout bankManLayout;//银保代理人
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_channel);
        initViews();
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        backButton = (Button) findViewById(R.id.btn_head_back);
        backButton.setOnClickListener(this);
        insuranceManLayout = (RelativeLayout) findViewById(R.id.btn_insurance_man);
        bankManLayout = (RelativeLayout) findViewById(R.id.btn_bank_man);
        insuranceManLayout.setOnClickListener(this);
        bankManLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A new Intent is built for each click, and only the two registration branches give it a
        // target.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_head_back:
                finish();
                break;
            case R.id.btn_insurance_man:
                // When ClickGuard.isAllowed returns false the tap is ignored and this screen stays
                // open.
                if(!ClickGuard.isAllowed()){
                    return;
                }
                intent.setClass(SelectChannelActivity.this, RegistForInsuranceActivity.class);
                startActivity(intent);
                // Finishing after starting the registration screen removes this chooser from the
                // back stack, so going back from registration doesn't return here.
                finish();
                break;
            case R.id.btn_bank_man:
                if(!ClickGuard.isAllowed()){
                    return;
                }
                intent.setClass(SelectChannelActivity.this, RegistForBankActivity.class);
                startActivity(intent);
                finish();

                break;
        }
    }
}
