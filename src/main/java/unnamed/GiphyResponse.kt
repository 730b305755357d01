/*
 * Holds a media list, pagination and meta, each nullable and null by default.
 */
package unnamed

import com.giphy.sdk.core.models.Media
import com.giphy.sdk.core.models.Meta
import com.giphy.sdk.core.models.Pagination

class GiphyResponse(
    val data: List<Media>? = null,
    val pagination: Pagination? = null,
    val meta: Meta? = null
)
