package com.syneno.utils

import android.net.Uri
import java.util.Locale

object PathUtils {
    private const val FILE_PREFIX = "file://"
    /**
     * 拼接本地路径，支持[host]中带协议[FILE_PREFIX]
     * @param host  主机域名
     * @param paths 路径选项
     * @return  返回拼接好的路径或本地完整路径
     */
    fun joinPath(host: String, vararg paths: String): String {
        // Trims surrounding whitespace first and then slashes, so " h/ " becomes "h".
        var tempHost = host.trim().trim('/')
        var path = ""//相对路径只考虑根路径
        for (it in paths) {
            // Segments are trimmed the same way, so "/a/" becomes "a".
            val dest = it.trim().trim('/')
            if (dest.isEmpty()) {
                //跳过空格
                continue
            } else if (dest.startsWith("http://", true)
                || dest.startsWith("https://", true)
                || dest.startsWith(FILE_PREFIX, true)
            ) {
                //绝对路径
                tempHost = dest
                path = ""
            } else if (dest.startsWith("/")
                || dest.isNotBlank() && path.isBlank()
            ) {
                //不能完整作为路径,一定是带'/'
                path = dest
            } else {
                // Later segments are appended with a separator, so joinPath("h", "a", "b") gives
                // "h/a/b".
                path += "/$dest"
            }
        }
        //拼接成结果
        val realPath = if (tempHost.isNotEmpty()) {
            if (path.endsWith('/')) {
                "$tempHost$path"
            } else {
                "$tempHost/$path"
            }
        } else {
            //当没有主机时，不补'/'
            path
        }
        return realPath
    }

    /**
     * 判断是否是本地文件Uri
     * @param u Uri地址
     * @return 是否是本地路径地址
     */
    fun isFileUri(u: Uri): Boolean {
        return u.toString().lowercase(Locale.getDefault())
            .startsWith(FILE_PREFIX)
    }
}
