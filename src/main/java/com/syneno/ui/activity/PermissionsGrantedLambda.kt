package com.syneno.ui.activity

import com.syneno.function.cutout.OpenCvInitializer
import unnamed.AppHelper
import unnamed.ZeroArgFunction

internal object PermissionsGrantedLambda : ZeroArgFunction {
    override fun invoke() {
        runOpenCvInit()
    }

    /**
     * Copies the cascade files first, then initializes OpenCV; both run on each invocation.
     */
    private fun runOpenCvInit() {
        OpenCvInitializer.copyCascadeFiles(AppHelper.getContext())
        OpenCvInitializer.initOpenCv()
    }
}
