/*
 * Registers as an AttributionNetwork under the name "af"; init only fetches the logger and stores
 * nothing.
 */
package unnamed

import android.app.Application
import com.android.absbase.utils.LogUtils

object AdModule : AttributionNetwork {

    private val TAG = AdModule::class.java.name

    override fun getName(): String {
        return "af"
    }

    fun init(application: Application, s: String?) {
        LogUtils.getLogger()
    }
}
