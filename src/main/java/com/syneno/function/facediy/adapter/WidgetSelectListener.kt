package com.syneno.function.facediy.adapter

import unnamed.ElementConfig

interface WidgetSelectListener {
    fun onWidgetSelected(type: Int, elementConfig: ElementConfig?)
}
