/*
 * Contract for a sticker editor. It covers undo and redo, clearing and resetting, entering and
 * leaving edit mode, saving and reading the current BeanItem. It also covers the paint settings
 * for mode, style, width, color, alpha, the width circle and background visibility, plus a
 * listener for sticker selection changes.
 */
package com.syneno.function.sticker;

import com.syneno.function.sticker.emoji.ui.StickerEditSettingListener;

import unnamed.BeanItem;

public interface StickerEditor {
    void undo();


    void redo();

    void clear();

    void reset();

    void resetAdjustment();

    BeanItem getCurrentBean();

    void save();

    void enterEditMode();

    void exitEditMode();

    void setCanPaint(boolean len);


    /**
     * 橡皮檫模式
     * @param mode
     */
    void setPaintMode(int mode);

    void setPaintStyle(int style);

    /**
     * 设置画笔宽度
     * @param width
     */
    void setPaintWidth(float width);

    /**
     * 设置画笔颜色
     * @param color
     */
    void setPaintColor(int color);

    /**
     * 设置画笔透明度
     * @param alpha
     */
    void setPaintAlpha(float alpha);

    /**
     * 是否显示圈圈
     * @param showInPaintWidth
     */
    void setDrawPaintWidthCircle(boolean showInPaintWidth);

    /**
     * 是否显示背景图
     * @param isShow
     */
    void setShowSrc(boolean isShow);


    /**
     * 编辑监听·
     */
    void setStickerEditSettingListener(StickerEditSettingListener stickerEditSettingListener);
}
