package com.syneno.utils

import android.os.Build

object DeviceUtils {
    @JvmStatic
    fun isLollipopOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
}
