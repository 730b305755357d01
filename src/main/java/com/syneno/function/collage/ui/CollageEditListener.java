/*
 * Callback set through which a collage editor reports to its host: selection, scrolls, moves and
 * transforms of an item, edit start and finish, replaced bitmaps (passed as oldBitmaps), deletion,
 * cancel or confirm, and layout rebuild, swap and change-end steps.
 */
package com.syneno.function.collage.ui;

import android.graphics.Bitmap;

import java.util.ArrayList;

public interface CollageEditListener {
    void onItemSelected(CollageItem collageItem);

    void onScroll(float distanceX, float distanceY);

    void onItemMoved(CollageItem collageItem, float translateX, float translateY);

    void onItemTransformed(CollageItem item, float activeTranslateX, float activeTranslateY,
                           float scale, float rotation);

    void onEditStart();

    void onFinish();

    void onBitmapsChanged(ArrayList<Bitmap> oldBitmaps);

    void onDeleteClick();

    void onCancel();

    void onConfirm();

    void onRebuildStart();

    void onRebuildLayout();

    void onSwapFinished();

    void onChangeEnd();
}
