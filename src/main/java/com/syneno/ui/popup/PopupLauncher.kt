package com.syneno.ui.popup

import android.content.Context
import com.syneno.ui.RateGuide

/**
 * Shows the rate prompt on the home screen for the given source, when RateGuide's checks allow it.
 */
class PopupLauncher {

    private var source: String = "main"

    fun setSource(source: String): PopupLauncher {
        this.source = source
        return this
    }

    fun show(context: Context): Boolean {
        return RateGuide.RateGuideOptions().setOperation(source).show(context)
    }
}
