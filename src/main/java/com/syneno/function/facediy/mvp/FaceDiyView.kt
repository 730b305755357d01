package com.syneno.function.facediy.mvp

import com.syneno.function.facediy.diy.Type
import unnamed.ColorAdjustment
import unnamed.ElementConfig
import unnamed.SizeConfig

/**
 * The avatar screen as its presenter sees it.
 */
interface FaceDiyView {
    fun setLoading(loading: Boolean)
    fun setTypes(types: List<Type>?)
    fun setStyleList(index: Int, list: List<ElementConfig>?)
    fun setColorList(index: Int, list: List<ColorAdjustment>?)
    fun setPreview(index: Int, size: SizeConfig?)
    fun setSelectedItem(parentIndex: Int, childIndex: Int)
    fun setStyleIndex(index: Int, position: Int)
    fun setTypeFlag(index: Int, position: Int)
    fun onRefresh()
}
