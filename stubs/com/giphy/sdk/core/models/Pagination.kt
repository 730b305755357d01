// Stand-in for the GIPHY SDK (com.giphy.sdk core and ui 2.x), which no registry here serves (core 1.0.2
// lacks this API). It holds the models the app reads from GIPHY answers; no GIPHY server is reached.
package com.giphy.sdk.core.models

/** Where an answer's page lies in the whole result. */
class Pagination(val totalCount: Int = 0, val count: Int = 0, val offset: Int = 0)
