package com.syneno.function.facediy.adapter

/** Told when a paid (crowned) item of a list is picked. */
interface SelectionListener {
    fun onCrownSelected() {}
}
