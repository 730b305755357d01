// Stand-in for the GIPHY SDK (com.giphy.sdk core and ui 2.x), which no registry here serves (core 1.0.2
// lacks this API). It holds the models the app reads from GIPHY answers; no GIPHY server is reached.
package com.giphy.sdk.ui.utils

import com.giphy.sdk.core.models.Image
import com.giphy.sdk.core.models.Media
import com.giphy.sdk.core.models.enums.RenditionType
import com.giphy.sdk.ui.drawables.ImageFormat

/** The media's image of a rendition. */
fun Media.l(type: RenditionType): Image? = when (type) {
    RenditionType.original -> images.original
    RenditionType.fixedHeight -> images.fixedHeight
}

/** The image's url in a format. */
fun Image.B(format: ImageFormat): String? = when (format) {
    ImageFormat.GIF -> gifUrl
    ImageFormat.WEBP -> webPUrl
}
