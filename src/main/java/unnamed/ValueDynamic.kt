package unnamed

import com.syneno.function.di.model.Point

/**
 * Equality and hashCode cover all six fields, including the mutable map.
 */
data class ValueDynamic(
    val map: HashMap<Int, List<HistoryController.HistoryItem>>,
    val pointList: List<Point>,
    val index : Int,
    val speed : Int,
    val currentChosen : Int,
    val position: List<Point>?
) {
    /** The tool mode the action was made in. */
    val mode: Int
        get() = currentChosen
    /** The history's next action id when the snapshot was taken. */
    val historyKey: Int
        get() = index
    val historyState: HashMap<Int, List<HistoryController.HistoryItem>>
        get() = map
    val selectedPoints: List<Point>?
        get() = position
}
