/*
 * Decides whether the running app's version code falls inside any range listed in a pattern
 * string. When it does not, a dialog can offer to open the app market. isSupported splits the
 * pattern on commas and turns each piece into a [min, max] pair. It returns true at the first pair
 * that contains the current version code. showUnsupportedDialog is separate, so callers must check
 * first and then decide whether to show it.
 */
package com.syneno.function.store

import android.content.Context
import com.android.absbase.utils.AppUtils
import com.kooky.R
import com.syneno.ui.view.AlertDialogHelper
import com.syneno.utils.StringSplitter
import unnamed.AppHelper

/**
 * @Description: 支持的版本
 * @classpath com.syneno.function.store.SupportVersions
 */
object SupportVersions {

    /**
     * Checks the current version code against a comma-separated list of "min-max" ranges.
     * A null, empty or "-" pattern supports every version; a max of -1 means no upper bound.
     */
    @JvmStatic
    fun isSupported(pattern: String?): Boolean {
        if (pattern == null) return true

        val trimmed = pattern.trim()

        if (trimmed.isEmpty() || trimmed == "-") return true

        val patterns = StringSplitter.splitTrimmed(trimmed, "\\s*,\\s*").toMutableList()
        // This keeps at least one rule, so the map below always yields one or more ranges.
        if (patterns.isEmpty()) patterns.add("-")

        val ranges = patterns.map { ruleStr ->
            val rule = StringSplitter.splitToInts(ruleStr, "\\s*-\\s*", -1)
            var minVersion = 0
            var maxVersion = Int.MAX_VALUE

            // For example, "300-500" gives [300, 500], a lone "300" gives [300, 300], and an empty
            // rule keeps the defaults 0 to Int.MAX_VALUE.
            if (rule.size >= 2) {
                minVersion = rule[0]
                maxVersion = rule[1]
            } else if (rule.size == 1) {
                minVersion = rule[0]
                maxVersion = rule[0]
            }

            if (maxVersion == -1) maxVersion = Integer.MAX_VALUE
            // A reversed range such as "500-300" collapses to the single version 500.
            if (maxVersion < minVersion) maxVersion = minVersion
            return@map arrayListOf(minVersion, maxVersion)
        }

        val res = ranges.firstOrNull {
            val min = it[0]
            val max = it[1]
            // The version code is read again for every range tested, until one matches.
            val versionCode = AppHelper.getVersionCode()
            min <= versionCode && max >= versionCode
        }

        return res != null
    }

    fun showUnsupportedDialog(context: Context) {
        // The positive button opens the market page for this app's own package. The other button's
        // action is empty.
        AlertDialogHelper.showAlert(context, R.string.edit_exit_dialog_title, R.string.dialog_not_support_desc,
                R.string.update_later, R.string.update_now, {
            AppUtils.openMarket(context.packageName)
        }, {})
    }
}
