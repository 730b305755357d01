/*
 * Adapts a Runnable to a Kotlin function type and runs it on each invocation.
 */
package com.syneno.ui.fragment

class OkListener internal constructor(private val runnable: Runnable) : () -> Unit {
    override fun invoke() {
        runnable.run()
    }
}
