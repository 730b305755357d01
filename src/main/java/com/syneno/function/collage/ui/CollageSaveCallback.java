package com.syneno.function.collage.ui;

import com.android.absbase.utils.ToastUtils;
import com.kooky.R;
import com.syneno.app.AppSettings;
import com.syneno.bean.PhotoInfoBean;
import com.syneno.function.gallery.utils.ItemCallback;

/**
 * Receives the result of moving a saved collage into the vault.
 */
class CollageSaveCallback implements ItemCallback {
    final CollageSaveTask saveTask;

    CollageSaveCallback(CollageSaveTask saveTask) {
        this.saveTask = saveTask;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onItemUpdated(String path, PhotoInfoBean photoInfoBean) {
        // An updated item is treated as the failure path. Progress closes and an encryption-failed
        // toast is shown.
        saveTask.activity.hideProgress();
        ToastUtils.INSTANCE.showToast(saveTask.activity.getString(R.string.album_select_secret_vault_encryption_failed));
    }

    @Override
    public void onItemRemoved(PhotoInfoBean photoInfoBean) {
        // On success the saved file is registered and shared from the photo's description, the
        // readable file (the vault copy is encrypted).
        saveTask.activity.hideProgress();
        AppSettings.INSTANCE.setZerdfsdg(true);
        saveTask.activity.loadImageFromFile(saveTask.uri, photoInfoBean.getDescription(), saveTask.type);
    }
}
