/*
 * Edits the logged-in user's profile fields and head picture. The form is filled from user when
 * imageLoader.verifyUser accepts it; a picked picture is copied to a cache file and shown at once;
 * commit copies the form into user and passes user, headFile and handler to
 * imageLoader.updateUserInfo. The reply arrives in handler, which on success stores the record in
 * AppState and closes the screen.
 */
package com.sylarix.cs.ui.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.common.base.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

import unnamed.AppState;
import unnamed.CommonUtil;
import unnamed.ImageLoader;
import unnamed.UserInfo;

/** 编辑个人信息：姓名、性别、资格证号、执业证号及日期、头像（ImageLoader.updateUserInfo/uploadHeadImage） */
public class EditMyInfoActivity extends BaseActivity implements View.OnClickListener {
    public EditText nameEdit, cciaNoEdit, isecNoEdit, isecDateEdit;
    public RadioButton maleButton, femaleButton;
    public ImageView headImage;
    public ImageLoader imageLoader;
    /**
     * Filled by imageLoader.verifyUser in onCreate and by the setters on commit.
     */
    public UserInfo user = new UserInfo();
    /**
     * Replaced by the cached copy once a picture is picked; passed with every commit.
     */
    public File headFile = new File("");

    public final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            // what 1000 is success: user.update() runs, its record goes to AppState.setUserRecord,
            // and the screen closes; other replies show msg.obj.
            if (msg.what == 1000) {
                user.update();
                AppState.setUserRecord(user.getRecord());
                Toast.makeText(EditMyInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                Toast.makeText(EditMyInfoActivity.this, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_info);
        nameEdit = (EditText) findViewById(R.id.et_name);
        cciaNoEdit = (EditText) findViewById(R.id.et_ccia_no);
        isecNoEdit = (EditText) findViewById(R.id.et_isec_no);
        isecDateEdit = (EditText) findViewById(R.id.et_isec_date);
        maleButton = (RadioButton) findViewById(R.id.rb_male);
        femaleButton = (RadioButton) findViewById(R.id.rb_female);
        headImage = (ImageView) findViewById(R.id.im_userHead);
        headImage.setOnClickListener(this);
        findViewById(R.id.btn_head_back).setOnClickListener(this);
        findViewById(R.id.bt_commit).setOnClickListener(this);
        imageLoader = new ImageLoader(this);
        // The fields are filled only when verifyUser returns true; otherwise the form keeps its
        // layout defaults.
        if (imageLoader.verifyUser(user)) {
            nameEdit.setText(user.getName());
            cciaNoEdit.setText(user.getCciaNo());
            isecNoEdit.setText(user.getIsecNo());
            isecDateEdit.setText(user.getIsecDate());
            // Sex "1" checks female; any other value, including null, checks male.
            femaleButton.setChecked("1".equals(user.getSex()));
            maleButton.setChecked(!"1".equals(user.getSex()));
            try {
                // A null cached head leaves the layout's image in place.
                Bitmap head = imageLoader.loadCachedBitmap(user.getImageKey());
                if (head != null) {
                    headImage.setImageBitmap(head);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_head_back:
                finish();
                break;
            case R.id.im_userHead:
                // Request code 1 is the only one onActivityResult accepts.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 1);
                break;
            case R.id.bt_commit:
                // Only the name is required; the other trimmed fields may be empty.
                if (nameEdit.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "请输入姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                user.setName(nameEdit.getText().toString().trim());
                // Female maps to "1" and anything else to "0", matching how onCreate reads it.
                user.setSex(femaleButton.isChecked() ? "1" : "0");
                user.setCciaNo(cciaNoEdit.getText().toString().trim());
                user.setIsecNo(isecNoEdit.getText().toString().trim());
                user.setIsecDate(isecDateEdit.getText().toString().trim());
                try {
                    imageLoader.updateUserInfo(handler, user, headFile);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other requests, cancelled picks and results without a content Uri.
        if (requestCode != 1 || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // Every pick overwrites the same head.jpg in the cache dir.
        File file = new File(getCacheDir(), "head.jpg");
        // Both streams close whether the copy ends or fails.
        try (InputStream in = getContentResolver().openInputStream(data.getData());
             FileOutputStream out = new FileOutputStream(file)) {
            CommonUtil.copyStreamBuffered(in, out);
        } catch (IOException e) {
            // After a failed copy, headFile keeps its previous value.
            Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // headFile changes only after a successful copy, so the next commit sends the new picture.
        headImage.setImageBitmap(imageLoader.saveBitmapToFile(file));
        headFile = file;
    }
}
