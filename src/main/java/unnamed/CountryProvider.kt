package unnamed

/**
 * Country, locale and install channel for analytics attributes and config rules.
 */
object CountryProvider {

    @JvmStatic
    val holder: Holder
        get() = Holder

    @JvmStatic
    fun getCountry(): String? = unnamed.CountryHolder.getCountry()

    @JvmStatic
    fun getLocale(): String = unnamed.CountryHolder.getLocale()

    object Holder {
        val country: String?
            get() = getCountry()
    }

    object CountryHolder {
        @JvmStatic
        fun getCountryCode(): String? = getCountry()
    }

    /**
     * The install channel when the install source is known (attribution), else none.
     */
    object ChannelProvider {
        @JvmStatic
        fun getChannel(): String? = BuyUserManager.getInstance().source?.takeIf { it.isNotEmpty() }
    }
}
