/*
 * A container that plays a Lottie animation from its child anim_view while shown and consumes
 * every touch made on itself.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.kooky.R;

public class LoadingView extends FrameLayout implements View.OnTouchListener {
    private LottieAnimationView animationView;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Both hide and show use animationView, which is only assigned in onFinishInflate, so they
     * work only on an inflated layout that contains anim_view.
     */
    public void hide() {
        setVisibility(GONE);
        animationView.cancelAnimation();
    }

    public void show() {
        setVisibility(VISIBLE);
        animationView.playAnimation();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        animationView = findViewById(R.id.anim_view);
        setOnTouchListener(this);
    }

    // Consumes all touches so views underneath are blocked while loading.
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
