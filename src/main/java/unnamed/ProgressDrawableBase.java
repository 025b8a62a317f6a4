/*
 * Drives a looping progress animation for subclasses that do the drawing. A linear ValueAnimator
 * runs from 0 to 1 over duration and repeats forever. On each frame it passes the fraction to
 * setProgress and then asks callback to redraw. setCallback must be called before the animation
 * runs, because invalidateSelf uses callback without a check.
 */
package unnamed;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

public abstract class ProgressDrawableBase {

    public float currentSize;
    public float initialSize;
    public long duration;
    public ValueAnimator animator;
    public final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            setProgress((Float) animation.getAnimatedValue());
            invalidateSelf();
        }
    };
    public Drawable.Callback callback;
    public final Rect bounds = new Rect();


    public ProgressDrawableBase(Context context) {
        // Both sizes start at 56 dp converted to pixels for this context's density, and each cycle
        // lasts 1333 ms.
        currentSize = initialSize = DensityUtils.dpToPx(context, 56.0F);
        duration = 1333L;
        initAnimator();
    }

    public void addAnimatorListener(Animator.AnimatorListener listener) {
        animator.addListener(listener);
    }

    abstract public void draw(Canvas canvas);

    public final void invalidateSelf() {
        // The callback receives null as its drawable argument.
        callback.invalidateDrawable(null);
    }

    public boolean isRunning() {
        return animator.isRunning();
    }

    abstract public void setAlpha(int alpha);

    public void setBounds(Rect referenceRect) {
        bounds.set(referenceRect);
    }

    abstract public void setColorFilter(ColorFilter colorFilter);

    abstract public void setProgress(float degrees);

    public void setCallback(Drawable.Callback callback) {
        this.callback = callback;
    }

    public final void initAnimator() {
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(updateListener);
    }

    public void start() {
        // setupAnimation runs first so that subclass state is ready before frames arrive. The
        // listener, repeat count and duration are then restored, because stop clears them.
        setupAnimation();
        animator.addUpdateListener(updateListener);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(duration);
        animator.start();
    }

    public void stop() {
        animator.removeUpdateListener(updateListener);
        // With zero repeats and zero duration, end() jumps straight to the final value, and no
        // frame reaches setProgress because the listener is already removed.
        animator.setRepeatCount(0);
        animator.setDuration(0);
        animator.end();
    }

    abstract public void setupAnimation();
}
