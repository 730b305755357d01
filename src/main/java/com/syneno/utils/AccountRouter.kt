package com.syneno.utils

import android.content.Context
import com.syneno.function.facediy.mvp.FaceDiyActivity
import com.syneno.function.gallery.alumbprivate.CloudManager

object AccountRouter {
    /** Opens the avatar maker for the signed-in user's gender (1 male, 2 female), as the account page does. */
    @JvmStatic
    fun openAvatar(context: Context) {
        FaceDiyActivity.start(context, if (CloudManager.getGender() != "male") 2 else 1)
    }
}
