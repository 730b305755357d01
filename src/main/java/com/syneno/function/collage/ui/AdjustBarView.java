/*
 * Wraps the CollageSeekBar found after inflation and writes a formatted value for the current
 * progress onto the bar. setRange stores the min and max that mapProgress uses, and it shows a
 * vertical line when the range goes below zero. The raw progress is forwarded to the
 * OnProgressListener. setRange and setDefaultProgress use seekBar, so they must be called only
 * after onFinishInflate has run.
 */
package com.syneno.function.collage.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.kooky.R;
import com.syneno.ui.view.CustomNumSeekBar;
import com.syneno.ui.view.OnNumSeekBarChangeListener;

import unnamed.FilterPackageIds;

public class AdjustBarView extends LinearLayout {

    private float maxValue;
    private float minValue;
    private int progress = 0;
    private CollageSeekBar seekBar;
    private OnProgressListener listener;

    public AdjustBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdjustBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        seekBar = findViewById(R.id.collage_adjust_seekbar);
        OnNumSeekBarChangeListener
                seekbarlistener = new OnNumSeekBarChangeListener() {

            @Override
            public void onProgressChanged(CustomNumSeekBar seekBar, int progress,
                                          boolean fromUser) {
                // The listener gets the raw progress before it is mapped, not the value shown as
                // text.
                if (listener != null) {
                    listener.onValueChanged(progress);
                }
                Float v = FilterPackageIds.mapProgress(progress, minValue, maxValue);
                String format = String.format("%.1f", v);
                // For ranges that reach below zero, positive values get a plus sign and show one
                // decimal, e.g. 2.5 becomes "+2.5"; String.format uses the default locale, so the
                // decimal separator can vary.
                if (minValue < 0f) {
                    if (v > 0) {
                        AdjustBarView.this.seekBar.setText("+" + format);
                    } else {
                        AdjustBarView.this.seekBar.setText("" + format);
                    }
                } else {
                    String basetext = "";
                    // For non-negative ranges the formatted text is not used: 10 or more is
                    // truncated to an integer (12.7 shows "12"), and smaller values use Float's
                    // own text, e.g. 3.25 shows "3.25".
                    if (v >= 10f) {
                        basetext = basetext + v.intValue() + "";
                    } else {
                        basetext = basetext + v + "";
                    }
                    AdjustBarView.this.seekBar.setText("" + basetext);
                }
            }

            @Override
            public void onStartTrackingTouch(CustomNumSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(CustomNumSeekBar seekBar) {

            }
        };
        seekBar.setOnSeekBarChangeListener(seekbarlistener);
    }

    public void setDefaultProgress(int progress) {
        this.progress = progress;
        seekBar.setProgress(progress);
    }

    public void setOnProgressListener(OnProgressListener listener) {
        this.listener = listener;
    }

    public void setRange(float min, float max) {
        this.minValue = min;
        this.maxValue = max;
        // The line is shown under the same condition, a negative minimum, that selects the signed
        // text format.
        seekBar.setShowVerticalLine(min < 0f);
    }

    public interface OnProgressListener {
        void onValueChanged(int progress);
    }
}
