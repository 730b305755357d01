package com.syneno.function.ar.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * Text wheel: the centre item in the centre colour and size, the others fading to the outer ones,
 * with optional shadows over both ends.
 */
public class PickerView<T> extends BasePickerView<T> {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int centerColor = Color.BLACK;
    private int outColor = Color.GRAY;
    private float minTextSize;
    private float maxTextSize;
    private int[] shadowColors = {0xefffffff, 0xaaffffff, 0x3affffff};
    private final Paint shadowPaint = new Paint();

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(15, 20);
    }

    /** Outer and centre text sizes in sp. */
    public void setTextSize(int minSp, int maxSp) {
        float scale = getResources().getDisplayMetrics().scaledDensity;
        minTextSize = minSp * scale;
        maxTextSize = maxSp * scale;
        invalidate();
    }

    public void setColors(int center, int out) {
        centerColor = center;
        outColor = out;
        invalidate();
    }

    public void setTextColor(int center, int out) {
        setColors(center, out);
    }

    public void setTextColors(int center, int out) {
        setColors(center, out);
    }

    /** Colours of the shadow over the ends, from the edge inwards; null for none. */
    public void setShadowColors(int[] colors) {
        shadowColors = colors;
        invalidate();
    }

    @Override
    protected void drawItem(Canvas canvas, int position, float x, float y, float fraction) {
        paint.setTextSize(maxTextSize - (maxTextSize - minTextSize) * fraction);
        paint.setColor(blend(centerColor, outColor, fraction));
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(adapter.getText(position), x, y - (fm.ascent + fm.descent) / 2f, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shadowColors == null || shadowColors.length == 0) {
            return;
        }
        int[] colors = new int[shadowColors.length + 1];
        System.arraycopy(shadowColors, 0, colors, 0, shadowColors.length);
        colors[shadowColors.length] = Color.TRANSPARENT;
        float length = horizontal ? getWidth() : getHeight();
        float band = Math.max(0, (length - itemSize) / 2f);
        if (horizontal) {
            shadowPaint.setShader(new LinearGradient(0, 0, band, 0, colors, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, band, getHeight(), shadowPaint);
            shadowPaint.setShader(new LinearGradient(length, 0, length - band, 0, colors, null, Shader.TileMode.CLAMP));
            canvas.drawRect(length - band, 0, length, getHeight(), shadowPaint);
        } else {
            shadowPaint.setShader(new LinearGradient(0, 0, 0, band, colors, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, 0, getWidth(), band, shadowPaint);
            shadowPaint.setShader(new LinearGradient(0, length, 0, length - band, colors, null, Shader.TileMode.CLAMP));
            canvas.drawRect(0, length - band, getWidth(), length, shadowPaint);
        }
    }

    private static int blend(int from, int to, float f) {
        return Color.argb(
                (int) (Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f),
                (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }
}
