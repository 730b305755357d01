/*
 * Holds one node of an element configuration tree whose fields are filled from config nodes
 * through @ConfigKey, with childs holding nested elements. mergeFrom resolves inheritance from a
 * parent: unset fields take the parent's value and path gets the parent's path as a prefix. It
 * also rebuilds downloadUrl from host and path and parses anchor from position, then recurses into
 * every child with this element as parent. copy makes a deep copy, and getFlatMapById indexes the
 * tree by id. loadFromConfig seeds host and path by merging a temporary element built from a
 * ComponentConfig into this one, acting as parent.
 */
package unnamed

import android.graphics.PointF
import com.syneno.utils.PathUtils
import com.syneno.utils.StringSplitter

class ElementConfig {
    @ConfigKey(node = "host")
    var host: String? = null
        private set

    @ConfigKey(node = "path")
    var path: String? = null
        private set

    @ConfigKey(node = "downloadUrl")
    var downloadUrl: String? = null
        private set

    /**
     * Empty by default; getFlatMapById leaves out an element with an empty id together with its
     * whole subtree.
     */
    @ConfigKey(node = "id")
    var elementId: String = ""
        private set

    @ConfigKey(node = "association")
    var association: ArrayList<AssociationConfig>? = null
        private set

    @ConfigKey(node = "type")
    var type: String? = null
        private set

    @ConfigKey(node = "show")
    var show: Boolean? = null
        private set

    @ConfigKey(node = "group")
    var group: String? = null
        private set

    @ConfigKey(node = "layer")
    var layer: String? = null
        private set

    @ConfigKey(node = "canSelectNone")
    var canSelectNone: Boolean? = null
        private set

    //支持的版本
    @ConfigKey(node = "supportVersion")
    var supportVersion: String? = null
        private set

    @ConfigKey(node = "position")
    var position: String? = null
        private set

    /**
     * 由 position 解析出的锚点
     */
    var anchor: PointF? = null
        private set

    @ConfigKey(node = "width")
    var width: Int? = null
        private set

    @ConfigKey(node = "sex")
    var gender: Int? = 0
        private set

    @ConfigKey(node = "changeColor")
    var changeColor: Boolean? = null
        private set

    /** Whether the user may recolour this element. */
    val isColorful: Boolean?
        get() = changeColor

    @ConfigKey(node = "lastUpdateTime")
    var lastUpdateTime: Long? = null
        private set

    @ConfigKey(node = "needBuy")
    var needBuy: Boolean? = null
        private set

    @ConfigKey(node = "allowRotate")
    var allowRotate: Boolean? = null
        private set

    @ConfigKey(node = "allowZoom")
    var allowZoom: Boolean? = null
        private set

    @ConfigKey(node = "allowMove")
    var allowMove: Boolean? = null
        private set

    @ConfigKey(node = "size")
    var size: SizeConfig? = null
        private set

    @ConfigKey(node = "supportComponents")
    var supportComponents: ArrayList<String>? = null
        private set

    //不支持的组件
    @ConfigKey(node = "unsupportComponents")
    var unsupportComponents: ArrayList<String>? = null
        private set

    @ConfigKey(node = "colors")
    var colors: ArrayList<ColorAdjustment>? = null
        private set

    @ConfigKey(node = "childs")
    var childs: ArrayList<ElementConfig>? = null
        private set

    //以 host 为基础拼接非空的路径片段，全部为空时返回 null
    private fun String?.joinPath(vararg paths: String?): String? {
        val parts = paths.filterNotNull()
        return if (parts.isEmpty()) {
            null
        } else {
            // A null host counts as an empty base, e.g. null.joinPath("a", null, "b") passes "",
            // "a" and "b" to PathUtils.joinPath.
            PathUtils.joinPath(this ?: "", *parts.toTypedArray())
        }
    }

    /**
     * Each child's map is added after this element, so a descendant with the same id replaces the
     * entry for this element or an earlier one.
     */
    fun getFlatMapById(): HashMap<String, ElementConfig> {
        val map = HashMap<String, ElementConfig>()
        if (elementId.isNotEmpty()) {
            map[elementId] = this
            childs?.forEach {
                map.putAll(it.getFlatMapById())
            }
        }
        return map
    }

    /**
     * The temporary element acts as the parent, so a null host here takes the config host and a
     * set path gets the config path as its prefix.
     */
    fun loadFromConfig(config: ComponentConfig) {
        val element = ElementConfig()
        element.host = config.getHost()
        element.path = config.getPath()
        mergeFrom(element)
    }

    //复制，childs等也进行复制
    fun copy(): ElementConfig {
        val copy = ElementConfig()
        copy.host = host
        copy.path = path
        copy.downloadUrl = downloadUrl
        copy.elementId = elementId
        // A null association becomes an empty list in the copy; colors and childs below behave the
        // same way.
        val parseAssociation = ArrayList<AssociationConfig>()
        association?.forEach {
            parseAssociation.add(it.copy())
        }
        copy.association = parseAssociation
        copy.type = type
        copy.show = show
        copy.group = group
        copy.layer = layer
        copy.canSelectNone = canSelectNone
        copy.supportVersion = supportVersion
        copy.position = position
        copy.width = width
        copy.gender = gender
        copy.changeColor = changeColor
        copy.lastUpdateTime = lastUpdateTime
        copy.needBuy = needBuy
        copy.allowRotate = allowRotate
        copy.allowZoom = allowZoom
        copy.allowMove = allowMove
        copy.size = size?.copy()
        // These two lists are shared with the source by reference, unlike association, colors and
        // childs.
        copy.supportComponents = supportComponents
        copy.unsupportComponents = unsupportComponents
        val parseColors = ArrayList<ColorAdjustment>()
        colors?.forEach {
            parseColors.add(it.copy())
        }
        copy.colors = parseColors
        val parseChilds = ArrayList<ElementConfig>()
        childs?.forEach {
            parseChilds.add(it.copy())
        }
        copy.childs = parseChilds
        // A null anchor becomes (0, 0) in the copy rather than staying null.
        copy.anchor = PointF(anchor?.x ?: .0f, anchor?.y ?: .0f)
        return copy
    }

    fun mergeFrom(father: ElementConfig?) {
        host = host ?: father?.host

        // Both set: parent "a" and own "b" give "a/b". Only one set: that value is kept. Each call
        // adds the parent's path again.
        path = if (this.path != null && father?.path != null) {
            father.path + "/" + path
        } else this.path
                ?: father?.path

        // Only a set downloadUrl is rebuilt, e.g. host "h", merged path "a/b" and "x.zip" give
        // PathUtils.joinPath("h", "a/b", "x.zip").
        downloadUrl = if (downloadUrl != null) host.joinPath(path, downloadUrl) else null

        // A null position inherits the parent's anchor. "12 x 34" parses to (12f, 34f). A set
        // position that lacks two floats, such as "12" or "a x 3", gives null and does not
        // inherit.
        anchor = if (position == null) {
            father?.anchor
        } else {
            StringSplitter.splitTrimmed(position!!, "\\s*x\\s*").map { it.toFloatOrNull() }.let {
                val x = it.getOrNull(0)
                val y = it.getOrNull(1)
                if (x == null || y == null) null else PointF(x, y)
            }
        }
        supportVersion = supportVersion ?: father?.supportVersion
        width = width ?: father?.width
        gender = gender ?: father?.gender
        type = type ?: father?.type
        show = show ?: father?.show
        canSelectNone = canSelectNone ?: father?.canSelectNone
        layer = layer ?: father?.layer
        group = group ?: father?.group
        changeColor = changeColor ?: father?.changeColor
        lastUpdateTime = lastUpdateTime ?: father?.lastUpdateTime
        needBuy = needBuy ?: father?.needBuy
        allowRotate = allowRotate ?: father?.allowRotate
        allowZoom = allowZoom ?: father?.allowZoom
        allowMove = allowMove ?: father?.allowMove

        supportComponents = supportComponents ?: father?.supportComponents
        unsupportComponents = unsupportComponents ?: father?.unsupportComponents

        // Inherited colors are the parent's list itself, not a copy.
        colors = colors ?: father?.colors

        // Children merge after this element's fields are resolved, so they inherit the merged
        // values and the full path chain.
        childs?.forEach {
            it.mergeFrom(this)
        }
    }
}
