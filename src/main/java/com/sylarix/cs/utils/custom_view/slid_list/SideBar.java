/*
 * Draws a vertical strip of "#" and A to Z and maps touches to those letters. Each touch picks the
 * letter under the finger; a new letter updates the optional indexViewer and the listener, and
 * lifting or cancelling clears the choice and hides the viewer. onDraw colours the chosen letter.
 */
package com.sylarix.cs.utils.custom_view.slid_list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引条：按下或滑动时选中对应字母，并在 indexViewer 中显示。
 */
public class SideBar extends View {

    /**
     * 27 entries; each gets an equal slice of the view's height.
     */
    private static final String[] INDEXES = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnIndexChoiceChangedListener listener;
    private TextView indexViewer;
    /**
     * Index into INDEXES, or -1 when nothing is touched.
     */
    private int choice = -1;

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setIndexViewer(TextView indexViewer) {
        this.indexViewer = indexViewer;
    }

    public void setOnIndexChoiceChangedListener(OnIndexChoiceChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a height of 540 gives cells of 20px, so "A" (i=1) has its baseline at 40 - 4 =
        // 36.
        float cell = (float) getHeight() / INDEXES.length;
        // Text size is 80% of the smaller of cell height and width, so letters fit in both
        // directions.
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < INDEXES.length; i++) {
            paint.setColor(i == choice ? Color.BLUE : Color.DKGRAY);
            canvas.drawText(INDEXES[i], getWidth() / 2f, cell * (i + 1) - cell * 0.2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Example: height 540 and y=100 give 100/540*27 = 5, which selects "E".
        int index = (int) (event.getY() / getHeight() * INDEXES.length);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            choice = -1;
            if (indexViewer != null) {
                indexViewer.setVisibility(View.GONE);
            }
        } else if (index >= 0 && index < INDEXES.length && index != choice) {
            choice = index;
            if (indexViewer != null) {
                indexViewer.setText(INDEXES[index]);
                indexViewer.setVisibility(View.VISIBLE);
            }
            if (listener != null) {
                listener.onIndexChoiceChanged(INDEXES[index]);
            }
        }
        invalidate();
        // Returning true keeps move events coming after the down.
        return true;
    }

    public interface OnIndexChoiceChangedListener {
        void onIndexChoiceChanged(String letter);
    }
}
