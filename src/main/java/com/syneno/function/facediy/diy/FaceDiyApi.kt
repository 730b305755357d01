package com.syneno.function.facediy.diy

import android.graphics.Bitmap
import unnamed.ColorAdjustment
import unnamed.EffectItem

/** What the avatar canvas offers to the screen, its presenter and the widget list. */
interface FaceDiyApi {
    fun interface LoadCompleteListener {
        fun onLoadComplete()
    }

    /** False for the small previews in the widget list, which ignore touches. */
    var isTouchable: Boolean
    var onLoadCompleteListener: (() -> Unit)?
    val activeGroups: List<Group>
    /** The pieces currently shown, as the suits that are stored for the user. */
    val currentSuits: List<EffectItem>
    /** The avatar as drawn. */
    val drawnBitmap: Bitmap?

    fun setOnLoadCompleteListener(listener: LoadCompleteListener)
    fun refresh()
    fun setItems(items: List<DiyItem>)
    fun removeGroup(group: Group)
    fun setGroupColor(color: ColorAdjustment?, groups: List<Group>)
    fun setIntensity(value: Float)
    fun setAnchor(size: Int, width: Int, x: Int)
    fun clearSelection()
    fun highlightGroup(group: Group)
    fun setAllowTranslate(allow: Boolean)
    fun setAllowScale(allow: Boolean)
    fun setAllowRotate(allow: Boolean)
}
