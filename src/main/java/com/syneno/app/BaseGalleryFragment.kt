/*
 * Base fragment for gallery pages, whose hooks mostly do nothing or return neutral values (a null
 * adapter, 0 span count and item limit, false for long clicks and keys), so subclasses override
 * only what they need. It holds the selection-mode flag and nullable SelectionListener and
 * PageListener references for subclasses to use.
 */
package com.syneno.app

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import com.android.absbase.ui.BaseFragment
import com.syneno.bean.ThumbnailBean
import com.syneno.function.gallery.ui.PageListener
import com.syneno.function.gallery.ui.SelectionListener
import com.syneno.function.gallery.ui.adapter.ListGridAdapter

open class BaseGalleryFragment : BaseFragment() {
    var flag = false
    @JvmField
    protected var gallery: SelectionListener? = null
    @JvmField
    protected var selectionMode = false
    @JvmField
    protected var callback: PageListener? = null
    open fun onSelectionChanged() {}
    open fun onPageLoaded() {}
    open fun onStartLoading() {}
    open fun onRefresh() {}
    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    open fun onThumbnailSelected(bean: ThumbnailBean, position: Int) {}
    /**
     * The only hook with an effect: it stores the flag for subclasses to read.
     */
    open fun setSelectionMode(isSelectionMode: Boolean) {
        selectionMode = isSelectionMode
    }

    open fun createAdapter(): ListGridAdapter? = null
    open fun getSpanCount(): Int {
        return 0
    }

    open fun getItemLimit(): Int {
        return 0
    }

    open fun onCheckClick(view: View) {}
    open fun onPreviewClick(view: View) {}
    open fun onViewLongClick(view: View): Boolean {
        return false
    }

    open fun onViewClick(view: View) {}
    open fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return false
    }

    open fun onBackPressedHook() {}
    /**
     * Overridden without calling super, so results reaching this fragment are dropped unless a
     * subclass handles them.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
