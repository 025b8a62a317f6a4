/*
 * Lets a pinch gesture zoom the shown image between 1x and 4x around the fingers' midpoint. Touch
 * events go to a ScaleGestureDetector, whose listener updates the running scale and a matrix that
 * onDraw applies before the image is drawn.
 */
package com.sylarix.cs.ui.main.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的图片控件（缩放范围 1~4 倍，以手势中心为焦点）。
 */
public class ZoomImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix zoomMatrix = new Matrix();
    /**
     * Running zoom, kept between 1 and MAX_SCALE by the clamp in onScale.
     */
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so the new scale stays in range, e.g. at scale 3 a factor of 1.5
                // becomes 4/3, giving exactly 4.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                // Hitting the lower clamp sets scale to exactly 1 instead of a float product, so
                // the reset branch below is reached.
                scale = factor == 1f / scale ? 1f : scale * factor;
                if (scale == 1f) {
                    // Reset also drops the offset left by scaling around earlier focus points.
                    zoomMatrix.reset();
                } else {
                    zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                }
                invalidate();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector must see the real action before it is rewritten below.
        scaleDetector.onTouchEvent(event);
        if (event.getPointerCount() > 1) {
            // Cancelling multi-finger events keeps ImageView's click handling from firing.
            event.setAction(MotionEvent.ACTION_CANCEL); // a pinch is no tap
        }
        super.onTouchEvent(event);
        // Always true so the view keeps receiving the rest of the gesture.
        return true;
    }

    @Override
    protected void onDraw(android.graphics.Canvas canvas) {
        // save and restore keep the zoom matrix from affecting anything drawn after this view.
        canvas.save();
        canvas.concat(zoomMatrix);
        super.onDraw(canvas);
        canvas.restore();
    }
}
