package com.android.absbase.utils

import android.content.res.Resources
import android.graphics.drawable.Drawable
import unnamed.AppHelper

/**
 * The app's resources by id, read through the application context, so that code without a
 * Context at hand can reach them.
 */
object ResourceUtils {
    private val resources: Resources
        get() = AppHelper.getContext().resources

    @JvmStatic
    fun getString(id: Int): String = resources.getString(id)

    @JvmStatic
    fun getString(id: Int, vararg formatArgs: Any): String = resources.getString(id, *formatArgs)

    @JvmStatic
    fun getText(id: Int): CharSequence = resources.getText(id)

    @JvmStatic
    fun getStringArray(id: Int): Array<String> = resources.getStringArray(id)

    @JvmStatic
    fun getDimension(id: Int): Float = resources.getDimension(id)

    @JvmStatic
    fun getDimensionPixelSize(id: Int): Int = resources.getDimensionPixelSize(id)

    @JvmStatic
    fun getColor(id: Int): Int = resources.getColor(id, AppHelper.getContext().theme)

    /** The colour as an ARGB int, as getColor. */
    @JvmStatic
    fun getIntColor(id: Int): Int = getColor(id)

    @JvmStatic
    fun getDrawable(id: Int): Drawable = resources.getDrawable(id, AppHelper.getContext().theme)
}

/* The same helper under the names other callers use. */
typealias ResUtils = ResourceUtils

typealias ResourcesUtils = ResourceUtils

typealias ResourceUtil = ResourceUtils
