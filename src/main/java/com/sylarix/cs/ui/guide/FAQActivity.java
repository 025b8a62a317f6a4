/*
 * Shows a scrollable help page with a back button and a QR code image; a long press on the image
 * runs QrCodeDecoder on it and, if the result is not empty, opens that result with ACTION_VIEW.
 */
package com.sylarix.cs.ui.guide;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.common.base.BaseActivity;

import unnamed.QrCodeDecoder;

/**
 * 常见问题
 */

public class FAQActivity extends BaseActivity {
    public Button backButton;
    public ScrollView scrollView;
    public ImageView qrCodeView;  //二维码

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq_activity);

        initViews();
    }

    /**
     * 初始化视图
     */
    public final void initViews() {
        backButton = (Button) findViewById(R.id.btn_head_back);
        qrCodeView = (ImageView) findViewById(R.id.iv_qrcode);

        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        scrollView = (ScrollView) findViewById(R.id.sv_container);
        // Puts the page at its top once the layout is set.
        scrollView.scrollTo(0, 0);

        // 长按二维码时解析其中的网址并打开
        qrCodeView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The image is decoded a second time to build the URI; an empty result opens
                // nothing.
                if(!QrCodeDecoder.decode(FAQActivity.this, qrCodeView).equals("")){
                    Uri uri = Uri.parse(QrCodeDecoder.decode(FAQActivity.this, qrCodeView));
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(intent);
                }
                // Returns false, so the long press is reported as not consumed.
                return false;
            }
        });
    }
}
