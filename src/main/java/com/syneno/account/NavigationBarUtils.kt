package com.syneno.account

import android.content.Context
import android.view.View
import android.view.WindowInsets

/**
 * Whether the system navigation bar takes room at the bottom of the window holding the view.
 */
object NavigationBarUtils {
  fun isNavigationBarShown(view: View, context: Context): Boolean {
    val insets = view.rootWindowInsets ?: return false
    return insets.getInsets(WindowInsets.Type.navigationBars()).bottom > 0
  }
}
