package com.syneno.utils

import android.content.Context
import java.io.File

object StorageHelper {
    /**
     * Root paths of the mounted storage volumes (internal first, then SD cards), found from the
     * app's external files dirs: ".../Android/data/<pkg>/files" gives the volume root.
     */
    @JvmStatic
    fun getVolumePaths(context: Context): List<String> {
        val paths = ArrayList<String>()
        for (dir: File? in context.getExternalFilesDirs(null)) {
            val path = dir?.absolutePath ?: continue
            val index = path.indexOf("/Android/data/")
            val root = if (index > 0) path.substring(0, index) else path
            if (!paths.contains(root)) paths.add(root)
        }
        return paths
    }
}
