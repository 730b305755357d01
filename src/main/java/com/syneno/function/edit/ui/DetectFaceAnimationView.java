/*
 * A full-size overlay that blocks touches and shows a percentage counting up while a face
 * detection runs. startProgressAnimation climbs to a random 80–89 over 5 seconds, then crawls
 * toward 95. completeProgress runs from the current value to 100 and then calls the caller's
 * callback. show must be called before each run to reset the counter and the cancelled flag. At
 * most one ValueAnimator is live, and setProgress keeps the displayed value from moving backwards.
 */
package com.syneno.function.edit.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.absbase.utils.AdaptiveRunnable;
import com.kooky.R;
import com.syneno.function.FontSetting;

import java.util.Random;

public class DetectFaceAnimationView extends FrameLayout {

    private TextView progressText;
    private ValueAnimator animator;
    public int targetProgress = 80;
    public boolean cancelled = false;
    private int progress;

    public DetectFaceAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Listeners are stripped from the previous animator before it is cancelled, so its
     * cancel-triggered end callback cannot start a stale follow-up step.
     */
    private void animateProgress(int from, int to, long duration, Runnable end) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator.removeAllUpdateListeners();
        }
        animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                setProgress(value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // cancelled suppresses the chained step. Once cancelAnimation has run, no end
                // runnable fires until show resets the flag.
                if (end != null && !cancelled) {
                    end.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Starting is posted to the view's message queue, so the animator begins on the UI thread
        // after the current work finishes.
        post(new Runnable() {
            @Override
            public void run() {
                animator.start();
            }
        });
    }

    public void startProgressAnimation(long duration) {
        // Gives a value from 80 to 89, so the first stage stops at a slightly different percentage
        // each run.
        targetProgress = new Random().nextInt(10) + 80;
        Runnable to95 = new Runnable() {
            @Override
            public void run() {
                // Counts the first 5000 ms as already spent. For example, 8000 gives 3000 ms from
                // the target to 95, while 4000 is too short to subtract from and is used as it is.
                long duration_95 = duration > 5000 ? duration - 5000 : duration;
                animateProgress(progress, 95, duration_95, null);
            }
        };
        animateProgress(progress, targetProgress, 5000, to95);
    }

    /**
     * Keeps the listeners attached, but sets the flag first so the end callback that cancel
     * triggers skips its runnable.
     */
    public void cancelAnimation() {
        cancelled = true;
        if (animator != null) {
            animator.cancel();
            animator.removeAllUpdateListeners();
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void completeProgress(Runnable runnable) {
        animateProgress(progress, 100, 2000, runnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator.removeAllUpdateListeners();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater inflate = LayoutInflater.from(getContext());
        // Content is inflated only here, so this view works only when inflated from XML.
        inflate.inflate(R.layout.layout_detecting, this);
        progressText = (TextView) findViewById(R.id.progress_text);
        FontSetting.INSTANCE.applyFonts(true, progressText);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 重要：拦截所有触摸事件，防止穿透
        return true;
    }

    /**
     * Progress goes back to 0 so setProgress accepts low values again. Clearing cancelled
     * re-enables chained steps.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        progress = 0;
        cancelled = false;
    }

    public void setProgress(final int value) {
        // Values below the last applied progress or above 100 are ignored. progress changes only
        // inside the posted runnable, so the check compares against the last value actually shown.
        if (value >= progress && value <= 100) {
            AdaptiveRunnable.post(new Runnable() {
                @Override
                public void run() {
                    progress = value;
                    progressText.setText(value + "%");
                }
            }, 0, 1);
            // Stops the driving animator once 100 is reached, so later stages cannot keep running.
            if (value == 100) {
                if (animator != null) {
                    animator.cancel();
                    animator.removeAllUpdateListeners();
                }
            }
        }
    }

    public void setTextColor(int color) {
        progressText.setTextColor(color);
    }
}
