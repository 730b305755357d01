package com.android.absbase.ui.view

interface DismissListener {
    fun onDismiss()
}
