package com.syneno.function.facediy.adapter

/** Told when a size of the avatar's current part is picked. */
interface ItemSelectListener {
    fun onSizeSelected(type: Int, size: Float)
}
