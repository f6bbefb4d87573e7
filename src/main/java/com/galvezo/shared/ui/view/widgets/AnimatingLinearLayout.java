/*
 * Grows a LinearLayout's height from zero to its natural height over 400 ms. startHeightAnimation
 * measures the layout at full screen width with unbounded height to find the target height, then
 * sets mAnimStarted. A ValueAnimator then stores each frame's height in mAnimatedVal and requests
 * layout. onMeasure forces that height with an EXACTLY spec. Until startHeightAnimation runs,
 * measuring is plain LinearLayout behaviour.
 */
package com.galvezo.shared.ui.view.widgets;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that can animate its height from zero up to its measured height.
 */
public class AnimatingLinearLayout extends LinearLayout {

    /**
     * Height in pixels forced on the layout during and after the animation; it starts at 0.
     */
    private Integer mAnimatedVal = 0;
    /**
     * Never reset once set, so after the animation ends the final value, the target height, keeps
     * being forced.
     */
    private boolean mAnimStarted;

    public AnimatingLinearLayout(Context context) {
        super(context);
    }

    public AnimatingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatingLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass measures normally. The second pass keeps the width spec but replaces the
        // height with the current animated value.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mAnimStarted) {
            final int sizeSpec = MeasureSpec.makeMeasureSpec(mAnimatedVal, MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, sizeSpec);
        }
    }

    private boolean mDebug;
    @Override
    public void debug() {
        mDebug = true;
    }

    public void startHeightAnimation() {
        // The context must be an Activity, or this cast throws ClassCastException.
        int width = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getWidth();
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int exactWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);

        // measure at full screen width to find the target height
        super.measure(exactWidth, unspecified);
        // If the content measures 300 px tall, the animator runs from 0 to 300.
        int heightToAnimateTo = super.getMeasuredHeight();
        mAnimStarted = true;
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, heightToAnimateTo);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mAnimatedVal = (Integer) valueAnimator.getAnimatedValue();
                // Layout is re-requested each frame so the animated height is applied at once.
                requestLayout();
            }
        });
        valueAnimator.setDuration(400);
        valueAnimator.start();
    }
}
