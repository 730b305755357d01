/*
 * Swaps a close button's image to the pressed drawable on touch down and back on up or cancel. It
 * never consumes the event, so click handling still runs.
 */
package com.amazon.device.ads

import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import com.amazon.device.ads.compat.R

internal object CloseButtonTouchListener : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean =
            (event?.action)?.let {
                // Any view that is not an `ImageButton` makes this cast throw.
                val button = v as ImageButton

                if (it == MotionEvent.ACTION_DOWN) {
                    button.setImageResource(R.drawable.amazon_close_pressed)
                } else if (it == MotionEvent.ACTION_UP || it == MotionEvent.ACTION_CANCEL) {
                    button.setImageResource(R.drawable.amazon_close_normal)
                }
                false
            } ?: false

}
