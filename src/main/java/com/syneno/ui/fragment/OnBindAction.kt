package com.syneno.ui.fragment

import unnamed.FaceStasmTracker
import unnamed.ZeroArgFunction

object OnBindAction : ZeroArgFunction {
    override fun invoke() {
        // Resumes face tracking when invoked.
        FaceStasmTracker.setPaused(false)
    }
}
