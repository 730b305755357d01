// Stand-in for the GIPHY SDK (com.giphy.sdk core and ui 2.x), which no registry here serves (core 1.0.2
// lacks this API). It holds the models the app reads from GIPHY answers; no GIPHY server is reached.
package com.giphy.sdk.core.models

/** The status of an answer. */
class Meta(val status: Int, val msg: String?)
