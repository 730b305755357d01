/*
 * Holds a Meta built from the given status code and message.
 */
package unnamed

import com.giphy.sdk.core.models.Meta

class ApiResponse(status: Int, msg: String?) {

    var meta: Meta = Meta(status, msg)

    val message: String? = null
}
