/*
 * Describes one tutorial for local use: where its file is stored, its image URL lists, text,
 * colour, video size and download state. transformTutorial builds one from an online EffectBean.
 * It derives the on-disk path from the tutorial directory and a hashed name of the download URL,
 * and records whether that file already exists. It also parses an optional colour string and a
 * "width x height" string. The display getters prefer a resource id over raw text and fall back to
 * an empty string.
 */
package com.syneno.bean

import android.graphics.Color
import com.android.absbase.utils.ResourceUtils
import com.syneno.function.store.EffectBean
import com.syneno.function.store.StoreManager
import com.syneno.utils.LocalFileUtils
import unnamed.StorageDirs
import java.io.File
import java.io.Serializable

class TutorialLocalDataBean : Serializable {
    var id: String = ""
    var url: String = ""
    var fileNameMd5: String = ""
    var path: String = ""
    var dir: String = ""
    var name: String = ""
    var smallImgUrlList: List<String>? = mutableListOf()
    var midImgUrlList: List<String>? = mutableListOf()
    var bigImgUrlList: List<String>? = mutableListOf()
    var title: String? = null
    var titleResId: Int? = null
    var detailed: String? = null
    var detailedResId: Int? = null
    var sv: String? = null
    var color: Int? = null
    /**
     * Defaults that stay in place when the online size string is missing or does not split into
     * two parts.
     */
    var videoWidth: Int = 840
    var videoHeight: Int = 1080
    var fileName: String = ""
    var needShowSv: Boolean = false
    var newFun: Boolean = false
    /**
     * Each default URL is the first entry of its list, or null when the list is null or empty.
     */
    val defaultSmallImgUrl: String?
        get() = smallImgUrlList?.getOrNull(0)
    val defaultMidImgUrl: String?
        get() = midImgUrlList?.getOrNull(0)
    val defaultBigImgUrl: String?
        get() = bigImgUrlList?.getOrNull(0)
    val showDetailed: String
        get() {
            // A set resource id wins over the raw text. With neither set, the result is an empty
            // string.
            return if (detailedResId != null) ResourceUtils.getString(detailedResId!!) else detailed
                ?: ""
        }
    val showTitle: String
        get() {
            return if (titleResId != null)
                ResourceUtils.getString(titleResId!!)
            else
                title ?: ""
        }

    var downloaded: Boolean = false
    var checked: Boolean = false

    /**
     * An empty path gives false. Otherwise the disk is checked at call time, unlike downloaded,
     * which is captured once during conversion.
     */
    fun downFileExists(): Boolean {
        if (path.isNotEmpty()) {
            return File(path).exists()
        }
        return false
    }

    var type: Int = 0

    var resIconId = -1
    var resImgId = -1

    companion object {
        /**
         * Builds a new bean on each call. This body has no path that returns null.
         */
        fun transformTutorial(onlineEffectBean: EffectBean): TutorialLocalDataBean? {
            val tld = TutorialLocalDataBean()
            tld.id = onlineEffectBean.id
            tld.type = onlineEffectBean.type
            tld.url = onlineEffectBean.downloadUrl
            val fileName = LocalFileUtils.fileNameOf(onlineEffectBean.downloadUrl)
            val fileNameMd5 = StoreManager.getInstance().getHashedName(onlineEffectBean.downloadUrl)

            tld.dir = StorageDirs.tutorialDir
            // The file name on disk is the hashed URL name, while fileName keeps the name taken
            // from the URL itself.
            tld.path = tld.dir + File.separator + fileNameMd5
            tld.fileName = fileName
            tld.fileNameMd5 = fileNameMd5
            tld.name = onlineEffectBean.name
            // This is a snapshot taken at conversion time; downFileExists checks the disk again
            // later.
            tld.downloaded = LocalFileUtils.isFileExists(tld.path)
            tld.smallImgUrlList = onlineEffectBean.smallImgUrlList
            tld.midImgUrlList = onlineEffectBean.midImgUrlList
            tld.bigImgUrlList = onlineEffectBean.bigImgUrlList
            tld.title = onlineEffectBean.title
            tld.detailed = onlineEffectBean.detailed
            tld.sv = onlineEffectBean.sv
            tld.needShowSv = onlineEffectBean.nsv
            val colorHt = onlineEffectBean.color
            // An empty, missing or unparseable colour string yields null instead of throwing,
            // because Color.parseColor throws on input it cannot read.
            tld.color = try {
                if (colorHt.isNullOrEmpty()) {
                    null
                } else {
                    Color.parseColor(colorHt)
                }
            } catch (ex: Exception) {
                null
            }
            // "width x height", spaces around the x allowed
            val wh = onlineEffectBean.wh
            // The string is trimmed before splitting, so " 720 x 1280 " gives width 720 and height
            // 1280. Any other part count keeps the defaults, and a part that is not a number
            // becomes 0.
            wh?.trim { it <= ' ' }?.run {
                split(Regex("\\s*x\\s*")).let {
                    if (it.size == 2) {
                        tld.videoWidth = it[0].toIntOrNull() ?: 0
                        tld.videoHeight = it[1].toIntOrNull() ?: 0
                    }
                }
            }
            return tld
        }

    }

}
