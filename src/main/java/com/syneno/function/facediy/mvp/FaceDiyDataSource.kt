package com.syneno.function.facediy.mvp

/** Where the avatar's parts configuration comes from. */
interface FaceDiyDataSource {
    interface LoadCallback {
        fun onSuccess()
        fun onFailure()
    }

    fun loadConfig(callback: LoadCallback)
}
