/*
 * Row view holding a package name and a checkable icon. Setting the name also asks the shared
 * StickerManager instance to show that package's icon in the checkable view.
 */
package com.syneno.function.sticker.emoji.ui;

import android.widget.RelativeLayout;

import com.syneno.ui.view.CheckableImageView;

import unnamed.StickerManager;

public final class EmojiCheckableItem extends RelativeLayout {
    public final String getPackageName() {
        return this.packageName;
    }

    public final void setChecked(boolean checked) {
        CheckableImageView view = this.checkableView;
        // The check state is passed on only when the checkable view is present.
        if (view != null) {
            view.setChecked(checked);
        }

    }

    public final void setPackageName(final String packageName) {
        this.packageName = packageName;
        StickerManager.getInstance().showIcon(packageName, this.checkableView);
    }

    private String packageName;
    private CheckableImageView checkableView;

    protected EmojiCheckableItem() {
        super(null);
    }

}
