/*
 * Singleton no-argument callback that shows the localized network-error tip as a toast.
 */
package com.syneno.function.beauty

import com.kooky.R
import com.syneno.utils.ToastUtils
import unnamed.AppHelper

object AccessoryDetailNetworkErrorToast : Function0<Unit> {
    override fun invoke() {
        ToastUtils.show(AppHelper.getContext().getString(R.string.tips_network_error))
    }
}
