package com.syneno.function.edit.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kooky.R;

/**
 * The overlay shown while a video is being saved: a spinner, the percentage done and a cancel
 * button. A timeout hides it if saving takes too long.
 */
public class SavingVideoAnimationView extends FrameLayout {
    private final ProgressBar spinner;
    private final TextView progressText;
    private final TextView cancelButton;
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public SavingVideoAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setBackgroundColor(0x99000000);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        spinner = new ProgressBar(context);
        progressText = new TextView(context);
        progressText.setTextColor(0xFFFFFFFF);
        progressText.setGravity(Gravity.CENTER);
        cancelButton = new TextView(context);
        cancelButton.setText(R.string.collage_cancel);
        cancelButton.setTextColor(0xFFFFFFFF);
        cancelButton.setGravity(Gravity.CENTER);
        cancelButton.setPadding(24, 24, 24, 24);
        column.addView(spinner);
        column.addView(progressText);
        column.addView(cancelButton);
        addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setCancelClickListener(View.OnClickListener listener) {
        cancelButton.setOnClickListener(listener);
    }

    /** Percent done, 0..100. */
    public void setProgress(int progress) {
        progressText.setText(progress + "%");
    }

    public void show() {
        setVisibility(VISIBLE);
        playAnimation();
    }

    public void hide() {
        stopAnimation();
        setVisibility(GONE);
    }

    public void playAnimation() {
        spinner.setVisibility(VISIBLE);
    }

    public void stopAnimation() {
        removeCallbacks(timeoutRunnable);
        spinner.setVisibility(GONE);
    }

    /** Hides the overlay after millis unless it is stopped first. */
    public void setTimeout(long millis) {
        removeCallbacks(timeoutRunnable);
        postDelayed(timeoutRunnable, millis);
    }
}
