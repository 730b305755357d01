/*
 * Keeps, per integer key, an ordered map of filter adjustment items keyed by their name resource
 * id. Each map is seeded with the second image adjustment item and has one lookup filter slot
 * under R.string.edit_bottom_loopup. Keys come into being through ensureFilterMap, ensureKeys or
 * ensureKeysAll. For a key not yet created, the other methods do nothing, and getItems returns an
 * empty list. Every method locks on the class object, so all instances share one lock.
 */
package unnamed

import com.kooky.R
import com.syneno.db.bean.FilterBean
import com.syneno.function.camera.filter.GPUImageFilterTools
import java.util.concurrent.ConcurrentHashMap

class FilterAdjustCache {
    private val imageDefault = FilterAdjustHelper.createImageFilterAdjusts()[1]
    private val videoDefault = FilterAdjustHelper.createVideoFilterAdjusts()[1]

    /**
     * LinkedHashMap keeps insertion order, so getItems lists the seeded item first and later
     * entries in the order they were first added.
     */
    private var filterMap: ConcurrentHashMap<Int, LinkedHashMap<Int, FilterAdjustItem?>> = ConcurrentHashMap()

    fun ensureKeys(keys: List<Int>) {
        synchronized(FilterAdjustCache::class) {
            keys.forEach {
                ensureFilterMap(it)
            }
        }
    }

    fun clearSelections() {
        synchronized(FilterAdjustCache::class) {
            filterMap.values.forEach {
                // Stores null rather than removing the entry, so getItems still returns a null
                // element for that slot.
                it[R.string.edit_bottom_loopup] = null
            }
        }
    }

    fun updateItemSelection(type: Int, item: FilterAdjustItem) {
        synchronized(FilterAdjustCache::class) {
            val map = filterMap[type]
            if (map != null) {
                val filterItem = map[item.nameResId]
                if (filterItem != null) {
                    val old = map[item.nameResId]
                    // filterItem and old are the same cached entry, so this sets the cached item
                    // to its own initial selected value; the passed item only supplies the key.
                    // restoreItemValue does the same with the value.
                    filterItem.changeSelectedValue(old?.initialSelectedValue() ?: 0)
                }
            }
        }
    }

    fun restoreItemValue(type: Int, item: FilterAdjustItem) {
        synchronized(FilterAdjustCache::class) {
            val map = filterMap[type]
            if (map != null) {
                val filterItem = map[item.nameResId]
                if (filterItem != null) {
                    val old = map[item.nameResId]
                    filterItem.changeValue(old?.initialValue() ?: 0)
                }
            }
        }
    }

    fun setItemValue(type: Int, value: Int, item: FilterAdjustItem) {
        synchronized(FilterAdjustCache::class) {
            val map = filterMap[type]
            if (map != null) {
                val filterItem = map[item.nameResId]
                filterItem?.changeValue(value)
            }
        }
    }

    fun ensureFilterMap(key: Int) {
        synchronized(FilterAdjustCache::class) {
            if (!filterMap.containsKey(key)) {
                val list = LinkedHashMap<Int, FilterAdjustItem?>()
                list[imageDefault.nameResId] = imageDefault
                filterMap[key] = list
            }
        }
    }

    fun ensureKeysAll(keySets: List<Int>) {
        synchronized(FilterAdjustCache::class) {
            keySets.forEach {
                // Unlike ensureFilterMap, this replaces any existing map for the key and drops its
                // items.
                val list = LinkedHashMap<Int, FilterAdjustItem?>()
                list[imageDefault.nameResId] = imageDefault
                filterMap[it] = list
            }
        }
    }

    fun addFilterItem(type: Int, filter: FilterBean?, filterDefaultValue: Int) {
        synchronized(FilterAdjustCache::class) {
            val map   = filterMap[type] ?: return
            val packageId = if (filter != null) FilterPackageIds.packageIdMap[filter.packageName ?: ""] else null
            // The art package gets a TOON item, and any other package found in packageIdMap gets a
            // LOOKUP_AMATORKA item; otherwise the slot becomes null. Both items are built with 0f,
            // 100f and filterDefaultValue for two arguments.
            val item = when {
                filter?.packageName == "com.syneno.plugins.filter.art" -> {
                    FilterAdjustItem(R.string.edit_bottom_loopup,R.drawable.gird_icon_back,
                        GPUImageFilterTools.FilterType.TOON, 0f, 100f,filterDefaultValue, filterDefaultValue,null,
                        packageId)
                }
                packageId != null -> {
                    FilterAdjustItem(R.string.edit_bottom_loopup,R.drawable.gird_icon_back,
                        GPUImageFilterTools.FilterType.LOOKUP_AMATORKA, 0f, 100f,filterDefaultValue, filterDefaultValue,null,
                        packageId)
                }
                else -> null
            }
            map[R.string.edit_bottom_loopup] = item
        }
    }

    fun getItems(type: Int,filterItem: FilterAdjustItem?): List<FilterAdjustItem?> {
        synchronized(FilterAdjustCache::class) {
            val map = filterMap[type]
            if (map != null) {
                if (filterItem != null) {
                    // The passed item replaces the entry with the same name resource id. The
                    // returned list is a copy taken under the lock.
                    map[filterItem.nameResId] = filterItem
                }
                return map.values.toList()
            }
            return ArrayList()
        }
    }
}
