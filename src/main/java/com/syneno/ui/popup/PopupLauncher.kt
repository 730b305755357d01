package com.syneno.ui.popup

import android.content.Context
import com.syneno.ui.RateGuide

/**
 * Shows the rate prompt on the home screen when RateGuide's checks allow it. A source makes it an
 * operation (at most one a day); without one the first-launch-day rule applies.
 */
class PopupLauncher {

    private var source: String? = null

    fun setSource(source: String): PopupLauncher {
        this.source = source
        return this
    }

    fun show(context: Context): Boolean {
        val options = RateGuide.RateGuideOptions()
        source?.let { options.setOperation(it) }
        return options.show(context)
    }
}
