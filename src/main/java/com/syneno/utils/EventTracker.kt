/*
 * Sends analytics events. Each call logs the event itself, and the first time a given key is seen
 * it also logs an extra event with the "_people" suffix. The keys already seen are stored in
 * AppSettings.clickPeopleNum as one string, with each key followed by '#'.
 */
package com.syneno.utils

import com.syneno.app.AppSettings
import unnamed.Analytics

object EventTracker {

    fun trackEvent(event: String, button: String?) {
        trackEventWithAttribute(event, button)
    }

    fun trackEventWithAttribute(
        event: String,
        button: String?,
        attribute: String = "click",
        value: String = "1"
    ) {
        // The key is the button when one is given, otherwise the event name.
        val realValue = button ?: event
        val clickPeopleStr = AppSettings.clickPeopleNum
        // This is a substring test on the stored string, so key "ab" already counts as seen once
        // "xab#" is stored.
        if (!clickPeopleStr.contains(realValue)) {
            AppSettings.clickPeopleNum = "$clickPeopleStr$realValue#"
            if (button == null) {
                Analytics.logEvent(event + "_people", attribute, value);
            } else {
                // The button attribute keeps only the text before the first underscore, for
                // example "share_top" becomes "share". A button without an underscore is sent
                // whole.
                Analytics.logEvent(
                    event + "_people",
                    attribute,
                    value,
                    "button",
                    button.substringBefore("_")
                )
            }
        }

        if (button == null) {
            Analytics.logEvent(event, attribute, value)
        } else {
            Analytics.logEvent(
                event,
                attribute,
                value,
                "button",
                button.substringBefore("_")
            )
        }
    }
}
