/*
 * When invoked, resumes the face tracker by setting its paused flag to false.
 */
package com.syneno.ui.fragment

import unnamed.FaceStasmTracker

object OnBindAction : () -> Unit {
    override fun invoke() {
        FaceStasmTracker.setPaused(false)
    }
}
