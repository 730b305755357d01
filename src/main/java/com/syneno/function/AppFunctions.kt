package com.syneno.function

import android.app.Application
import unnamed.Analytics
import unnamed.BuyUserManager
import unnamed.SourceListener

/**
 * App-wide functions set up once the network is up: the install source (buy user) tracking that
 * the user grouping and the purchase events read.
 */
object AppFunctions {

    private var initialized = false

    private val sourceListener = object : SourceListener {
        override fun onSourceUpdated(source: String, sourceType: Int) {
            Analytics.logEvent("buy_user_source", "source", source, "type", sourceType.toString())
        }
    }

    @JvmStatic
    fun init(application: Application) {
        if (initialized) return
        initialized = true
        BuyUserManager.getInstance().init(application, sourceListener, null)
    }
}
