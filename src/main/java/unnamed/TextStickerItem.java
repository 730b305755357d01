/*
 * Text sticker that renders its text with a StaticLayout into a bitmap with a rounded background,
 * and keeps a content rectangle with three handle rectangles around it. The constructor sets up
 * the paints, centres the rectangle on the given point via layoutAt, then applies colour and
 * background mode through setStyle. Text, colour and font changes rebuild the layout and bitmap
 * through relayout, and scale redraws the bitmap at the new size. translate, rotate and
 * setCropRect only move or turn the geometry.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.android.absbase.utils.DeviceUtils;
import com.kooky.R;

public class TextStickerItem implements BeanItem {
    /**
     * Upper limit on a scaled sticker's width, 1.5 times BitmapUtils.maxBitmapSize; scale rejects
     * any factor that would pass it.
     */
    private static final float MAX_WIDTH = BitmapUtils.maxBitmapSize * 1.5F;
    public static final int BLACK;
    public static final int fivePx;
    public static final int minSizePx;
    private static final float cornerRadiusPx;
    private static final float paddingPx;
    public static final int zeroPadPx;
    public static final int zeroPx;

    static {
        // Runs when the class is first loaded and reads resources through AppHelper.getContext(),
        // so that context must exist before the first sticker is created.
        minSizePx = AppHelper.getContext().getResources().getDimensionPixelSize(R.dimen.scale_smallest_size);

        paddingPx = DeviceUtils.dpToPxInt(AppHelper.getContext(), 8F);
        cornerRadiusPx = DeviceUtils.dpToPxInt(AppHelper.getContext(), 4F);
        BLACK = Color.rgb(0, 0, 0);

        zeroPx = DeviceUtils.dpToPxInt(AppHelper.getContext(), 0F);

        zeroPadPx = DeviceUtils.dpToPxInt(AppHelper.getContext(), 0F);

        fivePx = DeviceUtils.dpToPxInt(AppHelper.getContext(), 5F);
    }

    private SpannableString text;
    private TextPaint textPaint;
    private TextPaint measurePaint;
    /**
     * Sticker rectangle in view coordinates: the text area plus cornerPad on each side; the
     * handles and lastBounds are derived from it.
     */
    private RectF contentRect;
    private RectF rightHandle;
    private RectF leftHandle;
    private RectF bottomHandle;
    private RectF bounds;
    private RectF handleBounds;
    private RectF touchBounds;
    private RectF hitBounds;
    private StaticLayout layout;
    /**
     * Returned by getResultBitmap; each rebuild recycles the previous bitmap first, so a reference
     * kept from before a rebuild can no longer be drawn.
     */
    private Bitmap bitmap;
    private Canvas canvas;
    private Matrix matrix;
    private boolean touching;
    private int alignMode;

    /**
     * Widest the text may lay out before wrapping: screen width minus 40 dp at creation,
     * multiplied by each factor scale accepts.
     */
    private float maxTextWidth;
    private float cornerRadius;
    private float cornerPad;
    /**
     * Sum of every addRotation amount; getRotationMatrix turns by its negative around the content
     * centre.
     */
    private float rotation;
    private Paint bgPaint;
    private boolean visible;
    private boolean locked;
    private boolean flipped;
    private int color;
    /**
     * Background style applied by setStyle: 0 transparent, 1 filled with color and contrasting
     * text, 2 and 3 the gray and black resource colours.
     */
    private int bgMode;
    private String fontName;
    private RectF lastBounds;
    private boolean mirror;
    private boolean dirty;

    {
        // The instance initialiser runs before every constructor body, including the early return
        // for null text, so these fields are always set.
        maxTextWidth = DeviceUtils.getScreenWidth(AppHelper.getContext()) - DeviceUtils.dpToPxInt(AppHelper.getContext(), 40F);

        bounds = new RectF();
        handleBounds = new RectF();
        touchBounds = new RectF();
        hitBounds = new RectF();

        touching = false;

        cornerRadius = cornerRadiusPx;
        cornerPad = paddingPx;

        rotation = 0F;
        visible = true;
        locked = false;
        color = Color.WHITE;
        bgMode = 0;
        fontName = "DEFAULT";
        lastBounds = new RectF();
        mirror = false;
        dirty = false;
    }

    /**
     * A null text returns at once, leaving the paints, rectangles and matrix null, so any later
     * call that uses them throws NullPointerException.
     */
    public TextStickerItem(String text, float xPt, float yPt, int color) {
        if (text == null) {
            return;
        }

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(DeviceUtils.spToPx(AppHelper.getContext(), 32.0F));

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.FILL);

        this.text = new SpannableString(text);
        contentRect = new RectF();
        rightHandle = new RectF();
        leftHandle = new RectF();
        bottomHandle = new RectF();

        matrix = new Matrix();

        // layoutAt must place contentRect at (xPt, yPt) before setStyle runs, because setStyle's
        // relayout re-centres on the rectangle's current centre, which would otherwise be the
        // empty rectangle's origin.
        initPaint();
        layoutAt(xPt, yPt);
        setStyle(color, 0, text);
    }

    /**
     * Re-measures the text, resizes contentRect about its current centre, refreshes the handles
     * and lastBounds, then redraws the bitmap. For example, text 200 px wide and 80 px tall with
     * cornerPad 16 gives a 232 by 112 rectangle on the same centre.
     */
    private void relayout(boolean force) {
        // Text with a character outside the XML ranges is drawn by drawTextBitmap instead, and the
        // early return below keeps that bitmap rather than drawing one from the new layout.
        if (containsInvalidChar()) {
            drawTextBitmap();
        }

        float width = StaticLayout.getDesiredWidth(text, textPaint);
        if (width > maxTextWidth) {
            width = maxTextWidth;
        }

        // Width is capped at maxTextWidth so long text wraps, and one pixel is added so truncating
        // the float width to int does not make the measured line wrap.
        layout = new StaticLayout(text, textPaint, (int) (1.0F + width), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

        int height = layout.getHeight();
        float x = contentRect.centerX();
        float y = contentRect.centerY();
        contentRect.left = x - width / 2.0F - cornerPad;
        contentRect.top = y - (float) height / 2.0F - cornerPad;
        contentRect.right = contentRect.left + width + 2.0F * cornerPad;
        contentRect.bottom = contentRect.top + (float) height + 2.0F * cornerPad;
        updateHandles();
        lastBounds.set(contentRect);

        if (containsInvalidChar()) {
            return;
        } else {

            int newWidth = (int) (contentRect.width());
            int newHeight = (int) (contentRect.height());

            // Each side is kept at least 1 px because Bitmap.createBitmap rejects zero sizes.
            newWidth = newWidth < 1 ? 1 : newWidth;
            newHeight = newHeight < 1 ? 1 : newHeight;

            if (bitmap != null) {
                bitmap.recycle();
            }

            bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

            canvas = new Canvas(bitmap);
            RectF rect = new RectF(0, 0, newWidth, newHeight);
            // The rounded background fills the whole bitmap first, then the canvas shifts by
            // cornerPad so the text lands inside the padding.
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, bgPaint);
            canvas.translate(cornerPad, cornerPad);

            layout.draw(canvas);
        }
    }

    /**
     * measurePaint copies textPaint's 32 sp size and white colour but not its fake bold, and
     * drawTextBitmap lays out with it; scale never changes its size.
     */
    private void initPaint() {
        this.measurePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        this.measurePaint.setAntiAlias(true);
        this.measurePaint.setColor(0xFFFFFFFF);
        this.measurePaint.setTextSize(DeviceUtils.spToPx(AppHelper.getContext(), 32.0F));

    }

    /**
     * Each handle is a square of side 2 * BUTTON_SIZE centred on a corner of contentRect:
     * rightHandle bottom-right, leftHandle top-left, bottomHandle top-right. Rerun whenever
     * contentRect is resized or replaced.
     */
    private void updateHandles() {
        int buttonSize = ImageEditLayer.BUTTON_SIZE;

        rightHandle.left = contentRect.right - buttonSize;
        rightHandle.top = contentRect.bottom - buttonSize;
        rightHandle.right = contentRect.right + buttonSize;
        rightHandle.bottom = contentRect.bottom + buttonSize;

        leftHandle.left = contentRect.left - buttonSize;
        leftHandle.top = contentRect.top - buttonSize;
        leftHandle.right = contentRect.left + buttonSize;
        leftHandle.bottom = contentRect.top + buttonSize;

        bottomHandle.left = contentRect.right - buttonSize;
        bottomHandle.top = contentRect.top - buttonSize;
        bottomHandle.right = contentRect.right + buttonSize;
        bottomHandle.bottom = contentRect.top + buttonSize;
    }

    private boolean containsInvalidChar() {
        int length = text.length();
        for (int i = 0; i < length; ++i) {
            if (isInvalidChar(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    // True for characters outside the XML character ranges
    private boolean isInvalidChar(char ch) {
        // A char never exceeds 0xffff, so the last test always passes and surrogate halves 0xd800
        // to 0xdfff count as invalid. Text holding any character above the Basic Multilingual
        // Plane, such as most emoji, therefore takes the drawTextBitmap path.
        return ch != 0 && ch != 9 && ch != 10 && ch != 13
                && (ch < 32 || ch > 0xd7ff)
                && (ch < 0xe000 || ch > 0xfffd)
                && (ch < 0x00010000 || ch > 0x0010ffff);
    }

    /**
     * Uses measurePaint at its unscaled size and the static paddingPx and cornerRadiusPx rather
     * than the sticker's scaled values, so the bitmap need not match contentRect. For example, 100
     * by 40 px text with paddingPx 16 gives a 132 by 72 bitmap.
     */
    private void drawTextBitmap() {
        int width = (int) StaticLayout.getDesiredWidth(this.text, this.measurePaint);
        if (width > maxTextWidth) {
            width = (int) maxTextWidth;
        }
        StaticLayout layout = new StaticLayout(this.text, this.measurePaint, width, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

        int height = layout.getHeight();
        width = width < 1 ? 1 : width;
        height = height < 1 ? 1 : height;

        if (this.bitmap != null) {
            this.bitmap.recycle();
        }

        this.bitmap = Bitmap.createBitmap(width + (int) (2.0F * paddingPx), height + (int) (2.0F * paddingPx), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(this.bitmap);
        RectF rect = new RectF(0, 0, width + (int) (2.0F * paddingPx), height + (int) (2.0F * paddingPx));
        canvas.drawRoundRect(rect, cornerRadiusPx, cornerRadiusPx, bgPaint);
        canvas.translate(paddingPx, paddingPx);

        layout.draw(canvas);
    }

    @Override
    public boolean isFlipped() {
        return flipped;
    }

    @Override
    public void updateSnapshot() {
    }

    @Override
    public void onDestroy() {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public void setScale(boolean flag, float scale) {
    }

    @Override
    public void setScaleX(float scaleX) {
    }

    @Override
    public void setScaleY(float scaleY) {
    }

    @Override
    public void addRotation(float rotation) {
        this.rotation += rotation;
    }

    @Override
    public float getRotation() {
        return this.rotation;
    }

    @Override
    public void setIsTouch(boolean isTouch) {
        this.touching = isTouch;
    }

    @Override
    public Bitmap getResultBitmap() {
        return bitmap;
    }

    @Override
    public Bitmap copyBitmap(boolean forceClone, boolean onlyMask) {
        return null;
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    @Override
    public RectF getHandleBounds() {
        return handleBounds;
    }

    @Override
    public RectF getTouchBounds() {
        return touchBounds;
    }

    @Override
    public RectF getHitBounds() {
        return hitBounds;
    }

    @Override
    public RectF getLastBounds() {
        return lastBounds;
    }

    @Override
    public Integer getOriginalBitmapHashCode() {
        return 0;
    }

    @Override
    public RectF getRightHandle() {
        return rightHandle;
    }

    @Override
    public RectF getLeftHandle() {
        return leftHandle;
    }

    @Override
    public RectF getBottomHandle() {
        return bottomHandle;
    }

    @Override
    public RectF getBottomLeftHandle() {
        return null;
    }

    @Override
    public void resizeCornerTopRight(float scale) {
    }

    @Override
    public void resizeCornerBottomRight(float scale) {
    }

    @Override
    public void resizeCornerTopLeft(float scale) {
    }

    @Override
    public void resizeCornerBottomLeft(float scale) {
    }

    @Override
    public RectF getContentRect() {
        return contentRect;
    }

    /**
     * Moves contentRect, the three handles and lastBounds by the same offset, leaving the layout
     * and bitmap untouched.
     */
    @Override
    public void translate(float x, float y) {
        contentRect.offset(x, y);
        rightHandle.offset(x, y);
        leftHandle.offset(x, y);
        bottomHandle.offset(x, y);
        lastBounds.offset(x, y);
    }

    /**
     * Scales contentRect about its centre and accepts the factor only if the new width lies within
     * minSizePx and MAX_WIDTH; a rejected factor changes nothing. An accepted factor also
     * multiplies cornerPad, cornerRadius, text size and maxTextWidth. For example, 1.5 on a 200 px
     * wide rectangle gives 300 px.
     */
    @Override
    public void scale(float scale) {
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale, contentRect.centerX(), contentRect.centerY());
        RectF newRect = new RectF();
        matrix.mapRect(newRect, contentRect);
        if (!(newRect.width() >= minSizePx && newRect.width() <= MAX_WIDTH)) {
            return;
        }

        cornerPad *= scale;
        cornerRadius *= scale;
        textPaint.setTextSize(textPaint.getTextSize() * scale);
        maxTextWidth *= scale;
        int width = (int) StaticLayout.getDesiredWidth(this.text, this.textPaint);
        if (width > maxTextWidth) {
            width = (int) maxTextWidth;
        }
        layout = new StaticLayout(text, textPaint, width + 1, Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);

        contentRect = newRect;
        updateHandles();
        lastBounds.set(contentRect);

        // As in relayout, text with invalid characters keeps its existing bitmap, which this
        // method does not redraw.
        if (this.containsInvalidChar()) {
            return;
        }

        if (this.bitmap != null) {
            this.bitmap.recycle();
        }

        this.bitmap = Bitmap.createBitmap((int) contentRect.width(), (int) contentRect.height(), Bitmap.Config.ARGB_8888);

        this.canvas = new Canvas(this.bitmap);
        RectF rect = new RectF(0, 0, contentRect.width(), contentRect.height());
        this.canvas.drawRoundRect(rect, cornerRadius, cornerRadius, bgPaint);
        this.canvas.translate(cornerPad, cornerPad);

        layout.draw(canvas);
    }

    /**
     * The factor is the end point's distance from the content centre divided by the start point's,
     * so 75 px over 50 px gives 1.5. A start point on the centre gives a non-finite factor, which
     * fails the width check in scale.
     */
    @Override
    public void scaleByPoints(float startX, float startY, float endX, float endY) {
        float centerX = this.contentRect.centerX();
        float centerY = this.contentRect.centerY();
        centerX = startX - centerX;
        centerY = startY - centerY;
        double distance1 = Math.sqrt(centerX * centerX + centerY * centerY);

        float distanceX1 = endX - this.contentRect.centerX();
        float distanceY1 = endY - this.contentRect.centerY();

        double distance = Math.sqrt(distanceX1 * distanceX1 + distanceY1 * distanceY1);

        this.scale((float) (distance / distance1));
    }

    /**
     * Measures each point's angle at the content centre against a point 1 px to its right, and
     * negates an angle whose point AngleUtil puts in quadrant 1 or 2 so both angles carry a sign.
     * It then adds end minus start to rotation.
     */
    @Override
    public void rotate(float origin_x, float origin_y, float pt_x, float pt_y) {
        float centerX = contentRect.centerX();
        float centerY = contentRect.centerY();
        float compareX = centerX + 1;
        float compareY = centerY;

        double angle = AngleUtil.getAngle(centerX, centerY, origin_x, origin_y, compareX, compareY);
        double endAngle = AngleUtil.getAngle(centerX, centerY, pt_x, pt_y, compareX, compareY);
        int startQuadrant = AngleUtil.getQuadrant(origin_x - centerX, origin_y - centerY);
        int endQuadrant = AngleUtil.getQuadrant(pt_x - centerX, pt_y - centerY);

        if (endQuadrant == 1 || endQuadrant == 2) {
            endAngle = -endAngle;
        }

        double rotateAngle = endAngle;
        if (startQuadrant == 1 || startQuadrant == 2) {
            angle = -angle;
        }

        rotateAngle = rotateAngle - angle;
        addRotation((float) rotateAngle);
    }

    /**
     * Copies rect shifted by (-xStart, -yStart) and refreshes the handles; lastBounds, layout and
     * bitmap keep their previous values.
     */
    @Override
    public void setCropRect(RectF rect, float xStart, float yStart) {
        contentRect.left = rect.left - xStart;
        contentRect.right = rect.right - xStart;
        contentRect.top = rect.top - yStart;
        contentRect.bottom = rect.bottom - yStart;
        updateHandles();
    }

    @Override
    public Matrix getRotationMatrix() {
        // One Matrix per sticker is reused, so each call overwrites the matrix an earlier call
        // returned.
        matrix.setRotate(-rotation, contentRect.centerX(), contentRect.centerY());
        return matrix;
    }

    @Override
    public int getType() {
        return 2;
    }

    public String getText() {
        return text.toString();
    }

    public void setText(String text) {
        this.text = new SpannableString(text);
        relayout(true);
    }

    public int getMode() {
        return this.bgMode;
    }

    public void setMode(int mode) {
        this.bgMode = mode;
    }

    /**
     * Sets the paint colours directly, bypassing bgMode and leaving the color field unchanged.
     */
    public void setColors(int color, int bg_color) {
        textPaint.setColor(color);
        measurePaint.setColor(color);
        bgPaint.setColor(bg_color);
        relayout(true);
    }

    public void setStyle(int color, int mode, String text) {
        this.bgMode = mode;
        this.color = color;
        this.text = new SpannableString(text);

        // Mode 1 with white gives black text on a white box, and with any other colour white text
        // on that colour; a mode outside 0 to 3 leaves the paint colours as they were.
        if (bgMode == 0) {
            textPaint.setColor(this.color);
            measurePaint.setColor(this.color);
            bgPaint.setColor(Color.TRANSPARENT);
        } else if (bgMode == 1) {
            if (this.color == Color.WHITE) {
                textPaint.setColor(Color.BLACK);
                measurePaint.setColor(Color.BLACK);
            } else {
                textPaint.setColor(Color.WHITE);
                measurePaint.setColor(Color.WHITE);
            }

            bgPaint.setColor(this.color);
        } else if (bgMode == 2) {
            textPaint.setColor(this.color);
            measurePaint.setColor(this.color);
            bgPaint.setColor(AppHelper.getContext().getResources().getColor(R.color.text_bg_color_gray));
        } else if (bgMode == 3) {
            textPaint.setColor(this.color);
            measurePaint.setColor(this.color);
            bgPaint.setColor(AppHelper.getContext().getResources().getColor(R.color.text_bg_color_black));
        }

        relayout(true);
    }

    public void setFont(Typeface tf, String fontName) {
        textPaint.setTypeface(tf);
        measurePaint.setTypeface(tf);
        this.fontName = fontName;
        relayout(true);
    }

    public String getFontName() {
        return fontName;
    }

    public int getAlignMode() {
        return alignMode;
    }

    public void setAlignMode(int mode) {
        if (mode >= 0) {
            alignMode = mode;
        }
    }

    /**
     * Measures like relayout but centres the rectangle on (xPt, yPt) and draws no bitmap, so a
     * relayout or scale must follow to produce one.
     */
    public void layoutAt(float xPt, float yPt) {
        float width = StaticLayout.getDesiredWidth(text, textPaint);
        if (width > maxTextWidth) {
            width = maxTextWidth;
        }
        layout = new StaticLayout(text, textPaint, (int) (1.0F + width), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false);
        int height = layout.getHeight();
        contentRect.left = xPt - width / 2.0F - cornerPad;
        contentRect.top = yPt - (float) height / 2.0F - cornerPad;
        contentRect.right = contentRect.left + width + 2.0F * cornerPad;
        contentRect.bottom = contentRect.top + (float) height + 2.0F * cornerPad;
        updateHandles();
        lastBounds.set(contentRect);
    }

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}
}
