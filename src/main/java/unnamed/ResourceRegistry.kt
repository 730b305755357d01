package unnamed

import com.syneno.function.FontSetting

/**
 * Loads the shared resources that screens read later (the custom font from assets), off the main
 * thread at start-up.
 */
object ResourceRegistry {

    @JvmStatic
    fun register() {
        FontSetting.customFont
    }
}
