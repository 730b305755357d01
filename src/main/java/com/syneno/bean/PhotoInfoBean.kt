/*
 * Holds one photo's metadata: timestamps, source path, album, note, description and an optional
 * thumbnail. The secondary constructor delegates to the empty one, so every field initializer runs
 * first. It then fills only the five values passed in, and the rest keep their empty defaults.
 */
package com.syneno.bean

import java.util.Random

class PhotoInfoBean() {

    companion object {
        private val className = PhotoInfoBean::class.java.name

        private val separator = "-PE-"
    }

    /**
     * Drawn once per instance: nextInt(8) gives 0 to 7, so the result is 1 to 8 inclusive.
     */
    private val randomIndex: Int = Random().nextInt(8) + 1

    var timestamp: Long = 0L

    private var createTime: Long = 0L

    var originalPath: String = ""

    var album: String = ""

    var note: String = ""

    var description: String = ""

    private var tag: String = ""

    var thumbnail: ThumbnailBean? = null

    constructor(
        timestamp: Long,
        createTime: Long,
        originalPath: String,
        album: String,
        bean: ThumbnailBean?
    ) : this() {
        this.timestamp = timestamp
        this.createTime = createTime
        this.originalPath = originalPath
        this.album = album
        this.thumbnail = bean
    }
}
