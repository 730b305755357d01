package com.syneno.function.camera.widget

import com.android.absbase.ui.BaseFragment
import com.syneno.bean.EmojiCategory

/**
 * Default no-op hooks; getLayoutMode returns 0 unless overridden.
 */
open class ArBaseFragment : BaseFragment() {
    open fun setArLayoutListener(listen: ARLayout.ArItemClickListener) {

    }

    open fun getLayoutMode(): Int {
        return 0
    }

    /**
     * The pager's item-id base while this fragment leads the list: one per fragment, so a swapped
     * list gets new ids and the pager makes its pages again.
     */
    fun getPageId(): Long = System.identityHashCode(this).toLong()

    open fun onDataLoaded(dataList: List<EmojiCategory>) {

    }

    open fun onDataCleared() {

    }
}
