/*
 * Holder around a FrameLayout, which also serves as the item view.
 */
package com.syneno.account

import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

internal class GridViewHolder(private val layout: FrameLayout, view: View) : RecyclerView.ViewHolder(view)
