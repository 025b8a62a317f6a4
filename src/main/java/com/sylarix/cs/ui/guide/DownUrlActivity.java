/*
 * Shows a list of downloadable files, each with a title and a path, fetched through
 * GuideDataLoader. onCreate builds the views first, then hands the loader a DownUrlHandler. When
 * that handler gets a message with what 1000 and a JSONArray, it calls fillList, which parses the
 * array into items and installs an adapter on listView. Tapping a row's copy view copies its path
 * to the clipboard, and tapping the row itself opens the path with ACTION_VIEW. The clipboard
 * manager is fetched on the first copy and then kept in a field.
 */
package com.sylarix.cs.ui.guide;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylarix.chinalife.intelligent.R;
import com.sylarix.cs.common.base.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommonListAdapter;
import unnamed.DownloadItem;
import unnamed.GuideDataLoader;

/**
 * 下载地址页面
 */

public class DownUrlActivity extends BaseActivity {
    public Button backButton;

    public ListView listView;
    public ArrayList<DownloadItem> items;  //下载地址列表

    public DownUrlHandler handler;
    public GuideDataLoader loader;
    /**
     * Null until the first copy click; the copy listener fills it and later clicks reuse it.
     */
    public ClipboardManager clipboardManager;  //剪贴板

    /**
     * Per-row cache of child views, stored as the row view's tag so recycled rows skip
     * findViewById.
     */
    public class ViewHolder {
        public TextView titleView;  //标题
        public TextView urlView;    //文件路径
        public TextView copyView;   //复制按钮

    }

    /**
     * 网址填充列表
     *
     * @param responseData 网址
     */
    public final void fillList(JSONArray responseData) {
        // A new list on each call, so a reload replaces the rows rather than appending.
        // responseData must be non-null, and each element needs string fields fileName and
        // filePath.
        items = new ArrayList<>();
        try {
            for (int i = 0; i < responseData.length(); i++) {
                JSONObject jsonObject = responseData.getJSONObject(i);
                DownloadItem aItem = new DownloadItem();
                aItem.setFileName(jsonObject.getString("fileName"));
                aItem.setFilePath(jsonObject.getString("filePath"));
                items.add(aItem);
            }
        } catch (JSONException e) {
            // A missing field or a non-object element stops parsing at that point, and items keeps
            // the rows parsed before it. For example, if element 2 of 5 is bad, the list shows
            // elements 0 and 1.
            e.printStackTrace();
        }

        CommonListAdapter<DownloadItem> adapter = new CommonListAdapter<DownloadItem>(this, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final DownloadItem item = items.get(position);
                if (convertView == null) {
                    convertView = View.inflate(DownUrlActivity.this, R.layout.lv_item_download, null);
                    ViewHolder newHolder = new ViewHolder();
                    newHolder.titleView = (TextView) convertView.findViewById(R.id.tv_url_title);
                    newHolder.urlView = (TextView) convertView.findViewById(R.id.tv_url);
                    newHolder.copyView = (TextView) convertView.findViewById(R.id.tv_copy);
                    convertView.setTag(newHolder);
                }
                // Reached for both new and recycled views; the tag is always the ViewHolder set
                // when the view was inflated.
                final ViewHolder holder = (ViewHolder) convertView.getTag();
                holder.titleView.setText(item.getFileName());
                holder.urlView.setText(item.getFilePath());
                // Listeners are set on every bind, replacing those left over from the row this
                // view showed before.
                holder.copyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clipboardManager == null) {
                            clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        }
                        // Copies the text the row currently shows, trimmed, rather than reading
                        // the item field.
                        ClipData clipData = ClipData.newPlainText("text", holder.urlView.getText().toString().trim());
                        clipboardManager.setPrimaryClip(clipData);
                        Toast.makeText(getApplicationContext(), "已复制到粘贴板", Toast.LENGTH_SHORT).show();
                    }
                });

                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openUrl(item.getFilePath());
                    }
                });

                return convertView;
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.down_url_activity);

        loader = new GuideDataLoader();
        // The handler holds the activity only weakly, so a response that arrives after the
        // activity is gone is dropped.
        handler = new DownUrlHandler(this);
        // Must run before loading starts, since fillList uses listView.
        initViews();
        loader.loadDownUrls(this, handler);
    }

    /**
     * 初始化视图
     */
    public final void initViews() {
        listView = (ListView) findViewById(R.id.lv_list);
        backButton = (Button) findViewById(R.id.btn_head_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 根据传入的字符串url打开相应的网址
     * @param url 地址
     */
    public final void openUrl(String url) {
        // There is no scheme check here, unlike GuideWordsToolActivity.openUrl; the path goes to
        // Uri.parse as given.
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        startActivity(intent);
    }

    /**
     * 下载地址处理类
     */
    public class DownUrlHandler extends Handler {
        public final WeakReference<DownUrlActivity> activityRef;

        public DownUrlHandler(DownUrlActivity activity) {
            this.activityRef = new WeakReference<DownUrlActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message if the activity was collected or is finishing, so fillList never
            // touches a dead view hierarchy.
            DownUrlActivity downUrlActivity = activityRef == null ? null : activityRef.get();
            if (downUrlActivity == null) {
                return;
            }
            if (downUrlActivity.isFinishing()) {
                return;
            }
            super.handleMessage(msg);
            // Only what 1000 is handled, and obj is then cast to JSONArray; any other code is
            // ignored.
            if (msg.what == 1000) {
                JSONArray responseData = (JSONArray) msg.obj;
                downUrlActivity.fillList(responseData);
            }
        }
    }

}
