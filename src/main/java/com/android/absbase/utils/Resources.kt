package com.android.absbase.utils

import android.graphics.drawable.Drawable
import android.util.Log

/* Short forms of ResourceUtils and DeviceUtils for Kotlin callers. */

fun color(resId: Int): Int = ResourceUtils.getColor(resId)

fun text(resId: Int): String = ResourceUtils.getString(resId)

val Int.dimenPx: Int
    get() = ResourceUtils.getDimensionPixelSize(this)

fun getResDrawable(resId: Int): Drawable = ResourceUtils.getDrawable(resId)

fun Int.toResDrawable(): Drawable = ResourceUtils.getDrawable(this)

fun dpToPxInt(dp: Float): Int = DeviceUtils.dpToPxInt(dp)

/** A state that should not happen: fails fast in a debuggable build, else is logged. */
fun reportIllegalState(message: String = "illegal state") {
    if (DebugUtils.isDebug()) throw IllegalStateException(message)
    Log.w("absbase", message)
}
