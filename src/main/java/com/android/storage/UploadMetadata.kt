package com.android.storage

/**
 * Optional details stored with an uploaded file.
 */
class UploadMetadata(val contentType: String? = null)
