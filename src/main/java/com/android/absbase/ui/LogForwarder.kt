/*
 * Hands each preference-manager log line unchanged to AppLogger, keeping its level and tag.
 */
package com.android.absbase.ui

import unnamed.AppLogger
import unnamed.SharedPrefsManager

internal class LogForwarder : SharedPrefsManager.SpConfig.LogListener {
  override fun log(level: Int, tag: String, message: String) {
    AppLogger.log(level, tag, message)
  }
}
