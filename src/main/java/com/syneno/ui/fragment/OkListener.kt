package com.syneno.ui.fragment

import unnamed.ZeroArgFunction

class OkListener internal constructor(private val runnable: Runnable) : ZeroArgFunction {
    override fun invoke() {
        // Runs synchronously on whichever thread invokes this.
        runnable.run()
    }
}
