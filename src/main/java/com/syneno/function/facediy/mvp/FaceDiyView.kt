package com.syneno.function.facediy.mvp

import com.syneno.function.facediy.diy.Type
import unnamed.ColorAdjustment
import unnamed.ElementConfig
import unnamed.SizeConfig

/**
 * The avatar screen as its presenter sees it. The set* forms the presenter calls hand on to the
 * screen's show and update methods.
 */
interface FaceDiyView {
    fun showLoading(saving: Boolean)
    fun showTypes(list: List<Type>?)
    fun showWidgets(type: Int, list: List<ElementConfig>?)
    fun showColors(type: Int, list: List<ColorAdjustment>?)
    fun showSizes(type: Int, size: SizeConfig?)
    fun updateWidgetSelection(type: Int, position: Int)
    fun updateColorSelection(type: Int, position: Int)
    fun updateSizeSelection(type: Int, position: Int)
    fun onRefresh()

    fun setLoading(loading: Boolean) = showLoading(loading)
    fun setTypes(types: List<Type>?) = showTypes(types)
    fun setStyleList(index: Int, list: List<ElementConfig>?) = showWidgets(index, list)
    fun setColorList(index: Int, list: List<ColorAdjustment>?) = showColors(index, list)
    fun setPreview(index: Int, size: SizeConfig?) = showSizes(index, size)
    fun setSelectedItem(parentIndex: Int, childIndex: Int) = updateWidgetSelection(parentIndex, childIndex)
    fun setStyleIndex(index: Int, position: Int) = updateColorSelection(index, position)
    fun setTypeFlag(index: Int, position: Int) = updateSizeSelection(index, position)
}
