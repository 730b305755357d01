// Stand-in for the GIPHY SDK (com.giphy.sdk core and ui 2.x), which no registry here serves (core 1.0.2
// lacks this API). It holds the models the app reads from GIPHY answers; no GIPHY server is reached.
package com.giphy.sdk.core.models

import com.giphy.sdk.core.models.enums.RatingType

/** A GIF or sticker of an answer. */
class Media(
    val id: String,
    val type: String?,
    val slug: String?,
    val url: String?,
    val bitlyGifUrl: String?,
    val bitlyUrl: String?,
    val embedUrl: String?,
    val source: String?,
    val title: String?,
    val rating: RatingType?,
    val contentUrl: String?,
    val user: String?,
    val importDatetime: String?,
    val trendingDatetime: String?,
    val images: Images,
    val analyticsResponsePayload: String?
) {
    var isSticker: Boolean = false

    /** isSticker. */
    fun R(): Boolean = isSticker

    /** Called after parsing: the renditions learn which media they belong to. */
    fun postProcess() {
        images.mediaId = id
    }
}
