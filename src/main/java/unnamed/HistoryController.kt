/*
 * Keeps the undo history of point edits in one shared instance. pointMap maps an action id to the
 * items recorded under it, and nextActionId is the id the next record uses. Record calls store
 * items and usually advance the id, then emitAction hands the listener a snapshot holding a deep
 * copy of pointMap and cloned project points; restore later puts such a snapshot back. Lookup and
 * highlight calls change flags on the stored points, which are the caller's own Point objects, not
 * copies. Without a listener, records still change pointMap but no action is emitted.
 */
package unnamed

import android.graphics.Bitmap
import com.syneno.function.di.model.Point
import com.syneno.function.di.model.Project

class HistoryController private constructor() {
    /**
     * A recorded point or bitmap under an action id. clone copies both, so snapshots share no
     * state with the live map.
     */
    class HistoryItem : Cloneable {
        private var actionId: Int = -1
        private var bitmap: Bitmap? = null
        var point: Point? = null
            private set
        private var selected: Boolean = false
        private var deleted: Boolean = false

        constructor(actionId: Int, point: Point?, selected: Boolean) {
            this.actionId = actionId
            this.point = point
            this.selected = selected
        }

        constructor(actionId: Int, dynamicEditBitmap: Bitmap?, isDeleted: Boolean) {
            this.bitmap = dynamicEditBitmap
            this.selected = isDeleted
            this.actionId = actionId
            deleted = true
        }

        @Throws(CloneNotSupportedException::class)
        public override fun clone(): HistoryItem {
            val clone = super.clone() as HistoryItem
            // Copies the bitmap with the same config and mutability; the other fields come from
            // the shallow super.clone.
            clone.bitmap = this.bitmap?.copy(this.bitmap?.config, this.bitmap?.isMutable == true)
            clone.point = this.point?.clone()
            return clone
        }
    }

    private var listener: ActionHistory? = null
    private var maxHistory = 30

    private val pointMap = HashMap<Int,List<HistoryItem>>()

    private var nextActionId = 0

    private var currentIndex = 0

    /**
     * Returns the live map, so changes made through it show up in later snapshots.
     */
    fun getPointMap(): HashMap<Int,List<HistoryItem>> {
        return pointMap
    }

    /**
     * When isAdd is true, every point must be active: the first inactive one makes the call return
     * with nothing stored or emitted. When isAdd is false, the given points are marked inactive
     * and the project's points with a matching pointId take that flag. A remove action is then
     * emitted without touching pointMap or the id.
     */
    fun addPointPath(actionId:Int,pointList: List<Point>, isAdd: Boolean, originList: List<Point>?=null, needSave: Boolean=false, project: Project?=null) {
        if (isAdd) {
            val tmp = ArrayList<HistoryItem>()
            for (point in pointList) {
                if (point.active) {
                    val item = HistoryItem(nextActionId,point,isAdd)
                    tmp.add(item)
                }else{
                    return
                }
            }
            // Replaces any list already under this id. Without needSave the id stays the same, so
            // the next call overwrites this entry, and nothing is emitted.
            pointMap[nextActionId] = tmp
            if (needSave) {
                nextActionId++
                emitAction("action_type_dynamic_path",project,actionId,originList)
            }
        } else {
            for (point in pointList) {
                point.active = false
            }
            project?.pointList?.forEach { point ->
                pointList.forEach {
                    if(point.pointId == it.pointId){
                        point.active = it.active
                    }
                }
            }
            emitAction("action_type_dynamic_remove",project,actionId,originList)
        }
    }

    fun setListener(listener: ActionHistory?) {
        this.listener = listener
    }

    /**
     * Does nothing for a null project. The snapshot carries nextActionId as the caller has already
     * advanced it; for example, a record stored under 3 emits 4.
     */
    fun emitAction(type: String, project: Project?, actionId: Int, originList: List<Point>?){
        if(project!=null) {
            val clonePoints = ArrayList<Point>()
            val originPoints = ArrayList<Point>()
            val pointList = project.pointList
            pointList.forEach { clonePoints.add(it.clone().apply { selected = false }) }
            originList?.forEach { originPoints.add(it.clone().apply { selected = false }) }
            listener?.addAction(Action(type, ValueDynamic(copyPointMap(pointMap),clonePoints,nextActionId,project.getEditState(),actionId,originPoints)))
        }
    }

    /**
     * Stores one item under the current id, advances the id, then emits.
     */
    fun addDynamicAnchor(actionId:Int,referPoint: Point?, isAdd: Boolean, points: List<Point>, project: Project?) {
        pointMap[nextActionId] = mutableListOf(HistoryItem(nextActionId, referPoint, isAdd))
        nextActionId++
        emitAction("action_type_dynamic_anchor",project,actionId,points)
    }

    /**
     * Works like addDynamicAnchor, but the stored item holds the reference bitmap.
     */
    fun addDynamicRemove(actionId:Int,referBitmap: Bitmap?, maskBitmap: Bitmap, isDeleted: Boolean, points: List<Point>, project: Project?) {
        pointMap[nextActionId] = mutableListOf(HistoryItem(nextActionId,referBitmap,isDeleted))
        nextActionId++
        emitAction("action_type_dynamic_remove",project,actionId,points)
    }

    /**
     * Deep copy: each item is cloned and its point deselected, and originMap is left untouched.
     */
    @Throws(CloneNotSupportedException::class)
    fun copyPointMap(originMap: HashMap<Int,List<HistoryItem>>):HashMap<Int,List<HistoryItem>>{
        val weakHashMap = HashMap<Int,List<HistoryItem>>()
        originMap.forEach { entry ->
            val tmp = ArrayList<HistoryItem>()
            entry.value.forEach {
                val histroyItem = it.clone().apply {
                    point?.selected = false
                }
                tmp.add(histroyItem)
            }
            weakHashMap[entry.key] = tmp
        }
        return weakHashMap
    }


    fun setNextActionId(nextActionId: Int) {
        this.nextActionId = nextActionId
    }



    /**
     * Clears first, so null leaves the history empty. It stores a copy, so the same snapshot can
     * be restored again.
     */
    @Throws(CloneNotSupportedException::class)
    fun restore(data: Any?) {
        pointMap.clear()
        if(data!=null){
            val value = data as HashMap<Int,List<HistoryItem>>
            pointMap.putAll(copyPointMap(value))
        }
    }

    // 0: active and locked points, 1: active and unlocked points, otherwise: inactive points
    fun setHighlightMode(mode:Int){
        // Items without a point are skipped in every mode.
        when(mode){
            0 ->{
                pointMap.forEach{
                    it.value.forEach{
                        it.point?.apply {
                            highlighted = it.point?.active == true && it.point?.locked == true
                        }
                    }
                }
            }
            1 ->{
                pointMap.forEach{
                    it.value.forEach{
                        it.point?.apply {
                            highlighted = it.point?.active == true && it.point?.locked == false
                        }
                    }
                }
            }
            else ->{
                pointMap.forEach{
                    it.value.forEach{
                        it.point?.apply {
                            highlighted = it.point?.active != true
                        }
                    }
                }
            }
        }
    }

    fun findActionByPoint(ponto: Point): List<HistoryItem>? {
        // It scans the stored keys in ascending order. The
        // first match wins: its items are marked selected and currentIndex records its key.
        for (index in pointMap.keys.sorted()) {
            val histroyItems = pointMap[index]
            // Matches on pointId only.
            if(histroyItems!=null && histroyItems.find { it.point?.pointId == ponto.pointId && it.point?.pointId == ponto.pointId}!=null){
                currentIndex = index
                pointMap[index]?.forEach{
                    it.point?.selected = true
                }
                // Returns the stored list itself, not a copy.
                return pointMap[index]
            }
        }
        return null
    }

    /**
     * Undoes the selected flags that findActionByPoint sets.
     */
    fun resetPointStates() {
        pointMap.forEach {
            it.value.forEach {
                it.point?.apply {
                    selected = false
                }
            }
        }
    }

    /**
     * Leaves the listener and currentIndex as they are.
     */
    fun reset() {
        nextActionId = 0
        pointMap.clear()
        maxHistory = 30
    }

    /** The editor's recording calls, in its own words. */
    fun setActionHistory(history: ActionHistory?) = setListener(history)

    fun clear() = reset()

    /**
     * A null point returns null without searching.
     */
    fun findItemsOf(point: Point?): List<HistoryItem>? = point?.let { findActionByPoint(it) }

    /**
     * needSave is false, so on the add path the id never advances and nothing is emitted.
     */
    fun recordPoints(mode: Int, points: List<Point>, isAdd: Boolean, originList: List<Point>? = null, project: Project? = null) =
            addPointPath(mode, points, isAdd, originList, false, project)

    fun recordStroke(mode: Int, points: List<Point>, isAdd: Boolean, originList: List<Point>?, needSave: Boolean, project: Project?) =
            addPointPath(mode, points, isAdd, originList, needSave, project)

    fun recordPoint(mode: Int, point: Point?, isAdd: Boolean, points: List<Point>, project: Project?) =
            addDynamicAnchor(mode, point, isAdd, points, project)

    /**
     * A null mask skips the record entirely.
     */
    fun recordMask(mode: Int, referBitmap: Bitmap?, maskBitmap: Bitmap?, isDeleted: Boolean, points: List<Point>, project: Project?) {
        if (maskBitmap != null) addDynamicRemove(mode, referBitmap, maskBitmap, isDeleted, points, project)
    }

    fun recordProjectAction(type: String, project: Project?, mode: Int, originList: List<Point>?) =
            emitAction(type, project, mode, originList)

    /** Closes the current action: the next record starts a new one. */
    fun finishAction() {
        nextActionId++
    }

    /**
     * The tab number is used as the highlight mode: tabs 0 and 1 pick the locked and unlocked
     * views, and any other tab picks the inactive one.
     */
    fun setCurrentTab(tab: Int) = setHighlightMode(tab)

    fun restoreState(data: Any?) = restore(data)

    companion object {
        private var instance: HistoryController? = null

        // Created on the first call and reused after that.
        fun getInstance(): HistoryController {
            return instance ?: HistoryController().also { instance = it }
        }
    }

    init {
        reset()
    }
}
