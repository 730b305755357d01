package unnamed

import com.syneno.function.di.model.Point

/**
 * Equality and hashCode cover all six fields, including the mutable map.
 */
data class ValueDynamic(
    val map: HashMap<Int, MutableList<HistoryController.HistoryItem>>,
    val pointList: List<Point>,
    val index : Int,
    val speed : Int,
    val currentChosen : Int,
    val position: List<Point>?
)
