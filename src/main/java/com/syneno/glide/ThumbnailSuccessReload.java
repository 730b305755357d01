/*
 * Download callback used by ThumbnailCloudListener.onSuccess. onRemove reruns
 * ImageLoader.loadThumbnailBitmap with the listener's saved arguments and ignores the removed
 * bean; onClear and onSearch do nothing.
 */
package com.syneno.glide;

import com.syneno.bean.PhotoInfoBean;
import com.syneno.function.gallery.utils.SelectionCallback;

class ThumbnailSuccessReload implements SelectionCallback {
    final ThumbnailCloudListener listener;

    ThumbnailSuccessReload(ThumbnailCloudListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRemove(PhotoInfoBean bean) {
        ImageLoader.loadThumbnailBitmap(listener.activity, listener.bean, listener.errorPlaceHolder, listener.view, listener.callback);
    }

    @Override
    public void onClear() {

    }

    @Override
    public void onSearch(String keyword) {

    }
}
