package com.syneno.function.ar.ui.widget

import android.content.Context

/**
 * The centre mark with its lines drawn (style 1).
 */
class DefaultCenterDecoration(context: Context) : CenterDecoration(context) {
    init {
        setStyle(1)
    }
}
