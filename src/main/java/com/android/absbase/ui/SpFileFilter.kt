/*
 * Accepts only names ending in the legacy preference suffix, for the migration listing.
 */
package com.android.absbase.ui

import java.io.File
import java.io.FilenameFilter

internal object SpFileFilter : FilenameFilter {
  override fun accept(
    dir: File,
    name: String
  ) = name.endsWith("...type")
}
