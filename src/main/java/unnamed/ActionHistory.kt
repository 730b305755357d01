/*
 * Keeps two separate undo/redo histories of Action objects, and `mode` picks which one each call
 * works on. Each history is a list plus a cursor pointing at the last applied action, with -1
 * meaning none is applied. addAction appends, or overwrites the slot past the cursor and drops the
 * rest. undo marks the action at the cursor reverted and steps back; redo steps forward and marks
 * it applied. After each change the registered ActionListener gets that list and the new cursor,
 * and undo/redo also show a toast for the action type. undo and redo index the list directly, so
 * callers check isAvailable or canRedo first.
 */
package unnamed

import com.android.absbase.utils.ResourceUtils
import com.android.absbase.utils.ToastUtils
import java.util.concurrent.CopyOnWriteArrayList

class ActionHistory {

    private var listener: ActionListener? = null
    private val primaryStack: CopyOnWriteArrayList<Action<Any>> = CopyOnWriteArrayList<Action<Any>>()
    private val secondaryStack: CopyOnWriteArrayList<Action<Any>> = CopyOnWriteArrayList<Action<Any>>()
    /**
     * Cursor into primaryStack: the index of the last applied action, or -1 when nothing is
     * applied. Entries after it are reverted and can be redone.
     */
    private var primaryIndex = -1
    private var secondaryIndex = -1

    // 2 works on the primary stack, 3 on the secondary one
    var mode = 2
        set(value) {
            // Setting 3 empties the secondary history on every assignment, even when mode was
            // already 3. Setting 2 leaves both histories as they are.
            field = value
            if (value == 3) {
                clearSecondary()
            }
        }

    val isAvailable: Boolean
        get() = if (mode == 2) {
            // True only when an applied action sits at the cursor; an empty list or cursor -1
            // gives false. Any mode other than 2 reads the secondary history.
            !(primaryStack.size == 0 || primaryIndex == -1)
        } else {
            !(secondaryStack.size == 0 || secondaryIndex == -1)
        }

    fun setActionControllerListener(actionControllerListener: ActionListener) {
        listener = actionControllerListener
    }

    /**
     * Types other than the nine known constants return without a toast. Otherwise the toast reads
     * head, a colon, then that type's message.
     */
    fun showTip(type: String, head: String) {
        val message: String
        when (type) {
            ACTION_TYPE_CUTOUT_GESTURE -> message = ResourceUtils.getString(com.kooky.R.string.action_tip_gesture)
            ACTION_TYPE_CUTOUT_PATH_BRUSH -> message = ResourceUtils.getString(com.kooky.R.string.action_tip_brush)
            ACTION_TYPE_CUTOUT_PATH_ERASER -> message = ResourceUtils.getString(com.kooky.R.string.action_tip_eraser)
            ACTION_TYPE_CUTOUT_EDGE -> message = ResourceUtils.getString(com.kooky.R.string.action_tip_edge)
            ACTION_TYPE_DYNAMIC_ANCHOR -> message = ResourceUtils.getString(com.kooky.R.string.action_tip_dynamic_anchor)
            ACTION_TYPE_DYNAMIC_MOVE -> message = ResourceUtils.getString(com.kooky.R.string.action_tip_dynamic_move)
            ACTION_TYPE_DYNAMIC_REMOVE -> message = ResourceUtils.getString(com.kooky.R.string.action_tip_dynamic_remove)
            ACTION_TYPE_DYNAMIC_PATH -> message = ResourceUtils.getString(com.kooky.R.string.action_tip_dynamic_path)
            ACTION_TYPE_DYNAMIC_SPEED -> message = ResourceUtils.getString(com.kooky.R.string.action_tip_dynamic_speed)
            else -> return
        }

        ToastUtils.showToast("$head: $message")
    }

    // state 0 marks an action as applied, 1 as reverted
    fun redo() {
        if (mode == 2) {
            // The pre-increment moves the cursor onto the first reverted action before marking it,
            // e.g. cursor 1 of 3 entries becomes 2. canRedo must be true first, or the index runs
            // past the list.
            primaryStack[++primaryIndex].state = 0
            if (listener != null) {
                // The listener sees the cursor already pointing at the restored action.
                listener!!.onRestored(primaryStack, primaryIndex)
            }
            showTip(primaryStack[primaryIndex].type, ResourceUtils.getString(com.kooky.R.string.action_restore))
        } else if (mode == 3) {
            secondaryStack[++secondaryIndex].state = 0
            if (listener != null) {
                listener!!.onRestored(secondaryStack, secondaryIndex)
            }
            showTip(secondaryStack[secondaryIndex].type, ResourceUtils.getString(com.kooky.R.string.action_restore))
        }
    }

    fun canRedo(): Boolean {
        return if (mode == 2) {
            // Redo is possible only while the cursor is before the last entry; with 3 actions and
            // cursor 2, nothing is left to restore.
            !(primaryStack.size == 0 || primaryIndex == primaryStack.size - 1)
        } else {
            !(secondaryStack.size == 0 || secondaryIndex == secondaryStack.size - 1)
        }
    }

    fun addAction(action: Action<Any>) {
        if (mode == 2) {
            // Cursor at the end of the list, so nothing is reverted: a plain append.
            if (primaryIndex == primaryStack.size - 1) {
                primaryStack.add(action)
                primaryIndex = primaryStack.size - 1
            } else {
                // Cursor inside the list: the new action overwrites the first reverted slot, and
                // everything after it is dropped, so those reverted actions can no longer be
                // redone. E.g. [A,B,C] with cursor 0 plus D gives [A,D] with cursor 1.
                primaryStack[primaryIndex + 1] = action
                primaryIndex = primaryIndex + 1
                val after = ArrayList<Action<Any>>()
                val origin = ArrayList<Action<Any>>()
                // Collects entries 0 through the cursor, the part that survives truncation.
                for ((i, element) in primaryStack.withIndex()) {
                    if (i <= primaryIndex) {
                        origin.add(element)
                    }
                }
                for (item in origin) {
                    after.add(item)
                }
                primaryStack.clear()
                primaryStack.addAll(after)
            }

            // The listener is told after truncation, so the list it receives ends at the new
            // action.
            if (listener != null) {
                listener!!.onAdded(primaryStack, primaryIndex)
            }

        } else if (mode == 3) {
            if (secondaryIndex == secondaryStack.size - 1) {
                secondaryStack.add(action)
                secondaryIndex = secondaryStack.size - 1
            } else {
                secondaryStack[secondaryIndex + 1] = action
                secondaryIndex += 1
                val after = ArrayList<Action<Any>>()
                val origin = ArrayList<Action<Any>>()
                for ((i, element) in secondaryStack.withIndex()) {
                    if (i <= secondaryIndex) {
                        origin.add(element)
                    }
                }
                for (item in origin) {
                    after.add(item)
                }
                secondaryStack.clear()
                secondaryStack.addAll(after)
            }

            if (listener != null) {
                listener!!.onAdded(secondaryStack, secondaryIndex)
            }

        }
    }

    fun undo() {
        if (mode == 2) {
            // Marks the action at the cursor reverted and toasts its type before stepping back.
            // With cursor -1 there is nothing to index, so isAvailable must be true first.
            primaryStack[primaryIndex].state = 1
            showTip(primaryStack[primaryIndex].type, ResourceUtils.getString(com.kooky.R.string.action_revert))
            --primaryIndex
            if (listener != null) {
                // The index passed is the new cursor, one below the reverted action; after undoing
                // the only action it is -1.
                listener!!.onReverted(primaryStack, primaryIndex)
            }
        } else if (mode == 3) {
            secondaryStack[secondaryIndex].state = 1
            showTip(secondaryStack[secondaryIndex].type, ResourceUtils.getString(com.kooky.R.string.action_revert))
            --secondaryIndex
            if (listener != null) {
                listener!!.onReverted(secondaryStack, secondaryIndex)
            }
        }
    }

    /**
     * Also reached through the mode setter on every switch to mode 3.
     */
    fun clearSecondary() {
        secondaryStack.clear()
        secondaryIndex = -1
    }

    /** The editors' undo and redo calls, in their own words. */
    fun setActionListener(listener: ActionListener) = setActionControllerListener(listener)

    fun add(action: Action<Any>) = addAction(action)

    /**
     * Both undo checks use the same isAvailable test.
     */
    fun canUndo(): Boolean = isAvailable

    fun canRevert(): Boolean = isAvailable

    fun canRestore(): Boolean = canRedo()

    fun revert() = undo()

    fun restore() = redo()

    /**
     * Each callback receives the current mode's live list and its cursor after the change.
     */
    interface ActionListener {
        fun onReverted(actions: List<Action<Any>>, index: Int)

        fun onAdded(actions: List<Action<Any>>, index: Int)

        fun onRestored(actions: List<Action<Any>>, index: Int)
    }

    companion object {
        private val ACTION_TYPE_CUTOUT_GESTURE = "action_type_cutout_gesture"
        private val ACTION_TYPE_CUTOUT_PATH_BRUSH = "action_type_cutout_path_brush"
        private val ACTION_TYPE_CUTOUT_PATH_ERASER = "action_type_cutout_path_eraser"
        private val ACTION_TYPE_CUTOUT_EDGE = "action_type_cutout_edge"
        private val ACTION_TYPE_DYNAMIC_ANCHOR = "action_type_dynamic_anchor"
        private val ACTION_TYPE_DYNAMIC_MOVE = "action_type_dynamic_move"
        private val ACTION_TYPE_DYNAMIC_REMOVE = "action_type_dynamic_remove"
        private val ACTION_TYPE_DYNAMIC_PATH = "action_type_dynamic_path"
        private val ACTION_TYPE_DYNAMIC_SPEED = "action_type_dynamic_speed"
    }
}
