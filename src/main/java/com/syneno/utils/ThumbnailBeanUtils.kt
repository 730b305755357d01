package com.syneno.utils

import com.syneno.bean.ThumbnailBean

object ThumbnailBeanUtils {
    /** The paths of the given thumbnails, in order; items without a path are skipped. */
    @JvmStatic
    fun toPathList(items: List<ThumbnailBean>?): ArrayList<String> {
        val paths = ArrayList<String>()
        items?.forEach { bean -> bean.path?.let { paths.add(it) } }
        return paths
    }
}
