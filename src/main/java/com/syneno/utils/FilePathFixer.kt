package com.syneno.utils

import java.util.concurrent.atomic.AtomicInteger

/**
 * When enabled, saved image names get a running count at their tail ("IMG_x.jpg" becomes
 * "IMG_x_1.jpg", then "_2"...), so names made within the same millisecond stay apart.
 */
object FilePathFixer {
    private val counter = AtomicInteger()

    @JvmStatic
    var enabled = false

    @JvmStatic
    fun isEnabled(): Boolean = enabled

    @JvmStatic
    fun fixPath(path: String): String {
        val dot = path.lastIndexOf('.')
        val count = counter.incrementAndGet()
        return if (dot > path.lastIndexOf('/')) {
            path.substring(0, dot) + "_" + count + path.substring(dot)
        } else {
            path + "_" + count
        }
    }
}
