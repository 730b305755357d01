/*
 * Second stage of ExecuteDetectorRunnable: redraws the edit view, hides loading, then records the
 * outer path and point as history actions.
 */
package com.syneno.function.beauty.ui

import unnamed.Action

internal class ExecuteDetectorResultRunnable(private val outer: ExecuteDetectorRunnable) : () -> Unit {
    override fun invoke() {
        outer.activity.mainEditViewOf.refresh()
        outer.activity.hideLoadingOf()
        // Both may be added; a null one is skipped, as is everything when historyManager is null.
        outer.path?.let {
            outer.activity.historyManager?.addAction(Action("action_type_beauty_path", it))
        }
        outer.point?.let {
            outer.activity.historyManager?.addAction(Action("action_type_beauty_point", it))
        }
    }
}
