// Stand-in for the GIPHY SDK (com.giphy.sdk core and ui 2.x), which no registry here serves (core 1.0.2
// lacks this API). It holds the models the app reads from GIPHY answers; no GIPHY server is reached.
package com.giphy.sdk.ui.drawables

import com.giphy.sdk.core.models.enums.RenditionType

/** One loading step: the rendition to load. */
class W(private val rendition: RenditionType) {
    /** getType. */
    fun W(): RenditionType = rendition

    /** The loading steps of stickers (l) and of GIFs (W), smallest first. */
    companion object u {
        fun l(): List<W> = loadingSteps

        fun W(): List<W> = loadingSteps
    }
}

private val loadingSteps = listOf(W(RenditionType.fixedHeight), W(RenditionType.original))
