/*
 * Base for face-editor presenters, holding the view, the API and a position. Subclasses supply the
 * abstract callbacks. The public switch, select and purchase methods only forward to them, and
 * needPurchase also retypes its map for onFilter.
 */
package com.syneno.function.facediy.mvp

import com.syneno.function.facediy.diy.FaceDiyApi
import unnamed.ColorAdjustment
import unnamed.ElementConfig

abstract class BaseFaceDiyPresenter internal constructor(
    protected val view: FaceDiyView,
    protected val faceDiyAPI: FaceDiyApi,
    val position: Int) {
  abstract fun onStyleLoaded(index: Int, style: ElementConfig?)
  abstract fun onProgress(categoryId: Int, progress: Float)
  /**
   * Unless overridden, a colour change is applied the same way as a colour selection.
   */
  open fun onColorChange(categoryId: Int, colorAdjustment: ColorAdjustment) = applyItem(categoryId, colorAdjustment)

  abstract fun onFilter(unlockPos: HashMap<Int, Map<Int, Boolean>>): Boolean
  abstract fun release()

  abstract fun onClick(index: Int)

  abstract fun applyItem(index: Int, color: ColorAdjustment?)

  /** The actions of the avatar screen, in its own words. */
  fun switchTab(index: Int) = onClick(index)

  fun selectColor(type: Int, color: ColorAdjustment?) = applyItem(type, color)

  fun selectSize(type: Int, size: Float) = onProgress(type, size)

  fun selectWidget(type: Int, config: ElementConfig?) = onStyleLoaded(type, config)

  /**
   * Copies only the outer map; the inner maps are shared with the caller.
   */
  fun needPurchase(selected: HashMap<Int, MutableMap<Int, Boolean>>): Boolean =
      onFilter(HashMap<Int, Map<Int, Boolean>>(selected))

  /** Applies the next preset face. */
  fun random() = release()
}
