/*
 * Immutable value holding a text size, box width and height, top margin and color. equals and
 * hashCode cover all five fields, so instances with the same values compare equal and match as
 * keys in hash-based collections.
 */
package com.syneno.ui.view;

public final class TextBean {

    private final int mTextSize;
    private final int mWidth;
    private final int mHeight;
    private final int mMarginTop;
    private final int mColor;

    public TextBean(int textSize, int width, int height, int marginTop, int color) {
        mTextSize = textSize;
        mWidth = width;
        mHeight = height;
        mMarginTop = marginTop;
        mColor = color;
    }

    public final int getMarginTop() {
        return mMarginTop;
    }

    public final int getHeight() {
        return mHeight;
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof TextBean
                && mTextSize == ((TextBean)obj).mTextSize
                && mWidth == ((TextBean)obj).mWidth
                && mHeight == ((TextBean)obj).mHeight
                && mMarginTop == ((TextBean)obj).mMarginTop
                && mColor == ((TextBean)obj).mColor);
    }

    public final int getTextSize() {
        return mTextSize;
    }

    @Override
    public int hashCode() {
        // Folds each field in with the multiplier 31; for example, the values 1, 2, 3, 4 and 5
        // give 986115. Large values wrap around as Java int arithmetic does.
        return ((((mTextSize * 31 + mWidth) * 31 + mHeight) *31 + mMarginTop) *31 + mColor);
    }

    public final int getColor() {
        return mColor;
    }

    @Override
    public String toString() {
        return "TextBean(textSize=" + mTextSize + ", width=" + mWidth + ", height="
                + mHeight + ", marginTop=" + mMarginTop + ", color=" + mColor + ')';
    }

    public final int getWidth() {
        return mWidth;
    }
}
