package com.syneno.function.facediy.adapter

import unnamed.ColorAdjustment

interface ColorSelectListener {
    fun onColorSelected(type: Int, color: ColorAdjustment?)
}
