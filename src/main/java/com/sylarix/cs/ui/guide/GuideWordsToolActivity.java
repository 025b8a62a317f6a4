/*
 * Shows a fixed column of six step images inside a scroll view, plus a tappable area that asks
 * GuideDataLoader for a link. initViews wires the back button and that area, and setupImageList
 * then creates the WordsUiHandler and the image adapter. A tap passes the handler to the loader,
 * and the handler acts on the message code. Code 3915 opens the string in msg.obj as a web link,
 * 3000 and 4000 show it as a toast, and 2000 shows it in a server-error dialog.
 */
package com.sylarix.cs.ui.guide;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.common.base.BaseActivity;
import com.sylarix.cs.utils.custom_view.ListView2Scroll;

import java.lang.ref.WeakReference;

import unnamed.ClickGuard;
import unnamed.GuideDataLoader;

/**
 * 操作步骤
 */
public class GuideWordsToolActivity extends BaseActivity {
    public Button backButton;
    public ListView imageList;
    public ScrollView scrollView;
    public RelativeLayout wordListContent;

    /**
     * Created in setupImageList, which onCreate calls after initViews; the tap listener reads this
     * field at click time, by which point it is set.
     */
    public Handler handler;

    /**
     * ListView中引导界面的展示
     */
    public final void setupImageList() {
        if (handler == null) {
            handler = new WordsUiHandler(this);
        }
        imageList.setFocusable(false);
        // The row count and order come from this array, and the adapter captures it for its whole
        // life.
        final int[] imageResIds = new int[]{R.mipmap.a_01, R.mipmap.a_02, R.mipmap.a_03, R.mipmap.a_04, R.mipmap.a_05, R.mipmap.a_06};

        imageList.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return imageResIds.length;
            }

            @Override
            public Object getItem(int position) {
                return imageResIds[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageHolder holder;
                // Rows are plain ImageViews stretched with FIT_XY to the row size, and the holder
                // is kept in the tag so recycled rows reuse it.
                if (convertView == null) {
                    convertView = new ImageView(GuideWordsToolActivity.this);
                    ((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_XY);
                    holder = new ImageHolder();
                    holder.imageView = ((ImageView) convertView);
                    convertView.setTag(holder);
                }
                holder = (ImageHolder) convertView.getTag();
                holder.imageView.setImageResource(imageResIds[position]);
                return convertView;
            }

        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.down_url_activityii);
        initViews();

        setupImageList();
    }

    public final void initViews() {
        backButton = (Button) findViewById(R.id.btn_head_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        scrollView = (ScrollView) findViewById(R.id.sv_container);
        // The view with this id must be a ListView2Scroll, or the cast throws.
        imageList = (ListView2Scroll) findViewById(R.id.lv_imgs);
        scrollView.scrollTo(0, 0);

        wordListContent = (RelativeLayout) findViewById(R.id.rl_wordlist_content);
        wordListContent.setOnClickListener(view -> {
            // 3 秒内只处理一次点击
            if (ClickGuard.isAllowed(3000)) {
                // A new loader is made for each allowed tap, and its replies reach the page
                // through handler.
                new GuideDataLoader().loadWordsToolUrl(GuideWordsToolActivity.this, handler);
            }
        });
    }

    /**
     * 根据传入的字符串url打开相应的网址
     *
     * @param url 地址
     */
    public final void openUrl(String url) {
        if (null == url || !url.startsWith("http")) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * 处理本页面收到的消息
     */
    public class WordsUiHandler extends Handler {
        public final WeakReference<GuideWordsToolActivity> activityRef;

        public WordsUiHandler(GuideWordsToolActivity activity) {
            this.activityRef = new WeakReference<GuideWordsToolActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Same guard as in DownUrlActivity: nothing happens once the activity is collected or
            // finishing.
            GuideWordsToolActivity wordsActivity = activityRef == null ? null : activityRef.get();
            if (wordsActivity == null) {
                return;
            }
            if (wordsActivity.isFinishing()) {
                return;
            }
            super.handleMessage(msg);
            switch (msg.what) {
                case 3915: {
                    String url = (String) msg.obj;
                    openUrl(url);
                    break;
                }
                case 3000: {
                    // Codes 3000 and 4000 both show obj's text in a long toast, so obj must be
                    // non-null here and for code 2000.
                    Toast.makeText(wordsActivity, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                }
                case 4000: {
                    Toast.makeText(wordsActivity, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                }
                case 2000: {
                    // Builds a dialog with the server-error title, obj's text and a confirm button
                    // that only dismisses it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(wordsActivity);
                    builder.setTitle(R.string.dialog_title_server_error)
                            .setMessage(msg.obj.toString()).setPositiveButton("确定", null).create();
                    builder.show();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Holds a row's ImageView; getView sets it as the row view's tag.
     */
    public class ImageHolder {
        public ImageView imageView;
    }
}
