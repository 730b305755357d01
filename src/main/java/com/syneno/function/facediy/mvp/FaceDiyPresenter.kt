/*
 * Drives a face-customisation editor: it loads avatar component config through FaceDiyModel,
 * filters it by gender and support lists, sorts it into parallel type and style lists, and builds
 * preset pages from the default profiles. User actions such as clicking a type, picking a style or
 * colour, or moving the slider become FaceDiyApi calls. Meanwhile groupItems remembers the colour
 * and intensity of each group so they can be reapplied when a group's widgets are rebuilt. start
 * must run first, because its success callback fills styles, visibleStyles, types and pageElements
 * before onClick and release are used. currentIndex is the selected type shared by every method.
 */
package com.syneno.function.facediy.mvp

import android.content.Context
import com.syneno.function.billing.Billing
import com.syneno.function.facediy.diy.DiyItem
import com.syneno.function.facediy.diy.FaceDiyApi
import com.syneno.function.facediy.diy.FaceDiyWidget
import com.syneno.function.facediy.diy.Group
import com.syneno.function.facediy.diy.Type
import unnamed.ColorAdjustment
import unnamed.AvatarConfigStore
import unnamed.DiyLayerFinder
import unnamed.EffectItem
import unnamed.ElementConfig
import unnamed.IndexHelper
import unnamed.DefaultProfile

class FaceDiyPresenter(view: FaceDiyView, faceDiyAPI: FaceDiyApi, position: Int) : BaseFaceDiyPresenter(view, faceDiyAPI, position) {

    /**
     * Key into pageElements for the next preset that release applies; it wraps back to 0 after the
     * last page.
     */
    private var pageCursor = 0
    /**
     * Index of the selected type, used for both types and visibleStyles; both lists are sorted by
     * the same Type ordinal, so index i in one matches index i in the other.
     */
    private var currentIndex = 0

    /**
     * Keys run 0, 1, 2… in insertion order, one page per default profile whose sex equals
     * position.
     */
    private val pageElements = linkedMapOf<Int, List<EffectItem>>()
    private val styles = mutableListOf<ElementConfig>()
    private val visibleStyles = mutableListOf<ElementConfig>()
    private val types = mutableListOf<Type>()
    /**
     * Per type, the children filtered by an association; when present, the view shows this list
     * instead of the style's full childs.
     */
    private val typeStyles = linkedMapOf<Type, List<ElementConfig>>()
    /**
     * Last colour and intensity per group; a group first recorded through a colour gets intensity
     * 1f.
     */
    private val groupItems = linkedMapOf<Group, Pair<ColorAdjustment?, Float>>()
    /**
     * Groups produced by the last preset; when loading completes, any active group not in this
     * list is removed.
     */
    private val loadedGroups = mutableListOf<Group>()
    private val model = FaceDiyModel()

    /**
     * Builds widgets for the chosen style and its associated groups, then restores each group's
     * remembered colour and intensity before handing the items to the API.
     */
    override fun onStyleLoaded(index: Int, style: ElementConfig?) {
        view.setLoading(true)
        val items = buildStyleItems(style, false)
        for (item in items) {
            applyGroupStyle(item.group, item.style)
        }
        faceDiyAPI.setItems(items)
    }

    /**
     * Applies the next preset page: it forgets all colours and intensities, resets every type row
     * in the view to entry 0 with flag 1, then loads the page's parts.
     */
    override fun release() {
        view.setLoading(true)
        groupItems.clear()
        IndexHelper.setCurrent(null)
        for (index in 0 until types.size) {
            view.setStyleIndex(index, 0)
            view.setSelectedItem(index, 0)
            view.setTypeFlag(index, 1)
        }
        val dataList = mutableListOf<EffectItem>()
        val styles = mutableListOf<DiyItem>()
        // The cursor is read and then advanced; with no pages, nothing is added and setItems
        // receives an empty list.
        pageElements[pageCursor++]?.let {
            for (data in it) {
                dataList.add(data)
                data.extra?.let { style ->
                    styles.addAll(buildStyleItems(style, true))
                    // The loop covers everything accumulated so far, so groups can be added more
                    // than once; this is harmless because the list is only used with contains and
                    // is then cleared.
                    for (item in styles) {
                        loadedGroups.add(item.group)
                    }
                }
            }
        }
        // Colours are applied after the widgets are built. A missing sortIndex of -1 makes the
        // type lookup return null, so no group is coloured, yet setStyleIndex is still called with
        // -1.
        for (data in dataList) {
            val index = data.sortIndex ?: -1
            val rank = data.rank ?: -1
            applyColor(rank, data.style, index, true)
        }
        faceDiyAPI.setItems(styles)
        // With three pages, successive calls show pages 0, 1 and 2; the cursor then reaches 3 and
        // resets to 0.
        if (pageCursor == pageElements.size) {
            pageCursor = 0
        }
        onClick(currentIndex)
    }

    /**
     * setIntensity takes no group, so the value is also stored for each group of the current type;
     * applyGroupStyle needs it to restore that intensity later.
     */
    override fun onProgress(index: Int, value: Float) {
        faceDiyAPI.setIntensity(value)
        types.getOrNull(currentIndex)?.let {
            it.groups?.forEach { group ->
                setGroupValue(group, value)
            }
        }
    }

    /**
     * Counts selected children that need purchase. Outer keys are visibleStyles indices and inner
     * keys are view positions; with canSelectNone, position 0 is the "none" slot, so position 3
     * maps to childs[2] and the none slot maps to -1, which is not counted.
     */
    override fun onFilter(currentCheckArray: HashMap<Int, Map<Int, Boolean>>): Boolean {
        var needCount = 0
        for ((key, value) in currentCheckArray) {
            for ((itemKey, _) in value) {
                var childIndex = itemKey
                val config = visibleStyles.getOrNull(key)
                if (config?.canSelectNone == true) {
                    childIndex = itemKey - 1
                }
                val next = config?.childs?.getOrNull(childIndex)
                if (next?.needBuy == true) {
                    needCount++
                }
            }
        }
        // True only when billing is not going to be shown and at least one paid item is selected.
        return !Billing.shouldShowBilling() && needCount > 0
    }

    override fun onClick(index: Int) {
        visibleStyles.getOrNull(index)?.let { style ->
            currentIndex = index
            val type = types.getOrNull(index)
            // The view position from IndexHelper is reduced by one when the list starts with a
            // "none" entry, which turns it into an index into childs.
            val childIndex = position.let {
                IndexHelper.computeIndex(index, true, 0) - if (style.canSelectNone == true) 1 else 0
            }

            // Colours are offered only when the type, the selected child and a non-empty colour
            // list all allow it.
            val showColors = style.isColorful == true
                    && style.childs?.getOrNull(childIndex)?.isColorful == true
                    && style.colors?.isNotEmpty() == true
            view.setColorList(index, if (showColors) style.colors else null)
            view.setStyleList(index, if (type != null && typeStyles.containsKey(type)) typeStyles[type] else style.childs)
            view.setPreview(index, null)
            applyTransformFlags(style)
            updateSelectedGroups()
        } ?: run {
            view.setColorList(index, null)
            view.setPreview(index, null)
        }
    }

    override fun applyItem(index: Int, color: ColorAdjustment?) {
        applyColor(index, color, currentIndex, false)
    }

    fun start() = loadData()

    fun loadData() {
        // Runs when the API finishes loading items. After a preset, any active group that the
        // preset did not produce is removed so parts of the earlier look do not linger; after a
        // single style load, loadedGroups is empty and nothing is removed.
        faceDiyAPI.onLoadCompleteListener = {
            view.setLoading(false)
            updateSelectedGroups()
            if (loadedGroups.isNotEmpty()) {
                // Groups are collected into a separate list first, so removeGroup is not called
                // while activeGroups is being iterated.
                val groups = mutableListOf<Group>()
                for (group in faceDiyAPI.activeGroups) {
                    if (!loadedGroups.contains(group)) {
                        groups.add(group)
                    }
                }
                for (group in groups) {
                    faceDiyAPI.removeGroup(group)
                }
                loadedGroups.clear()
            }
        }

        view.setColorList(0, null)
        view.setPreview(0, null)
        view.setLoading(true)

        model.loadConfig(object : FaceDiyDataSource.LoadCallback {
            override fun onSuccess() {
                // The order matters: the anchor comes from the first component before filtering,
                // and the filtered components are then sorted into styles.
                val config = AvatarConfigStore.config?.copy()
                config?.getComponents()?.values?.toMutableList()?.let {
                    applyFirstStyle(it)
                    removeUnmatchedStyles(it)
                    addSortedStyles(it)
                }
                // types must be filled before the page map is built, because each element's
                // sortIndex is its type's position in types.
                loadTypesAndStyles(styles)
                config?.getDefaults()?.values?.toList()?.let {
                    buildPageElementMap(it, types)
                }
                onClick(currentIndex)
                release()
            }

            // On failure the lists stay empty, so onClick falls through to clearing the colour
            // list and the preview.
            override fun onFailure() {
                onClick(currentIndex)
            }
        })
    }

    /**
     * Mutates each parent's childs in place and removes a parent whose children were missing or
     * all filtered out; removals are collected first and applied after each loop.
     */
    private fun removeUnmatchedStyles(items: MutableList<ElementConfig>) {
        val removeParents = mutableListOf<ElementConfig>()
        for (index in items.indices) {
            val parentItem = items.getOrNull(index) ?: continue
            val children = parentItem.childs
            if (children == null || children.isEmpty()) {
                removeParents.add(parentItem)
                continue
            }
            val removeChildren = mutableListOf<ElementConfig>()
            for (childIndex in children.indices) {
                val childItem = children.getOrNull(childIndex) ?: continue
                if (isMatchingStyle(parentItem, childItem)) {
                    continue
                }
                removeChildren.add(childItem)
            }
            children.removeAll(removeChildren)
            if (children.isEmpty()) {
                removeParents.add(parentItem)
            }
        }
        items.removeAll(removeParents)
    }

    /**
     * A child listed as unsupported is rejected unless it is also listed as supported. Otherwise
     * gender 0 fits everyone: with position 1, a child of gender 0 or 1 is kept and one of gender
     * 2 is dropped.
     */
    private fun isMatchingStyle(parent: ElementConfig, child: ElementConfig): Boolean {
        if (parent.unsupportComponents?.contains(child.elementId) == true
            && parent.supportComponents?.contains(child.elementId) != true
        ) {
            return false
        }
        val gender = child.gender
        return gender == 0 || gender == position
    }

    /**
     * For each suit entry, the matching child is stored in extra, and the matching colour fills
     * style, sortIndex and rank. Entries whose component is missing are dropped, while entries
     * without a matching child are kept unchanged; a null suits list gives an empty result.
     */
    private fun resolveElements(suits: List<EffectItem>?, row: List<Type>): List<EffectItem> {
        if (suits != null) {
            val items = mutableListOf<EffectItem>()
            for (data in suits) {
                val typeId = data.typeId ?: ""
                val colorId = data.colorId ?: ""
                val itemId = data.itemId ?: ""
                val config = AvatarConfigStore.config?.getComponent(typeId) ?: continue
                // Position of this component's type in types, or -1 when that type is not listed.
                val sortIndex = row.indexOf(DiyLayerFinder.getType(config))
                config.childs?.let { childs ->
                    for (style in childs) {
                        val gender = style.gender
                        if (itemId != style.elementId) {
                            continue
                        }
                        if (gender != position && gender != 0) {
                            continue
                        }
                        data.extra = style
                        // The colour fields are set only when both the component and the child are
                        // colorful and a colour's identifier equals colorId.
                        if (config.isColorful == true && style.isColorful == true) {
                            config.colors?.let {
                                for (color in it) {
                                    if (color.identifier != colorId) {
                                        continue
                                    }
                                    val rank = it.indexOf(color)
                                    data.style = color
                                    data.sortIndex = sortIndex
                                    data.rank = rank
                                }
                            }
                        }
                    }
                }
                items.add(data)
            }
            return items.sortedWith(ElementTypeComparator)
        }
        return mutableListOf()
    }

    /**
     * Only groups with a remembered entry are touched; a non-colorful style clears the group's
     * colour. Because setIntensity is not per group, the last group processed in onStyleLoaded
     * decides the final intensity.
     */
    private fun applyGroupStyle(group: Group, style: ElementConfig?) {
        groupItems[group]?.let {
            val color = it.first
            val value = it.second
            faceDiyAPI.run {
                if (style?.isColorful == true) {
                    setGroupColor(color, listOf(group))
                } else {
                    setGroupColor(null, listOf(group))
                }
                setIntensity(value)
            }
        }
    }

    /**
     * index is the colour's rank and item is the type index. Face colour also tints body, nose and
     * mouth shadow, mouth colour goes only to the mouth, and any other type colours all of its
     * groups.
     */
    private fun applyColor(index: Int, color: ColorAdjustment?, item: Int, saveFlag: Boolean) {
        val rows = mutableListOf<Group>()

        faceDiyAPI.run {
            val mutableList = types.getOrNull(item)?.groups

            // The face colour also covers body, nose and mouth shadow
            if (mutableList?.contains(Group.FACE) == true) {
                val groups = listOf(Group.FACE, Group.BODY, Group.NOSE, Group.MOUTHSHADOW)
                setGroupColor(color, groups)
                rows.addAll(groups)
                return@run
            }

            if (mutableList?.contains(Group.MOUTH) == true) {
                setGroupColor(color, listOf(Group.MOUTH))
                return@run
            }

            mutableList?.let {
                setGroupColor(color, it)
            }
        }


        // Records colours for the face-linked groups and then the type's own groups. When the type
        // contains MOUTH its MOUTHSHADOW is skipped, so for groups [MOUTH, MOUTHSHADOW] only MOUTH
        // is recorded.
        types.getOrNull(item)?.groups?.let {
            for (group in rows) {
                setGroupItem(group, color)
            }
            for (group in it) {
                if (it.contains(Group.MOUTH) && group == Group.MOUTHSHADOW) {
                    continue
                }
                setGroupItem(group, color)
            }
        }

        // Only release passes true, so the view's colour selection follows the preset's rank.
        if (saveFlag) {
            view.setStyleIndex(item, index)
        }
    }

    /**
     * Keeps the existing intensity and defaults it to 1f.
     */
    private fun setGroupItem(group: Group, color: ColorAdjustment?) {
        val value = groupItems[group]?.second ?: 1f
        groupItems[group] = Pair(color, value)
    }

    /**
     * Keeps the existing colour, which is null if none was set.
     */
    private fun setGroupValue(group: Group, value: Float) {
        val color = groupItems[group]?.first
        groupItems[group] = Pair(color, value)
    }

    private object GroupComparator : Comparator<ElementConfig> {
        override fun compare(first: ElementConfig, second: ElementConfig): Int {
            return DiyLayerFinder.getGroup(first).ordinal - DiyLayerFinder.getGroup(second).ordinal
        }
    }

    private fun addSortedStyles(items: List<ElementConfig>) {
        val list = items.sortedWith(GroupComparator)
        styles.addAll(list)
    }

    /**
     * Anchor values come from the first component; a missing width or x becomes 0.
     */
    private fun applyFirstStyle(items: List<ElementConfig>) {
        items.getOrNull(0)?.let {
            faceDiyAPI.setAnchor(
                    768,
                    width = it.width ?: 0,
                    x = it.anchor?.x?.toInt() ?: 0
            )
        }
    }

    private object TypeComparator : Comparator<Type> {
        override fun compare(first: Type, second: Type): Int {
            return first.ordinal - second.ordinal
        }
    }

    private object StyleTypeComparator : Comparator<ElementConfig> {
        override fun compare(first: ElementConfig, second: ElementConfig): Int {
            return DiyLayerFinder.getType(first).ordinal - DiyLayerFinder.getType(second).ordinal
        }
    }

    /**
     * A style counts as visible unless show is false. The two lists are sorted stably by the same
     * Type ordinal, so types[i] is the type of visibleStyles[i].
     */
    private fun loadTypesAndStyles(items: MutableList<ElementConfig>) {
        val types = mutableListOf<Type>()
        for (index in items.indices) {
            items.getOrNull(index)?.let { style ->
                if (style.show != false) {
                    types.add(DiyLayerFinder.getType(style))
                    visibleStyles.add(style)
                }
            }
        }
        types.sortWith(TypeComparator)
        visibleStyles.sortWith(StyleTypeComparator)
        types.forEach {
            this.types.add(it)
        }
        view.setTypes(types)
    }

    private object ElementTypeComparator : Comparator<EffectItem> {
        override fun compare(item1: EffectItem, item2: EffectItem): Int {
            val a = DiyLayerFinder.getType(item1.extra)
            val b = DiyLayerFinder.getType(item2.extra)
            return a.ordinal - b.ordinal
        }
    }

    /**
     * A null style removes all of the current type's groups and returns nothing; in that case the
     * loading flag is cleared once per removed group.
     */
    private fun buildStyleItems(style: ElementConfig?, inherit: Boolean): List<DiyItem> {
        val typeIndex = currentIndex
        if (style == null) {
            types.getOrNull(typeIndex)?.let {
                it.groups?.forEach {
                    faceDiyAPI.removeGroup(it)
                    view.setLoading(false)
                }
            }
            return emptyList()
        }

        val items = mutableListOf<DiyItem>()
        // For each linked group with ids, the owning style is found and its children are filtered
        // to those ids. The child at the view's selected position is then picked, and the group is
        // removed when no child is found at that index.
        style.association?.let { associations ->
            for (association in associations) {
                val groupName = association.name
                val ids = association.ids ?: continue
                if (ids.isEmpty()) {
                    continue
                }
                // A null association name throws here.
                val group = DiyLayerFinder.parseGroup(groupName!!)
                val targetStyle = DiyLayerFinder.findByGroup(styles, group)
                val gender = targetStyle?.gender ?: 0
                if (gender != position && gender != 0) {
                    continue
                }
                val targetChildren = DiyLayerFinder.filterByIds(targetStyle, ids)
                val parentIndex = visibleStyles.indexOf(targetStyle)
                var index = 0
                if (parentIndex != -1) {
                    index = if (targetStyle?.canSelectNone == true) {
                        IndexHelper.computeIndex(parentIndex, true, 0) - 1
                    } else {
                        IndexHelper.computeIndex(parentIndex, true, 0)
                    }
                }
                val defaultStyle = targetChildren.getOrNull(index)
                val checkGender = defaultStyle?.gender ?: 0
                if (checkGender != position && checkGender != 0) {
                    continue
                }
                if (defaultStyle != null) {
                    items.addAll(FaceDiyWidget.createWidgets(view as Context, defaultStyle))
                } else {
                    faceDiyAPI.removeGroup(group)
                }
                // Only a shown target records its filtered list and selection; index gets the
                // "none" slot back so it matches the view position again.
                if (targetStyle?.show == true) {
                    typeStyles[DiyLayerFinder.getType(targetStyle)] = targetChildren
                    if (targetStyle.canSelectNone == true) {
                        index++
                    }
                    view.setSelectedItem(parentIndex = parentIndex, childIndex = index)
                }
            }
        }
        items.addAll(FaceDiyWidget.createWidgets(view as Context, style))

        faceDiyAPI.run {
            if (style.isColorful == true) {
                visibleStyles.getOrNull(typeIndex)?.let {
                    view.setColorList(typeIndex, it.colors)
                }
            } else {
                view.setColorList(typeIndex, null)
            }
        }

        // Syncs the selected entry for the style's own type. A child that is third in typeStyles
        // (index 2) under a list with a "none" slot becomes position 3; without a typeStyles
        // entry, its index in childs is used.
        if (inherit || style.canSelectNone != false) {
            val parent = types.indexOf(DiyLayerFinder.getType(style))
            visibleStyles.getOrNull(parent)?.let {
                it.childs?.forEach { child ->
                    val childIndex = it.childs?.indexOf(child) ?: -1
                    if (child.elementId == style.elementId) {
                        val inheritIndex = typeStyles[DiyLayerFinder.getType(style)]?.indexOf(child) ?: -1
                        var actualIndex = childIndex
                        if (inheritIndex != -1)
                            actualIndex = inheritIndex
                        if (style.canSelectNone == true)
                            actualIndex += 1
                        view.setSelectedItem(parentIndex = parent, childIndex = actualIndex)
                    }
                }
            }
        }
        return items
    }

    /**
     * Clears the highlight, then highlights the current type's group whose name equals the visible
     * style's group, but only when that style is shown.
     */
    private fun updateSelectedGroups() {
        faceDiyAPI.clearSelection()
        types.getOrNull(currentIndex)?.let {
            it.groups?.forEach { group ->
                if (group.name == visibleStyles.getOrNull(currentIndex)?.group &&
                        visibleStyles.getOrNull(currentIndex)?.show == true) {
                    faceDiyAPI.highlightGroup(group)
                }
            }
        }
    }

    /**
     * Profile sexes [1, 2, 1] with position 1 give pages 0 and 1, built from the first and third
     * profiles.
     */
    private fun buildPageElementMap(suits: List<DefaultProfile>, row: List<Type>) {
        var i = 0
        for (profile in suits) {
            if (profile.sex != position) {
                continue
            }
            pageElements[i] = resolveElements(profile.suits, row)
            i++
        }
    }

    /**
     * A missing flag disables that gesture.
     */
    private fun applyTransformFlags(style: ElementConfig) {
        faceDiyAPI.run {
            setAllowTranslate(style.allowMove ?: false)
            setAllowScale(style.allowZoom ?: false)
            setAllowRotate(style.allowRotate ?: false)
        }
    }
}
