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

    open fun onDataLoaded(dataList: List<EmojiCategory>) {

    }

    open fun onDataCleared() {

    }
}
