/*
 * Callback for a gallery cell click, receiving the cell item, its thumbnail and its index.
 */
package com.syneno.function.gallery.ui;

import com.syneno.bean.ThumbnailBean;
import com.syneno.function.gallery.common.GalleryCellItem;

public interface ItemClickListener {
	void onItemClick(GalleryCellItem item, ThumbnailBean thumbnails, int index);
}
