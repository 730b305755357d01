/*
 * Draws a text label and a rectangular border whose stroke widens with a progress percentage,
 * while the text band grows upward from the bottom. applyAttributes reads colours and sizes, from
 * XML or from defaults. The paints, rectangles and text layout are built only on the first changed
 * layout, in initDrawing, and the initialized flag guards every later use. Setters called before
 * that only store values, which initDrawing then applies. After that each setter updates its paint
 * or geometry and invalidates.
 */
package com.syneno.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.kooky.R;
import com.syneno.utils.ViewUtils;

public class AnimationTextView extends View {
    private int bgColor;

    private int bottomSpace;

    private Paint bgPaint;

    private RectF bounds;

    private float borderWidth;

    private Paint borderPaint;

    private int maxTextHeight;

    private StaticLayout textLayout;

    private int textColor;

    private TextPaint textPaint;

    private int textSize;

    private float textX;

    private float textY;

    private RectF fullRect;

    private RectF progressRect;

    private String text;

    private float textWidth;

    private boolean showText = true;

    private int progress = 0;

    private float strokeWidth;

    private boolean initialized = false;

    private boolean progressEnabled = true;

    public AnimationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        Resources resource = getResources();
        if(attrs != null) {
            // Attributes are read by position in the styleable array: 0 text colour, 1 text size,
            // 2 background colour, 3 bottom space, 4 max text height, 5 border width.
            TypedArray ai = getResources().obtainAttributes(attrs, com.kooky.R.styleable.AnimationTextView);
            textColor = ai.getColor(0, 0xffffffff);
            bgColor = ai.getColor(2, 0x00000000);
            textSize = ai.getDimensionPixelSize(1, resource.getDimensionPixelSize(R.dimen.image_edit_seekbar_num_size));
            bottomSpace = ai.getDimensionPixelSize(3, 0x00000000);
            maxTextHeight = ai.getDimensionPixelSize(4, 0x00000000);
            borderWidth = ai.getDimensionPixelSize(5, resource.getDimensionPixelSize(R.dimen.animation_textview_border_width));
            ai.recycle();
        } else {
            textColor = 0xffffffff;
            bgColor = 0x00000000;
            textSize = resource.getDimensionPixelSize(R.dimen.image_edit_seekbar_num_size);
            bottomSpace = 0x00000000;
            maxTextHeight = 0;
            borderWidth = resource.getDimensionPixelSize(R.dimen.animation_textview_border_width);

        }
        // Starts at the stroke width that progress 0 gives.
        strokeWidth = borderWidth;
        // Never null, so initDrawing can measure and lay out the text without a null check.
        text = "";
    }

    private void initDrawing() {
        // The body runs only once. Later layout changes do not rebuild bounds or paints.
        if (!this.initialized) {
            this.initialized = true;
            bounds = ViewUtils.getViewRect(this);
            // At progress 0 the text band is the bottom strip, bottomSpace pixels tall.
            progressRect = new RectF(0, bounds.height() - bottomSpace, bounds.width(), bounds.height());
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setFakeBoldText(true);
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            textPaint.setShadowLayer(3, 0, 0, 0xff000000);

            bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bgPaint.setColor(bgColor);

            if(progress != 0) {
                // Moves the band's top so that it climbs from bottomSpace to full height. With
                // height 100, bottomSpace 20 and progress 50: top = 100 - (80/100*50 + 20) = 40.
                progressRect.top = bounds.height() - (((float) (bounds.height() - bottomSpace)) / 100 * progress + bottomSpace);
                // With width 200, border 4 and progress 50: stroke = 196/100*50 + 4 = 102. At 100
                // the stroke equals the view width.
                strokeWidth = (bounds.width() - borderWidth ) / 100 * progress + borderWidth;
            }
            fullRect = new RectF();
            fullRect.set(0, 0, bounds.width(), bounds.height());
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(bgColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(strokeWidth);
            textWidth = StaticLayout.getDesiredWidth(text, textPaint);
            // The width of textWidth + 1 rounds the measured width up so the text stays on one
            // line. The final argument is the ellipsize width, taken as maxTextHeight minus the
            // border width.
            textLayout = new StaticLayout(text, 0, text.length(), textPaint,
                    ((int) (textWidth + 1)), Layout.Alignment.ALIGN_NORMAL, 1, 0, false, TextUtils.TruncateAt.END, maxTextHeight - (int)borderWidth);
            int textHeight = textLayout.getHeight();
            textX = progressRect.left + (progressRect.width() - textWidth) / 2;
            // When the text is wider than the band, the centred x would be negative. It is clamped
            // to half the border width instead.
            textX = Math.max(textX, borderWidth/2);
            textY = progressRect.top + (progressRect.height() - textHeight)/2;
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until the first changed layout has built the paints and rectangles.
        if (initialized) {
            canvas.drawRect(fullRect, borderPaint);
            if (showText && textLayout != null) {
                // StaticLayout draws at the canvas origin, so the canvas is moved to the text
                // position and then restored.
                int saveCount = canvas.save();
                canvas.translate(textX, textY);
                textLayout.draw(canvas);
                canvas.restoreToCount(saveCount);
            }
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // initDrawing is called only on layout passes that report a change.
        if (changed) {
            initDrawing();
        }
    }

    public void setBgColor(int color) {
        bgColor = color;
        if (initialized) {
            bgPaint.setColor(color);
            borderPaint.setColor(bgColor);
            invalidate();
        }
    }

    /**
     * Progress is treated as a percentage: 0 gives the base border and bottom band, and 100 gives
     * a full-width stroke and a full-height band.
     */
    public void setProgress(int progress) {
        if (progressEnabled) {
            this.progress = progress;
            if (initialized) {
                progressRect.top = bounds.height() - (((float) (bounds.height() - bottomSpace)) / 100 * progress + bottomSpace);
                strokeWidth = (bounds.width() - borderWidth) / 100 * progress + borderWidth;
                borderPaint.setStrokeWidth(strokeWidth);
                // Only the vertical position is recomputed, because the band's left edge and width
                // do not depend on progress.
                int textHeight = textLayout.getHeight();
                textY = progressRect.top + (progressRect.height() - textHeight)/2;
                invalidate();
            }
        }
    }

    public void setText(String text) {
        // Null and empty input are both stored as "".
        if (TextUtils.isEmpty(text)) {
            this.text = "";
        } else {
            this.text = text;
        }
        if (initialized) {
            textWidth = StaticLayout.getDesiredWidth(this.text, textPaint);
            textLayout = new StaticLayout(this.text, 0, this.text.length(), textPaint,
                    ((int) (textWidth + 1)), Layout.Alignment.ALIGN_NORMAL, 1, 0, false, TextUtils.TruncateAt.END, maxTextHeight -(int)borderWidth);
            int textHeight = textLayout.getHeight();
            textX = progressRect.left + (progressRect.width() - textWidth) / 2;
            textX = Math.max(textX, borderWidth/2);
            textY = progressRect.top + (progressRect.height() - textHeight)/2;
            invalidate();
        }
    }

    /**
     * The layout is rebuilt with the recoloured paint. Its position is kept, since a colour change
     * does not alter the text's measured width.
     */
    public void setTextColor(int color) {
        textColor = color;
        if (initialized) {
            textPaint.setColor(color);
            textWidth = StaticLayout.getDesiredWidth(this.text, textPaint);
            textLayout = new StaticLayout(this.text, 0, this.text.length(), textPaint,
                    ((int) (textWidth + 1)), Layout.Alignment.ALIGN_NORMAL, 1, 0, false, TextUtils.TruncateAt.END, maxTextHeight -(int)borderWidth);
            invalidate();
        }
    }
}
