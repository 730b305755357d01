package unnamed

import android.content.Context
import com.android.absbase.daemon.AdditionalInterface

/**
 * Creates the hooks class named by the application and runs its checks, then its hooks, for the
 * given package.
 */
object DeepLinkInstaller {

    @JvmStatic
    fun install(context: Context, packageName: String, hooksClassName: String) {
        if (context.packageName != packageName) return
        val hooks = Class.forName(hooksClassName).newInstance() as? AdditionalInterface ?: return
        hooks.checkAdditional(context)
        hooks.additional(context)
    }
}
