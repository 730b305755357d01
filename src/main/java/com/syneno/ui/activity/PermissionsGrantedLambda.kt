/*
 * Callback object that, when invoked, copies the cascade files with the app context and then
 * initializes OpenCV, in that order.
 */
package com.syneno.ui.activity

import com.syneno.function.cutout.OpenCvInitializer
import unnamed.AppHelper

internal object PermissionsGrantedLambda : () -> Unit {
    override fun invoke() {
        runOpenCvInit()
    }

    private fun runOpenCvInit() {
        OpenCvInitializer.copyCascadeFiles(AppHelper.getContext())
        OpenCvInitializer.initOpenCv()
    }
}
