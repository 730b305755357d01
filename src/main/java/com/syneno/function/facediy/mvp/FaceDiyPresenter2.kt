package com.syneno.function.facediy.mvp

import com.syneno.function.facediy.diy.FaceDiyApi
import unnamed.ColorAdjustment
import unnamed.ElementConfig

/**
 * Subclasses get the view and API when constructed, and position never changes after that.
 */
abstract class FaceDiyPresenter2 internal constructor(
    protected val view: FaceDiyView,
    protected val faceDiyAPI: FaceDiyApi,
    val position: Int) {
  abstract fun onStyleLoaded(subCategoryPos: Int, subCategoryValueId: ElementConfig)
  abstract fun onProgress(categoryId: Int, progress: Float)
  abstract fun onColorChange(categoryId: Int, colorAdjustment: ColorAdjustment)

  abstract fun onFilter(unlockPos: HashMap<Int, Map<Int, Boolean>>): Boolean
  abstract fun release()

  abstract fun onClick(index: Int)
}
