/*
 * A list row for a word entry that inflates custom_ctrl_word_item into itself and exposes its
 * order, title, content, conception and spread texts. A dropdown arrow folds the content text open
 * and shut, and a select icon with the conception text can be shown together for choosing or
 * deleting entries. Click listeners set on the row attach to the select icon only.
 */
package com.sylarix.cs.ui.personinfo.recogniserecorde;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylarix.chinalife.intelligent.R;

/**
 * 功能描述：词条自定义控件
 */
public class WordItemCustomCtrl extends LinearLayout {

    public TextView orderView, titleView, contentView, conceptionView, spreadView;
    public ImageView dropdownButton, selectIcon;
    public View lastLineView;

    /**
     * Returned by isSelected in place of the View's own selected state.
     */
    public boolean selected = false;
    /**
     * Ids kept on the row for callers; reading is returned by getIsReading.
     */
    public String wordId, reading;

    public WordItemCustomCtrl(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.custom_ctrl_word_item, this);
        orderView = (TextView) findViewById(R.id.tv_order);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        selectIcon = (ImageView) findViewById(R.id.iv_select);
        conceptionView = (TextView) findViewById(R.id.tv_conception);
        dropdownButton = (ImageView) findViewById(R.id.btn_dropdown);
        spreadView = (TextView) findViewById(R.id.tv_spread);
        lastLineView = findViewById(R.id.last_line);

        // Toggles the content text between shown and gone and swaps the arrow to match: while
        // content is visible a tap hides it and the arrow points down.
        dropdownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (contentView.getVisibility() == View.VISIBLE) {
                    contentView.setVisibility(View.GONE);
                    dropdownButton.setBackgroundResource(R.mipmap.white_arrow_down);
                } else {
                    contentView.setVisibility(View.VISIBLE);
                    dropdownButton.setBackgroundResource(R.mipmap.white_arrow_up);
                }
            }
        });

    }

    /**
     * Static accessors for the same views the instance getters return.
     */
    public static TextView contentViewOf(WordItemCustomCtrl ctrl) {
        return ctrl.contentView;
    }

    public static ImageView dropdownButtonOf(WordItemCustomCtrl ctrl) {
        return ctrl.dropdownButton;
    }

    /**
     * Hides this row's bottom line view; GONE also frees its space.
     */
    public void hideLastLine() {
        lastLineView.setVisibility(View.GONE);
    }

    public ImageView getBtn_dropdown() {
        return dropdownButton;
    }

    public String getIsReading() {
        return reading;
    }

    public ImageView getIv_select() {
        return selectIcon;
    }

    public View getLastLine() {
        return lastLineView;
    }

    public TextView getTv_conception() {
        return conceptionView;
    }

    public TextView getTv_content() {
        return contentView;
    }

    public TextView getTv_order() {
        return orderView;
    }

    public TextView getTv_spread() {
        return spreadView;
    }

    public TextView getTv_title() {
        return titleView;
    }

    public String getWordId() {
        return wordId;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    /**
     * Replaces only the reference; the toggle listener stays on the inflated arrow but, since it
     * reads this field, changes the icon of the view set here.
     */
    public void setBtn_dropdown(ImageView dropdownButton) {
        this.dropdownButton = dropdownButton;
    }

    /**
     * 是否显示词条选择或删除框
     */
    public void setCheckButtonVisibility(boolean checked) {
        // The select icon and the conception text are always shown or hidden together.
        if (checked) {
            selectIcon.setVisibility(View.VISIBLE);
            conceptionView.setVisibility(View.VISIBLE);
        } else {
            selectIcon.setVisibility(View.GONE);
            conceptionView.setVisibility(View.GONE);
        }
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    /**
     * Only the select icon's clickability changes, not the row's.
     */
    public void setIVClickable(boolean clickable) {
        selectIcon.setClickable(clickable);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Clicks reach the select icon only, not the whole row.
        selectIcon.setOnClickListener(listener);
    }

    /**
     * Shows a zero-based order as one-based; e.g. 0 becomes "1.".
     */
    public void setOrder(int order) {
        orderView.setText(order + 1 + ".");
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setWordId(String wordId) {
        this.wordId = wordId;
    }
}
