/*
 * Collects a title and content, checks that both are non-empty after trimming, and hands them to
 * FeedbackPresenter. The presenter reports back through the FeedbackCallback methods this activity
 * implements: success thanks the user and closes the screen, while failure or error shows a
 * message and keeps the form open.
 */
package com.sylarix.cs.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.common.base.BaseActivity;

import unnamed.FeedbackCallback;
import unnamed.FeedbackPresenter;

/** 意见反馈：标题与内容，经 FeedbackPresenter 提交 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener, FeedbackCallback {
    public EditText titleEdit;
    public EditText contentEdit;
    public FeedbackPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        titleEdit = (EditText) findViewById(R.id.et_title);
        contentEdit = (EditText) findViewById(R.id.et_content);
        findViewById(R.id.btn_head_back).setOnClickListener(this);
        findViewById(R.id.bt_commit).setOnClickListener(this);
        // This activity serves as both the context and the callback for results.
        presenter = new FeedbackPresenter(this, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_head_back) {
            finish();
            return;
        }
        String title = titleEdit.getText().toString().trim();
        String content = contentEdit.getText().toString().trim();
        // Whitespace-only input counts as empty after trim.
        if (title.equals("") || content.equals("")) {
            Toast.makeText(this, "请完整填写信息", Toast.LENGTH_SHORT).show();
            return;
        }
        presenter.submitFeedback(title, content);
    }

    @Override
    public void onSuccess() {
        Toast.makeText(this, "提交成功，感谢您的反馈", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onFailure(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(Throwable throwable) {
        // String.valueOf shows a null message as the text "null".
        Toast.makeText(this, String.valueOf(throwable.getMessage()), Toast.LENGTH_LONG).show();
    }
}
