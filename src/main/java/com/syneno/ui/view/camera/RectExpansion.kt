/*
 * Grows a RectF or Rect in place by amount on all four sides and returns that same object; 5 turns
 * (10,10,20,20) into (5,5,25,25).
 */
package com.syneno.ui.view.camera

import android.graphics.Rect
import android.graphics.RectF

 fun RectF.rectCenterExpansion(amount: Float): RectF {
    this.left -= amount
    this.right += amount
    this.top -= amount
    this.bottom += amount
    return this
}

 fun Rect.rectCenterExpansion(amount: Int): Rect {
    this.left -= amount
    this.right += amount
    this.top -= amount
    this.bottom += amount
    return this
}
