package unnamed

/**
 * Sign-in SDK switches. Facebook sign-in needs an app id in the manifest; this build has none, so
 * the Facebook check stays off.
 */
object SdkConfig {
    var enabled = false
}
