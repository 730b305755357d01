package com.syneno.function.facediy.diy

import android.graphics.Bitmap
import unnamed.ElementConfig

/** One piece of the avatar: where it sits, which group and layer it belongs to, and its picture. */
interface DiyItem {
    val size: Int
    val x: Int
    val y: Int
    val layer: Layer
    val group: Group
    var style: ElementConfig?
    var styleId: String?
    var typeId: String?
    var downloadUrl: String?

    fun getWidgetBitmap(): Bitmap?
    fun setWidgetAdjustedBitmap(bitmap: Bitmap?)
    fun setWidgetBitmap(bitmap: Bitmap?)
}
