package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.syneno.ui.view.SecretVaultGuideView

/**
 * Shows and removes the secret-vault guide animation inside the gallery's guide container.
 */
object SecretVaultGuideHelper {

    @JvmStatic
    fun showGuide(activity: Activity, container: ViewGroup?): SecretVaultGuideView? {
        container ?: return null
        container.removeAllViews()
        val guide = SecretVaultGuideView(activity)
        container.addView(guide, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        container.visibility = View.VISIBLE
        return guide
    }

    @JvmStatic
    fun hideGuide(activity: Activity, container: ViewGroup?) {
        container ?: return
        for (i in 0 until container.childCount) {
            (container.getChildAt(i) as? SecretVaultGuideView)?.cancelAll()
        }
        container.removeAllViews()
        container.visibility = View.GONE
    }
}
