package unnamed

/**
 * Address of the horoscope (constellation) service: the setting (system property)
 * "kooky.constellation.endpoint". Without it requests fail and the screens show their network
 * error.
 */
object ApiEnvironment {

    fun getEndpoint(): String = System.getProperty("kooky.constellation.endpoint", "")
}
