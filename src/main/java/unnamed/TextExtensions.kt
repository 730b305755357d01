@file:JvmName("TextExtensions")

package unnamed

import org.apache.commons.text.StringEscapeUtils

/** The store's HTML-escaped tutorial text as plain text ("&amp;" becomes "&"); null gives "". */
fun String?.toDisplayText(): String = StringEscapeUtils.unescapeHtml4(this ?: "")
