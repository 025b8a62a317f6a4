/*
 * Makes a ListView report the full height of all its rows, so an enclosing ScrollView does the
 * scrolling.
 */
package com.sylarix.cs.utils.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 中使用的 ListView：按全部条目的高度测量，不自己滚动。
 */
public class ListView2Scroll extends ListView {

    public ListView2Scroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST height with a huge bound lets ListView add up all row heights; the value is
        // shifted right by two so it fits the size bits of a MeasureSpec.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
