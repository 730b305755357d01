package unnamed

import com.android.absbase.utils.DeviceUtils

/**
 * The cutout collage templates: for each number of pictures, where each one goes. A slot's center
 * is a fraction of the board, its size the picture's width and its rotation in degrees.
 */
object CollageTemplates {

    class Slot(val centerX: Float, val centerY: Float, private val sizeDp: Float, val rotation: Float) {
        val size: Float
            get() = DeviceUtils.dpToPx(sizeDp)
    }

    private val templates = mapOf(
        1 to arrayOf(Slot(0.5f, 0.5f, 260f, 0f)),
        2 to arrayOf(Slot(0.3f, 0.35f, 180f, -6f), Slot(0.7f, 0.65f, 180f, 6f)),
        3 to arrayOf(
            Slot(0.28f, 0.25f, 150f, -6f), Slot(0.72f, 0.5f, 150f, 6f), Slot(0.3f, 0.75f, 150f, -4f)
        ),
        4 to arrayOf(
            Slot(0.27f, 0.27f, 130f, -6f), Slot(0.73f, 0.27f, 130f, 6f),
            Slot(0.27f, 0.73f, 130f, 4f), Slot(0.73f, 0.73f, 130f, -4f)
        )
    )

    /**
     * Null when no template holds exactly this many pictures.
     */
    fun getSlots(count: Int): Array<Slot>? = templates[count]
}
