package unnamed

import com.android.absbase.utils.DeviceUtils
import java.util.Locale

/**
 * The user's country (SIM, then locale) and locale, as feedback, rating and config rules read
 * them.
 */
object CountryHolder {

    @JvmStatic
    fun getCountry(): String? = DeviceUtils.getSimOrLocaleCountry(AppHelper.getContext())

    @JvmStatic
    fun getLocale(): String = Locale.getDefault().toString()
}
