/*
 * A message list item that inflates custom_ctrl_message_item into itself and fills its title, time
 * and content texts and a type icon through setters. Click listeners go to the inner body layout
 * rather than to the control itself.
 */
package com.sylarix.cs.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylarix.chinalife.intelligent.R;

/**
 * 功能描述：消息自定义控件
 */
public class MessageCustomCtrl extends LinearLayout {

    public TextView titleView, timeView, contentView;
    public ImageView iconView;
    public LinearLayout bodyLayout;
    /**
     * Message id kept on the item for callers; set only through setContID.
     */
    public String contID;

    public MessageCustomCtrl(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_ctrl_message_item, this);
        timeView = (TextView) findViewById(R.id.tv_time);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        iconView = (ImageView) findViewById(R.id.iv_type);
        bodyLayout = (LinearLayout) findViewById(R.id.ll_body);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTime(String time) {
        timeView.setText(time);
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public void setType(String type) {

    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        bodyLayout.setOnClickListener(listener);
    }

    /**
     * 按消息类型设置图标
     */
    public void setIcon(String icon) {
        // icon must not be null; any value other than these two names leaves the current image
        // unchanged.
        if (icon.equals("ExamineTrue")) {
            iconView.setImageResource(R.mipmap.timg);
        } else if (icon.equals("ExamineFalse")) {
            iconView.setImageResource(R.mipmap.error);
        }
    }

    public void setContID(String contID) {
        this.contID = contID;
    }

}
