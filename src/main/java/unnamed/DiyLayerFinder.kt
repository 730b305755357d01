/*
 * Lookups over ElementConfig items from AvatarConfigStore. String fields become Group, Layer and
 * Type enum values with fixed fallbacks, and children can be filtered by id.
 */
package unnamed

import com.syneno.function.billing.Billing
import com.syneno.function.facediy.diy.Group
import com.syneno.function.facediy.diy.Layer
import com.syneno.function.facediy.diy.Type

object DiyLayerFinder {

    fun findItemById(id: String?): ElementConfig? {
        return id?.let { AvatarConfigStore.config?.getComponent(it) }
    }

    fun getGroup(layerItem: ElementConfig?): Group {
        // A null or empty group falls back to FACE. A non-empty name that matches no constant
        // makes valueOf throw IllegalArgumentException.
        return layerItem?.group?.takeIf { it.isNotEmpty() }?.let { Group.valueOf(it) }
                ?: Group.FACE
    }

    fun findByGroup(items: List<ElementConfig>?, group: Group): ElementConfig? {
        return items?.firstOrNull { it.group == group.name }
    }

    fun getLayer(layerItem: ElementConfig?): Layer {
        // Falls back to HAT_02 in the same way.
        return layerItem?.layer?.takeIf { it.isNotEmpty() }?.let { Layer.valueOf(it) }
                ?: Layer.HAT_02
    }

    fun isLockedForUser(layerItem: ElementConfig?): Boolean {
        // Locked only when billing is not shown and needBuy is true. A null item or needBuy counts
        // as unlocked.
        return !Billing.shouldShowBilling() && (layerItem?.needBuy ?: false)
    }

    fun parseGroup(name: String?): Group {
        return name.takeIf { it.isNullOrEmpty().not() }?.let { Group.valueOf(it!!) }
                ?: Group.FACE
    }

    fun typeOf(layerItem: ElementConfig?): Type = getType(layerItem)

    fun getType(layerItem: ElementConfig?): Type {
        return layerItem?.type.takeIf { it.isNullOrEmpty().not() }?.let { Type.valueOf(it!!) }
                ?: Type.FACE
    }

    fun filterByIds(rootLayerItem: ElementConfig?, ids: List<String>?): List<ElementConfig> {
        return mutableListOf<ElementConfig>().apply {
            // Keeps child order, and a child whose id appears twice in ids is added twice. A null
            // root or null ids gives an empty list.
            rootLayerItem?.childs?.forEach { item ->
                ids?.forEach { id ->
                    if (item.elementId == id) {
                        add(item)
                    }
                }
            }
        }
    }
}
