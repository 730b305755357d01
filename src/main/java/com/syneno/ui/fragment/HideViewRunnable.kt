/*
 * When run, sets the fragment's loading view to GONE, so it is hidden and takes no layout space.
 */
package com.syneno.ui.fragment

import android.view.View
import com.syneno.db.bean.FilterBean

class HideViewRunnable internal constructor(
        private val bean: FilterBean?,
        private val fragment: CameraFragment,
        private val otherBean: FilterBean?) : Runnable {
    override fun run() {
        fragment.loadingView.visibility = View.GONE
    }
}
